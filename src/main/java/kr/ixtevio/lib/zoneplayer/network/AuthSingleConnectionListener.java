/*
 * Callback for each timed request's response text, or null when it failed.
 */
package kr.ixtevio.lib.zoneplayer.network;

public interface AuthSingleConnectionListener {
    public void onAuthed(String resultXML);
}
