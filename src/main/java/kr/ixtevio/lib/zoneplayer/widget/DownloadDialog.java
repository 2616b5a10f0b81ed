/*
 * Builds one AlertDialog per state from arguments stored in the fragment's Bundle, so the state,
 * row and title survive recreation of the fragment. The two getInstance methods fill that Bundle,
 * and onCreateDialog copies the state and position into fields that the button handlers and
 * onCancel report. Positive always notifies, while negative notifies only for the network warning.
 * A back press or an outside tap notifies only in the network warning, completion and cancel
 * states.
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

/**
 * The download screens' alert dialogs, picked by an integer state (the DIALOG_* ids of
 * BaseInterface), reporting the chosen button to the listener as onDialog(state, position, choice).
 */
public class DownloadDialog extends DialogFragment implements BaseInterface {
	
	/**
	 * Bundle keys written by getInstance and read by onCreateDialog.
	 */
	private static final String STATE_KEY = "state";
	private static final String POSITION_KEY = "position";
	private static final String TITLE_KEY = "title";
	
	/**
	 * Choice codes passed as the third argument of onDialog; DIALOG_CANCEL is sent only from
	 * onCancel.
	 */
	public static final int DIALOG_CHOICE_POSITIVE = 1;
	public static final int DIALOG_CHOICE_NEGATIVE = -1;
	public static final int DIALOG_CANCEL = 2;
	
	/**
	 * Copied from the arguments in onCreateDialog; the click and cancel handlers read them after
	 * that.
	 */
	private int state;
	private int position;
	private BaseDialogListener listener;
	
	/*
	 * getInstance
	 */
	public static DownloadDialog getInstance(int state, BaseDialogListener l) {
		// For dialogs that need neither a row nor a file title; position 0 and a null title are
		// stored.
		return getInstance(state, 0, null, l);
	}
	
	/*
	 * getInstance: position is the row the dialog asks about, title its file title
	 */
	public static DownloadDialog getInstance(int state, int position, String title, BaseDialogListener l) {
		final DownloadDialog dialog = new DownloadDialog();
		dialog.listener = l;
		
		final Bundle bundle = new Bundle();
		bundle.putInt(STATE_KEY, state);
		bundle.putInt(POSITION_KEY, position);
		bundle.putString(TITLE_KEY, title);
		// The arguments must be set before the fragment is shown, because onCreateDialog reads
		// them.
		dialog.setArguments(bundle);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Read here rather than kept from getInstance, so the values still come from the arguments
		// after recreation.
		state = getArguments().getInt(STATE_KEY);
		position = getArguments().getInt(POSITION_KEY);
		String title = getArguments().getString(TITLE_KEY);
		
		// Every state shares the common title; a state not listed below gets that title with no
		// message and no buttons.
		builder.setTitle(R.string.dialog_title_common);
		
		switch (state) {
			case DIALOG_NETWORK_WARNING: // 셀룰러 데이터로 다운로드
				builder.setMessage(R.string.dialog_message_download_change);
				setPositive(builder, R.string.ok);
				// Only this cancel button reports, as DIALOG_CHOICE_NEGATIVE; the other cancel
				// buttons only close.
				setNegative(builder, R.string.cancel, true);
				break;
				
			case DIALOG_DOWNLOAD_CANCEL_ALL: // 전체 다운로드 취소
				builder.setMessage(R.string.dialog_message_cancel_all);
				setPositive(builder, R.string.ok);
				setNegative(builder, R.string.cancel, false);
				break;
				
			case DIALOG_DOWNLOAD_CANCEL_ITEM: // 항목 다운로드 취소
				// title fills the string's placeholder; a null title from the short getInstance is
				// formatted as the text null.
				builder.setMessage(getResources().getString(R.string.dialog_message_cancel_item, title));
				setPositive(builder, R.string.ok);
				setNegative(builder, R.string.cancel, false);
				break;
				
			case DIALOG_DOWNLOAD_REMOVE_ALL: // 전체 삭제
				builder.setMessage(R.string.dialog_message_remove_all);
				setPositive(builder, R.string.remove);
				setNegative(builder, R.string.cancel, false);
				break;
				
			case DIALOG_DOWNLOAD_REMOVE_ITEM: // 항목 삭제
				builder.setMessage(getResources().getString(R.string.dialog_message_remove_item, title));
				setPositive(builder, R.string.remove);
				setNegative(builder, R.string.cancel, false);
				break;
				
			// The single-button states have no negative button, so back or an outside tap is the
			// only other way out, through onCancel.
			case DIALOG_DOWNLOAD_COMPLETE: // 다운로드 완료
				builder.setMessage(R.string.dialog_message_download_all);
				setPositive(builder, R.string.close);
				break;
				
			case DIALOG_DOWNLOAD_CANCEL: // 다운로드 실패, 취소
				builder.setMessage(R.string.dialog_message_download_cancel);
				setPositive(builder, R.string.close);
				break;
				
			case DIALOG_NO_DOWNLOAD_CONTENTS: // 다운로드한 콘텐츠 없음
				builder.setMessage(R.string.dialog_message_no_content);
				setPositive(builder, R.string.ok);
				break;
				
			case DIALOG_INVALID_CERT_TERM: // 사용 기간 만료
				builder.setMessage(R.string.dialog_message_invalid_cert_term);
				setPositive(builder, R.string.ok);
				break;
		}
		
		return builder.create();
	}
	
	// The positive button dismisses and then notifies.
	private void setPositive(AlertDialog.Builder builder, int text) {
		builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The dialog is dismissed before the callback, and with a null listener the choice
				// is dropped.
				DownloadDialog.this.dismiss();
				if (listener != null) listener.onDialog(state, position, DIALOG_CHOICE_POSITIVE);
			}
		});
	}
	
	// The negative button only closes the dialog unless notify is set.
	private void setNegative(AlertDialog.Builder builder, int text, final boolean notify) {
		builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				DownloadDialog.this.dismiss();
				if (notify && listener != null) listener.onDialog(state, position, DIALOG_CHOICE_NEGATIVE);
			}
		});
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// onCancel comes from back or an outside tap, not from the buttons, which call dismiss.
		super.onCancel(dialog);
		
		// On cancel, the other states close without telling the listener.
		switch (state) {
			case DIALOG_NETWORK_WARNING:
			case DIALOG_DOWNLOAD_COMPLETE:
			case DIALOG_DOWNLOAD_CANCEL:
				// A dismissed completion or cancel dialog still closes the download screen.
				if (listener != null) {
					listener.onDialog(state, position, DIALOG_CANCEL);
				}
				break;
		}
	}
}
