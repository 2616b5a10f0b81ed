/*
 * Shows a single-choice list whose title and options depend on the state code, and reports the
 * tapped item's index straight back to a listener. The getInstance overloads put the state, and
 * optionally the preselected index, into the arguments and keep the listener in a field, also
 * registering a fragment listener as the target. onCreateDialog reads these back, picks the title
 * and option array by state, and wires a tap handler that reports the choice and dismisses.
 */
package kr.ixtevio.zoneplayer.com.gabia.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import kr.ixtevio.zoneplayer.com.gabia.R;
import kr.ixtevio.zoneplayer.com.gabia.listener.SingleChoiceDialogListener;

public class SingleChoiceDialog extends DialogFragment {
	public static final String DIALOG_TAG = "ZONEPLAYER_SINGLECHOICE_DIALOG";

	/**
	 * State codes that choose which title and option array onCreateDialog shows; any other value
	 * gets no title, items or button.
	 */
	public static final int HARDWARE_ACCERELATION = 0x01;
	public static final int CHROMA_FORMAT = 0x02;
	
	private static final String KEY_STATE = "state";
	private static final String KEY_SELECTED = "selected";
	
	private SingleChoiceDialogListener listener;
	
	private int state;
	private int selected;
	
	/**
	 * With no listener, tapping an item only closes the dialog.
	 */
	public static SingleChoiceDialog getInstance(int state){
		SingleChoiceDialog dialog = new SingleChoiceDialog();
		
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		dialog.setArguments(args);
		
		return dialog;		
	}
	
	public static SingleChoiceDialog getInstance(int state, SingleChoiceDialogListener listener){
		SingleChoiceDialog dialog = new SingleChoiceDialog();
		
		dialog.listener = listener;
		if (listener instanceof Fragment)
			dialog.setTargetFragment((Fragment) listener, 0);
		
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	public static SingleChoiceDialog getInstance(int state, int selected, SingleChoiceDialogListener listener){
		SingleChoiceDialog dialog = new SingleChoiceDialog();
		
		dialog.listener = listener;
		if (listener instanceof Fragment)
			dialog.setTargetFragment((Fragment) listener, 0);
		
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		args.putInt(KEY_SELECTED, selected);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		Bundle args = getArguments();
		state = args.getInt(KEY_STATE);
		// When the index is missing from the arguments it reads as 0, so the first option starts
		// checked.
		selected = args.getInt(KEY_SELECTED);
		
		// A dialog recreated by the framework takes its listener back from the target fragment.
		if (listener == null && getTargetFragment() instanceof SingleChoiceDialogListener)
			listener = (SingleChoiceDialogListener) getTargetFragment();
		
		switch (state) {
		case HARDWARE_ACCERELATION:
			builder.setTitle(R.string.config_hardware_acceleration);
			builder.setSingleChoiceItems(R.array.config_hardware_acceleration_option, 
					selected, selectItemListener);
			
			// The positive button carries the cancel label and only dismisses, reporting nothing.
			builder.setPositiveButton(R.string.cancel, dimissListener);
			break;
		case CHROMA_FORMAT:
			builder.setTitle(R.string.config_chroma);
			builder.setSingleChoiceItems(R.array.config_chroma_option, 
					selected, selectItemListener);
			
			builder.setPositiveButton(R.string.cancel, dimissListener);
			break;

		default:
			break;
		}
		
		return builder.create();
	}
	
	DialogInterface.OnClickListener dimissListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	DialogInterface.OnClickListener selectItemListener = new DialogInterface.OnClickListener() {
		// which is the tapped item's position in the option array, for example 2 for the third
		// entry; it is reported at once, with no confirm step.
		public void onClick(DialogInterface dialog, int which) {
			
			if(listener != null){
				listener.onDialog(state, which);
			}
			
			dialog.dismiss();
		}
	};
}
