/*
 * Callback receiving the dialog's state code and the entered text.
 */
package kr.ixtevio.zoneplayer.com.gabia.listener;

public interface EditTextDialogListener {
	public void onDialog(int state, String text);
}
