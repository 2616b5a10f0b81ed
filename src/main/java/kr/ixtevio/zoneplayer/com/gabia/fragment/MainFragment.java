/*
 * Shows the intro image with the installed version and, on small screens, a button that asks the
 * listener to toggle the side menu. Views are looked up once the activity exists, and the intro
 * image swaps between landscape and portrait artwork when the orientation changes.
 */
package kr.ixtevio.zoneplayer.com.gabia.fragment;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.ixtevio.zoneplayer.com.gabia.MainActivity;
import kr.ixtevio.zoneplayer.com.gabia.R;
import kr.ixtevio.zoneplayer.com.gabia.listener.MainActivityListener;

/**
 * 최초 실행시 보여지는 이미지.
 * 이미지 + 메뉴 토글 버튼.
 */
public class MainFragment extends Fragment {

	private ImageView ivIntro;
	private View ivMenu;
	private TextView tvVersion;

	private MainActivityListener listener;

	/**
	 * Used when the framework recreates the fragment. The listener is then null, hence the check
	 * in menuClickListener.
	 */
	public MainFragment() {};

	public MainFragment(MainActivityListener _listener) {
		listener = _listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 

	{
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null by now, since onCreateView has already returned the layout.
		initView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				ivIntro.setImageResource(R.drawable.intro_land);
				break;
			default:
				// Portrait and any other orientation value get the portrait image.
				ivIntro.setImageResource(R.drawable.intro_portrait);
				break;
		}
	}

	private void initView() {

		MainActivity mainActivity = (MainActivity) getActivity();

		ivIntro = (ImageView) getView().findViewById(R.id.iv_intro);

		ivMenu = getView().findViewById(R.id.iv_menu);
		// Large screens get no menu button, so no click listener is attached there.
		if (mainActivity.isLargeScreen)
			ivMenu.setVisibility(View.GONE);
		else
			ivMenu.setOnClickListener(menuClickListener);

		tvVersion = (TextView) getView().findViewById(R.id.tv_version);

		try {
			// Reads versionName from the package manager; if the lookup throws, the text keeps its
			// layout default.
			tvVersion.setText("ver. " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener != null)
				listener.toggleMenu();
		}
	};
}
