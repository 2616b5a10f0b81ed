/*
 * Opens MainActivity and reaches help (menu entry 1) and information (menu entry 2) through
 * MainActivityTest.tapMenu. Help must show seven pager pages, each with a marker, and only the
 * current page's marker may be selected. On the information screen the version text is tapped in
 * bursts: eight quick taps open a code dialog, and the tests check the admin flag in
 * ConfigurationManager after a code is entered, including when the dialog survives a recreated
 * screen.
 */
package kr.ixtevio.zoneplayer.com.gabia;

import static kr.ixtevio.zoneplayer.com.gabia.MainActivityTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;

/** The help pages and the information screen with its admin code. */
@RunWith(RobolectricTestRunner.class)
public class HelpInformationTest {

	private static MainActivity open(int entry) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapMenu(activity, entry);
		return activity;
	}

	/**
	 * Drawables loaded from the same resource share a constant state, so comparing constant states
	 * tells whether the marker's background is page_select.
	 */
	private static boolean selected(MainActivity activity, View marker) {
		return marker.getBackground().getConstantState()
				== activity.getDrawable(R.drawable.page_select).getConstantState();
	}

	@Test
	public void helpHasSevenPagesWithMarkers() {
		MainActivity activity = open(1);
		JazzyViewPager pager = (JazzyViewPager) activity.findViewById(R.id.help_pager);
		LinearLayout markers = (LinearLayout) activity.findViewById(R.id.page_marker);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(7, markers.getChildCount());
		assertTrue(selected(activity, markers.getChildAt(0)));

		// smoothScroll is false so the page change applies at once; moving from 6 to 5 checks that
		// the old marker is cleared.
		pager.setCurrentItem(6, false);
		assertTrue(selected(activity, markers.getChildAt(6)));
		assertFalse(selected(activity, markers.getChildAt(0)));
		pager.setCurrentItem(5, false);
		assertTrue(selected(activity, markers.getChildAt(5)));
		assertFalse(selected(activity, markers.getChildAt(6)));
	}

	private static void tapVersion(MainActivity activity, int times) {
		View version = activity.findViewById(R.id.tv_version);
		for (int i = 0; i < times; i++) {
			version.performClick();
		}
		// Idling after the taps lets a dialog they opened appear.
		ShadowLooper.idleMainLooper();
	}

	private static void enterCode(String code) {
		// The newest dialog is the code input dialog the taps opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input)).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eightTapsAndTheCodeTurnAdminModeOn() {
		MainActivity activity = open(2);
		assertEquals("현재 버전 1.0",
				((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

		// Eight taps open the dialog, and a wrong code leaves admin mode off.
		tapVersion(activity, 8);
		enterCode("wrong");
		assertFalse(ConfigurationManager.getIsAdmin());

		// Advancing 4001 ms lets the earlier taps lapse, so the next eight count afresh.
		ShadowLooper.idleMainLooper(4001, TimeUnit.MILLISECONDS);
		tapVersion(activity, 8);
		enterCode("ADMIN_CODE_PLACEHOLDER");
		assertTrue(ConfigurationManager.getIsAdmin());

		// The admin row on the settings screen appears only after admin mode is on.
		tapMenu(activity, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_admin).getVisibility());
	}

	@Test
	public void adminCodeDialogOutlivesARecreatedScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tapMenu(controller.get(), 2);
		tapVersion(controller.get(), 8);
		// The code dialog is restored into the recreated screen and still applies the code.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		enterCode("ADMIN_CODE_PLACEHOLDER");
		assertTrue(ConfigurationManager.getIsAdmin());
	}

	@Test
	public void fewerOrSlowerTapsOpenNoDialog() {
		MainActivity activity = open(2);
		// Seven taps are one short of opening the dialog.
		tapVersion(activity, 7);
		assertNull(ShadowDialog.getLatestDialog());

		ShadowLooper.idleMainLooper(4001, TimeUnit.MILLISECONDS);
		// Two bursts of four taps separated by more than 4 s do not add up to eight.
		tapVersion(activity, 4);
		ShadowLooper.idleMainLooper(4001, TimeUnit.MILLISECONDS);
		tapVersion(activity, 4);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
