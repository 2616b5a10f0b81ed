/*
 * DownloadDialog and the player's dialogs report their choice codes through this single callback.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * Receives the dialog id, the item position it was opened for, and the chosen button.
 */
public interface BaseDialogListener {
	public void onDialog(int id, int position, int result);
}
