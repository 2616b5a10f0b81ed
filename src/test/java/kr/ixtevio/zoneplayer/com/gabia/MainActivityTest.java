/*
 * Covers the home screen, the sliding menu and the back key, and provides content() and tapMenu(),
 * which the other screen tests in this package reuse. Both helpers idle the main looper so that
 * fragment transactions started by a tap are applied before the caller looks at content_frame.
 */
package kr.ixtevio.zoneplayer.com.gabia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.ixtevio.zoneplayer.com.gabia.fragment.ConfigurationFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.HelpFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.InformationFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.MainFragment;

/** The home screen, its sliding menu and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A fresh activity is built by start() before every test.
	 */
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Fragment content(MainActivity activity) {
		// Pending fragment transactions are applied before the lookup; without this the previous
		// fragment would still be found.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps the menu entry at position, as a user does in the open sliding menu. */
	static void tapMenu(MainActivity activity, int position) {
		ListView list = ((ListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame)).getListView();
		// The adapter's own row view is passed, with position doubling as the id, so the menu's
		// item listener behaves as it does for a real tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeShowsIntroVersionAndTogglesTheMenu() {
		assertTrue(content(activity) instanceof MainFragment);
		assertNotNull(((ImageView) activity.findViewById(R.id.iv_intro)).getDrawable());
		assertEquals("ver. 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

		activity.findViewById(R.id.iv_menu).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		activity.findViewById(R.id.iv_menu).performClick();
		assertFalse(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		// The first back only shows the confirmation toast.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.toast_finish_confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// 2001 ms goes past the two-second window, so this back press only warns again.
		ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// A second press inside the window exits.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuEntriesShowTheirScreensAndBackGoesHome() {
		ListView list = ((ListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame)).getListView();
		// The menu rows come from R.array.menu_list, one row per entry.
		String[] entries = activity.getResources().getStringArray(R.array.menu_list);
		assertEquals(entries.length, list.getAdapter().getCount());
		assertEquals(entries[1], ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.row_title)).getText().toString());

		// The menu is opened first so the test can check that choosing an entry closes it.
		activity.getSlidingMenu().showMenu();
		tapMenu(activity, 0);
		assertTrue(content(activity) instanceof ConfigurationFragment);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		tapMenu(activity, 1);
		assertTrue(content(activity) instanceof HelpFragment);
		tapMenu(activity, 2);
		assertTrue(content(activity) instanceof InformationFragment);

		// Back from a menu screen returns home and does not exit.
		activity.onBackPressed();
		assertTrue(content(activity) instanceof MainFragment);
		assertFalse(activity.isFinishing());
	}
}
