/*
 * Callback through which a parser reports a failure as a single int error code.
 */
package kr.ixtevio.lib.zoneplayer.data;

public interface IntentDataParserListener {
	public void onParseFail(int errorCode);
}
