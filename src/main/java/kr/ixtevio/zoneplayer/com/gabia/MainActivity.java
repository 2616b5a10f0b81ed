/*
 * Hosts the main screen: a content frame whose fragment is swapped by menu choices and the back
 * key, and a menu that is a sliding drawer on small layouts or a fixed pane when the layout
 * already contains menu_frame. mContent tracks the shown fragment and is saved and restored
 * through the fragment manager. The flags isHomeMenu and isAdvanceConfiguration decide what the
 * back key does: advanced or admin pages return to configuration, other pages return home, and on
 * home two presses within FINISH_TIME close the activity. Page fragments are created once in
 * initView and reused on later switches.
 */
package kr.ixtevio.zoneplayer.com.gabia;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.zoneplayer.com.gabia.fragment.ConfigurationAdminFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.ConfigurationAdvanceFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.ConfigurationFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.DownloadListFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.HelpFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.InformationFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.MainFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.MenuListFragment;
import kr.ixtevio.zoneplayer.com.gabia.listener.MainActivityListener;

public class MainActivity extends SlidingFragmentActivity implements MainActivityListener {

	/**
	 * FINISH_OK is the Handler message id; FINISH_TIME is how long a first back press on home
	 * stays armed.
	 */
	private final int FINISH_OK = 0;
	private final int FINISH_TIME = 2000; // ms
	
	/**
	 * True when the layout holds the menu pane itself; toggleMenu then does nothing because the
	 * menu is always visible.
	 */
	public boolean isLargeScreen;
	
	private Fragment mContent;
	
	private boolean isHomeMenu;
	/**
	 * Set by the first back press on home and cleared by finishHandler after FINISH_TIME.
	 */
	private boolean isFinishOk;
	/**
	 * Set by goAdvanceConfiguration and goAdminConfiguration, cleared by goConfiguration;
	 * onBackPressed checks it before isHomeMenu.
	 */
	private boolean isAdvanceConfiguration;
	
	private SlidingMenu sm;
	
	/**
	 * Indexes passed to switchContent: 0 configuration, 1 help, 2 information, 3 DRM check.
	 */
	private Fragment[] viewFragment = new Fragment[4];
	/**
	 * Built once in initView and reused, so returning to these pages shows the same fragment
	 * instances.
	 */
	private Fragment configurationAdvance;
    private Fragment configurationAdmin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set the Above View
		setContentView(R.layout.frame_main);
		
		// check if the frame has a menu frame
		if (findViewById(R.id.menu_frame) == null) {
			// set the Behind View
			setBehindContentView(R.layout.frame_menu);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			// the layout already holds the menu frame: use an empty behind view and disable sliding
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

			isLargeScreen = true;
		}
		
		// Runs before the restore below so that viewFragment is filled before any menu choice can
		// call switchContent.
		initView();
		
		// set the Active Fragment
		if (savedInstanceState != null) {
			// Gets back the instance stored under the same key by onSaveInstanceState.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new MainFragment(this);
		}
		
		getSupportFragmentManager().beginTransaction().
									setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).
									replace(R.id.content_frame, mContent).
									commit();
		
		// set the Behind View
		getSupportFragmentManager().beginTransaction().
									replace(R.id.menu_frame, new MenuListFragment()).
									commit();
		
		// A restored screen keeps its place for the back key.
		isHomeMenu = mContent instanceof MainFragment;
		isAdvanceConfiguration = mContent instanceof ConfigurationAdvanceFragment || mContent instanceof ConfigurationAdminFragment;
		
		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindScrollScale(0.0f);
		sm.setFadeDegree(0.25f);
		// The transformer makes the menu rise from below as it opens, instead of scrolling
		// sideways.
		sm.setBehindCanvasTransformer(new MenuCanvasTransformer());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The key must match the one read with getFragment in onCreate.
		getSupportFragmentManager().
									putFragment(outState, "mContent", mContent);
	}
	
	@Override
	public void onBackPressed() {
		// The advanced check comes first so that advanced and admin pages go back to configuration
		// rather than home.
		if(isAdvanceConfiguration) {
			goConfiguration();
		}
		else if(isHomeMenu) {
			finishApplicationProcess();
		}
		else {
			goHomeMenu();
		}
	}
	
	@Override
	public void toggleMenu() {
		if(!isLargeScreen) {
			sm.toggle();
		}
	}
	
	public void setSlidingMenuTouchModeAbove(int mode) {
		sm.setTouchModeAbove(mode);
	}
	
	private void initView(){
		viewFragment[0] = new ConfigurationFragment();
		viewFragment[1] = new HelpFragment();
		viewFragment[2] = new InformationFragment();
		viewFragment[3] = new DownloadListFragment();
		
		configurationAdvance = new ConfigurationAdvanceFragment();
        configurationAdmin = new ConfigurationAdminFragment();

        // 통합 스트리밍 Cache 시간 수정
        ConfigurationManager.setNetworkCaching(6000);
	}
	
	private void finishApplicationProcess() {
		// A second press while the flag is still set closes the activity.
		if(isFinishOk) {
			finish();	
		}
		else {
			isFinishOk = true;
			startFinishHandler();
			
			toastShort(R.string.toast_finish_confirm);
		}
	}
	
	/**
	 * Made with the no-argument constructor, so it runs on the thread that creates the activity;
	 * its only job is to disarm the exit flag.
	 */
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == FINISH_OK) {
				isFinishOk = false;
			}
		}
	};
	
	private void startFinishHandler() {
		// E.g. a back press at 0 ms arms the flag; a second press at 1500 ms finishes, but one at
		// 2500 ms finds the flag cleared and shows the toast again.
		finishHandler.sendEmptyMessageDelayed(FINISH_OK, FINISH_TIME);
	}
	
	private void toastShort(int resText) {
		Toast.makeText(this, resText, Toast.LENGTH_SHORT).show();
	}
	
	private void goHomeMenu() {
		// A fresh home fragment each time; sm.showContent below closes the sliding menu if it is
		// open.
		mContent = new MainFragment(this);
		
		getSupportFragmentManager().beginTransaction().
								replace(R.id.content_frame, mContent).
								commit();
		
		sm.showContent();
		
		isHomeMenu = true;
	}
	
	public void switchContent(int index) {
		try {
			// An index outside 0..3, e.g. 4 or -1, throws and is caught below, and the home
			// fragment is shown instead.
			mContent = viewFragment[index];
			if (mContent == null) {
				// initView rebuilds every slot, the advanced and admin fragments too, and sets
				// network caching again.
				initView();
				mContent = viewFragment[index];
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			mContent = new MainFragment(this);
		}
		
		getSupportFragmentManager().beginTransaction().
								replace(R.id.content_frame, mContent).
								commit();
		
		sm.showContent();
		
		isHomeMenu = false;
	}

	public void goAdvanceConfiguration() {
		// Unlike switchContent this leaves the sliding menu and isHomeMenu as they are.
		mContent = configurationAdvance;
		
		getSupportFragmentManager().beginTransaction().
                                    replace(R.id.content_frame, mContent).
                                    commit();

		isAdvanceConfiguration = true;
	}

    public void goAdminConfiguration() {
        mContent = configurationAdmin;

        getSupportFragmentManager().beginTransaction().
                                    replace(R.id.content_frame, mContent).
                                    commit();

        isAdvanceConfiguration = true;
	}
	
	private void goConfiguration() {
		// Shows the configuration page held in slot 0 and clears isHomeMenu through switchContent.
		switchContent(0);
		
		isAdvanceConfiguration = false;
	}
	
	class MenuCanvasTransformer implements SlidingMenu.CanvasTransformer {

		private Interpolator interp = new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				// Cubic ease-out (t-1)^3+1: 0 gives 0, 0.5 gives 0.875, 1 gives 1, so most of the
				// movement happens early.
				t -= 1.0f;
				return t * t * t + 1.0f;
			}
		};
		
		@Override
		public void transformCanvas(Canvas canvas, float percentOpen) {
			// The menu starts a full canvas height below; at percentOpen 0.5 the offset is 0.125
			// of the height, and at 1 it is 0.
			canvas.translate(0, canvas.getHeight() * (1 - interp.getInterpolation(percentOpen)));
		}
	}
}
