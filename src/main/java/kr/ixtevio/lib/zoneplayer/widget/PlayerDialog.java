/*
 * Builds an AlertDialog whose title, message and buttons are picked by an integer state, and
 * reports the user's choice to a BaseDialogListener as onDialog(state, 0, choice). The getInstance
 * factories store the state, and optionally a numeric code, in the arguments bundle so they
 * survive the fragment being recreated; the listener is held only in a field. onCreateDialog reads
 * the arguments into the state field and falls back to the hosting activity as listener. onCancel
 * later uses that same state to decide whether a back-key or outside cancel is reported as
 * DIALOG_CANCEL. Every button dismisses the fragment before it calls the listener.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;

public class PlayerDialog extends DialogFragment implements BaseInterface { 
	
	/**
	 * Keys into the arguments bundle; the fragment framework keeps the arguments across
	 * recreation, so state and code outlive the dialog instance.
	 */
	private static final String STATE_KEY = "state";
	private static final String CODE_KEY = "code";
	
	/**
	 * Values passed as the third argument of onDialog; buttons send POSITIVE or NEGATIVE, and
	 * DIALOG_CANCEL is sent only from onCancel, never from a button.
	 */
	public static final int DIALOG_CHOICE_POSITIVE = 1;
	public static final int DIALOG_CHOICE_NEGATIVE = -1;
	public static final int DIALOG_CHOICE_NEUTRAL = 0;
	public static final int DIALOG_CANCEL = 2;
	
	public static final String DIALOG_TAG = "ZONEPLAYER_DIALOG";
	
	/**
	 * Filled from the arguments in onCreateDialog; the anonymous click handlers and onCancel read
	 * this field rather than the bundle.
	 */
	private int state;
	/**
	 * Held only in this field; unlike state and code it is not put in the arguments bundle. When it
	 * is null (the one-argument getInstance, or a dialog recreated with its activity),
	 * onCreateDialog takes the activity if it is a BaseDialogListener.
	 */
	private BaseDialogListener listener;

	/*
	 * getInstance
	 */
	public static PlayerDialog getInstance(int state) {
		// No code is stored here, so onCreateDialog leaves code at 0, and the listener is left for
		// onCreateDialog to take from the activity.
		final PlayerDialog dialog = new PlayerDialog();
		
		final Bundle bundle = new Bundle();
		bundle.putInt(STATE_KEY,state);
		dialog.setArguments(bundle);
		
		return dialog;
	}
	
	/*
	 * getInstance
	 */
	public static PlayerDialog getInstance(int state, BaseDialogListener l) {
		// Setting the field directly means onCreateDialog keeps this listener instead of replacing
		// it with the activity.
		final PlayerDialog dialog = new PlayerDialog();
		dialog.listener = l;
		
		final Bundle bundle = new Bundle();
		bundle.putInt(STATE_KEY,state);
		dialog.setArguments(bundle);
		
		return dialog;
	}

	/*
	 * getInstance
	 */
	public static PlayerDialog getInstance(int state, int code, BaseDialogListener l) {
		// Only this form stores a code; it appears in the default error message and in the data
		// info error message.
		final PlayerDialog dialog = new PlayerDialog();
		dialog.listener = l;
		
		final Bundle bundle = new Bundle();
		bundle.putInt(STATE_KEY,state);
		bundle.putInt(CODE_KEY,code);
		dialog.setArguments(bundle);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
		// The activity is used only when no listener was handed to getInstance, so an explicit
		// listener wins.
		if (listener == null && getActivity() instanceof BaseDialogListener) {
			listener = (BaseDialogListener) getActivity();
		}
		
		// State is re-read on every creation, so a recreated dialog shows the same content as
		// before.
		state = getArguments().getInt(STATE_KEY);
		int code = 0;
		
		// Without a stored code, code stays 0, which is then what the bracketed prefix and the
		// formatted message show.
		if(getArguments().containsKey(CODE_KEY)){
			code = getArguments().getInt(CODE_KEY);
		}
		
		// Each case sets its own title, message and buttons and ends with break, so placing
		// default among the cases does not matter; it still catches only states that match no
		// label.
		switch(state) {
		
			case DIALOG_FINISH_YESNO: // finish yes/no
				builder.setTitle(R.string.dialog_title_finish_yesno);
				builder.setMessage(R.string.dialog_message_finish_yesno);
				
				builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						// The second argument is always 0 here and in every other handler; the
						// stored code is never passed back.
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				// This negative button reports nothing, and DIALOG_FINISH_YESNO is absent from
				// onCancel's list, so for this state the listener hears only the positive choice.
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
					}
				});
				
				break;
				
			default: // error, finish
				builder.setTitle(R.string.dialog_title_common);
				// The raw numbers prefix the message, e.g. state 7 with code 3 gives "[7:3] "
				// followed by the error text.
				builder.setMessage("[" + state + ":" + code + "] " + getResources().getString(R.string.dialog_message_error_finish) );
				
				builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				break;
				
			case DIALOG_UPDATE_YESNO: // update yes/no
				builder.setTitle(R.string.dialog_title_common);
				builder.setMessage(R.string.dialog_message_update_yesno);
				
				builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				builder.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_NEGATIVE);
					}
				});
				
				break;
				
			case DIALOG_MEDIA_ERROR: // media error
				builder.setTitle(R.string.dialog_title_common);
				builder.setMessage( getResources().getString(R.string.dialog_message_media_error) );
				
				builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				break;
				
			case DIALOG_NETWORK_WARNING: // network warning
				builder.setTitle(R.string.dialog_title_common);
				builder.setMessage(R.string.dialog_message_network_warning);
				
				builder.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				builder.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_NEGATIVE);
					}
				});
				
				break;
				
			case DIALOG_NETWORK_FAIL: // network fail
				builder.setTitle(R.string.dialog_title_common);
				builder.setMessage(R.string.dialog_message_network_fail);
				
				// Network fail offers a single OK button; a cancel instead is reported through
				// onCancel.
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				break;
				
			case DIALOG_NETWORK_CHANGE: // network change
				builder.setTitle(R.string.dialog_title_common);
				builder.setMessage(R.string.dialog_message_network_change);
				
				builder.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				builder.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_NEGATIVE);
					}
				});
				
				break;
				
			case DIALOG_MIRACAST_DETECT: // miracast detected
				builder.setTitle(R.string.dialog_title_common);
				builder.setMessage(R.string.dialog_message_miracast_detect);
				
				builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				break;
				
			case DIALOG_CONTINUE_YESNO: // continue yes/no
				// DIALOG_CONTINUE_YESNO is the only one built without a title.
				builder.setMessage(R.string.dialog_message_continue_yesno);
				
				builder.setPositiveButton(R.string.play_continue, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				builder.setNegativeButton(R.string.play_first, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_NEGATIVE);
					}
				});
				
				break;
				
			case DIALOG_DATA_INFO_ERROR: // data info error
				builder.setTitle(R.string.dialog_title_common);
				// The code fills the format specifier in the resource string, e.g. code 5 puts 5
				// into the message, or 0 when no code was stored.
				builder.setMessage(String.format(getResources().getString(R.string.dialog_message_data_info_error), code));
				
				builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				break;
				
			case DIALOG_END_REACHED: // media end reached
				builder.setTitle(R.string.dialog_title_common);
				builder.setMessage( getResources().getString(R.string.dialog_message_end_reached));
				
				builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
					}
				});
				
				// Here the negative choice means replay from the start while the positive one
				// closes.
				builder.setNegativeButton(R.string.replay_first, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayerDialog.this.dismiss();
						listener.onDialog(state, 0, DIALOG_CHOICE_NEGATIVE);
					}
				});
				
				break;
		}
		
		return builder.create();
	}
	
	@Override
	public void onStop(){
		// Adds nothing to the framework behaviour.
		super.onStop();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// The super call runs first; the listener is then told only for the states listed below.
		super.onCancel(dialog);
		
		// Finish yes/no, update yes/no, network change, the detect state and unknown states are
		// not listed, so cancelling them sends no callback.
		switch(state) {
			case DIALOG_END_REACHED:
			case DIALOG_CONTINUE_YESNO:
			case DIALOG_MEDIA_ERROR:
			case DIALOG_DATA_INFO_ERROR:
			case DIALOG_NETWORK_FAIL:
			case DIALOG_NETWORK_WARNING:
				
				// Needed because listener stays null when the activity is no BaseDialogListener.
				if(listener != null){
					listener.onDialog(state, 0, DIALOG_CANCEL);
				}
				
				break;
		}
	}
}
