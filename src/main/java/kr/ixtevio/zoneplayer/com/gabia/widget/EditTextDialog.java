/*
 * Shows a one-field text-entry dialog and, when OK is pressed, hands the typed text back along
 * with the state code it was created with. getInstance puts the state into the arguments and the
 * listener into a field. onCreateDialog inflates the layout, reads the state back, and takes the
 * listener from the target fragment if the field is empty. The OK handler then calls the listener
 * and dismisses the dialog.
 */
package kr.ixtevio.zoneplayer.com.gabia.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import kr.ixtevio.zoneplayer.com.gabia.R;
import kr.ixtevio.zoneplayer.com.gabia.listener.EditTextDialogListener;

public class EditTextDialog extends DialogFragment{
	
	public static final String DIALOG_TAG = "ZONEPLAYER_EDITTEXT_DIALOG";
	public static final int STATE_ADMIN_MODE = 0x01;
	
	private static final String KEY_STATE = "state";
	
	private int state;
	
	private View view;
	private EditText et;
	
	private EditTextDialogListener listener;
	
	/**
	 * The framework recreates fragments through this public no-argument constructor, so the state
	 * has to travel in the arguments rather than in constructor parameters.
	 */
	public EditTextDialog(){};
	
	/**
	 * The state travels in the arguments Bundle, while the listener is held in a field; a fragment
	 * listener is also kept as the target fragment, from which a recreated dialog takes it back.
	 */
	public static EditTextDialog getInstance(int state, EditTextDialogListener listener){
		EditTextDialog dialog = new EditTextDialog();
		
		dialog.listener = listener;
		if (listener instanceof Fragment)
			dialog.setTargetFragment((Fragment) listener, 0);
		
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edittext, null);
		et = (EditText)view.findViewById(R.id.et_input);
		
		// The state is read on every creation, so it survives recreation through the arguments.
		state = getArguments().getInt(KEY_STATE);
		if (listener == null && getTargetFragment() instanceof EditTextDialogListener)
			listener = (EditTextDialogListener) getTargetFragment();
		
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, dimissListener);
		
		return builder.create();
	}
	
	DialogInterface.OnClickListener dimissListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
			// Without a listener the typed text is dropped, but the dialog still closes.
			if(listener != null){
				listener.onDialog(state, et.getText().toString());
			}
			
			dialog.dismiss();	
		}
	};
}
