/*
 * Builds the about screen: two titled sections, the app's version text and a link to the app's
 * store page. While admin mode is off, tapping the version text starts a hidden unlock sequence.
 * The first tap opens a four-second window, and each further tap counts down with a toast. The
 * seventh counted tap opens a text dialog, and if the text typed there matches ADMIN_CODE,
 * onDialog switches admin mode on through ConfigurationManager.
 */
package kr.ixtevio.zoneplayer.com.gabia.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.ixtevio.lib.zoneplayer.Util;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.zoneplayer.com.gabia.R;
import kr.ixtevio.zoneplayer.com.gabia.listener.EditTextDialogListener;
import kr.ixtevio.zoneplayer.com.gabia.widget.EditTextDialog;

import org.apache.commons.lang3.StringUtils;

public class InformationFragment extends Fragment implements View.OnClickListener,EditTextDialogListener{

	private LinearLayout layoutInformation,layoutSupport;

	private TextView tvTitleInformation;
	private TextView tvTitleSupport;
	private TextView tvVersion;
	private TextView tvLatestVersion;

	/* Admin Mode */
	private boolean isAdminModeTry;
	/**
	 * Taps counted since the window opened; the opening tap only starts the window and is not
	 * counted.
	 */
	private int countAdminModeTryTouch;
	private Toast toastAdminMode;

	private final int RESET_ADMIN_MODE = 0;
	/**
	 * Window length in milliseconds, measured from the opening tap.
	 */
	private final int RESET_TIME = 4000;
	private final int OK_ADMIN_MODE = 7;
	private final String ADMIN_CODE = "ADMIN_CODE_PLACEHOLDER";

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_information,null);

		layoutInformation = (LinearLayout) view.findViewById(R.id.inc_information);
		layoutSupport = (LinearLayout) view.findViewById(R.id.inc_support);

		tvTitleInformation = (TextView) layoutInformation.findViewById(R.id.tv_title);
		tvTitleInformation.setText("버전정보");

		tvTitleSupport = (TextView) layoutSupport.findViewById(R.id.tv_title);
		tvTitleSupport.setText("고객지원");

		tvVersion = (TextView) view.findViewById(R.id.tv_version);
		String versionString = String.format(getActivity().getResources().getString(R.string.information_version),
				getActivity().getResources().getString(R.string.version_name));
		tvVersion.setText(versionString);

		// Checked once per view creation, so after admin mode is switched on the listener stays
		// attached until the view is rebuilt.
		if (!ConfigurationManager.getIsAdmin())
			tvVersion.setOnClickListener(this);	// only normal mode

		tvLatestVersion = (TextView) view.findViewById(R.id.tv_latest_version);
		// The market: link becomes tappable only because of the LinkMovementMethod set next.
		tvLatestVersion.setText(Html.fromHtml("<a href=\"market://details?id="
				+ getActivity().getPackageName() + "\">최신버전 확인하기</a>"));
		tvLatestVersion.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	@Override
	public void onClick(View v) {
		if ( v == tvVersion )
			doAdminMode();
	}

	/* Admin Mode Control */
	private void doAdminMode() {
		if (isAdminModeTry )
			counting();
		else {
			isAdminModeTry = true;
			// Only the opening tap schedules the reset, so every counted tap has to land within 4
			// s of it.
			resetAdminModeHandler.sendEmptyMessageDelayed(RESET_ADMIN_MODE, RESET_TIME);
		}
	}

	private Handler resetAdminModeHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Ends the window, so the next tap starts a fresh sequence from zero.
			if (msg.what == RESET_ADMIN_MODE) {
				isAdminModeTry = false;
				countAdminModeTryTouch = 0;
			}
		}
	};

	private void counting() {
		countAdminModeTryTouch++;
		// Example: the second tap overall makes the count 1 and the toast shows 7 - 1 = 6 steps
		// left; the eighth tap makes it 7 and opens the dialog, and any later tap before the reset
		// opens the dialog again.
		if (countAdminModeTryTouch < OK_ADMIN_MODE) {
			// Cancels the previous toast so only the latest countdown value is shown.
			if (toastAdminMode != null) {
				toastAdminMode.cancel();
				toastAdminMode = null;
			}
			toastAdminMode = Toast.makeText(getActivity(), "관리자 모드 시도 " + (OK_ADMIN_MODE - countAdminModeTryTouch) + " 단계 전입니다.", Toast.LENGTH_SHORT);
			toastAdminMode.show();
		}
		else {
			if (toastAdminMode != null) {
				toastAdminMode.cancel();
				toastAdminMode = null;
			}
			EditTextDialog dialog = EditTextDialog.getInstance(EditTextDialog.STATE_ADMIN_MODE, this);
			dialog.show(getFragmentManager(), "ZONEPLAYER_EDITTEXT_DIALOG");
		}
	}

	@Override
	public void onDialog(int action, String command) {
		switch (action) {
			case EditTextDialog.STATE_ADMIN_MODE:
				// StringUtils.equals is null-safe, so a null command simply fails the match.
				if (StringUtils.equals(ADMIN_CODE, command)) {

					ConfigurationManager.setIsAdmin(true);
					Util.toaster(getActivity() , "관리자 모드로 변경되었습니다.");
				}
				break;
			default:
				break;
		}
	}
}
