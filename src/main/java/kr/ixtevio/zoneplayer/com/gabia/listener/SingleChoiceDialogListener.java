/*
 * Callback receiving the dialog's state code and the chosen item index.
 */
package kr.ixtevio.zoneplayer.com.gabia.listener;

public interface SingleChoiceDialogListener {
	public void onDialog(int state, int choiceIdx);
}
