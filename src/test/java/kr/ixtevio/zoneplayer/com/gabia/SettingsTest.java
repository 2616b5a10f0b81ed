/*
 * Covers the settings screen (menu entry 0) and its advanced and admin sub-screens, checking that
 * each choice reaches ConfigurationManager and, for engine options, LibIMG. choose() taps a row,
 * waits for its list dialog and clicks an item by index. Values persist in ConfigurationManager
 * between activity instances, so a second openSettings() reads back what the first one stored.
 */
package kr.ixtevio.zoneplayer.com.gabia;

import static kr.ixtevio.zoneplayer.com.gabia.MainActivityTest.content;
import static kr.ixtevio.zoneplayer.com.gabia.MainActivityTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.ixtevio.lib.media.libimgcore.LibIMG;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.zoneplayer.com.gabia.fragment.ConfigurationAdminFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.ConfigurationAdvanceFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.ConfigurationFragment;
import kr.ixtevio.zoneplayer.com.gabia.fragment.MainFragment;

/** Settings, advanced settings and admin settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Every call builds a new MainActivity, which is how the tests simulate a restart.
	 */
	private MainActivity openSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapMenu(activity, 0);
		return activity;
	}

	@Test
	public void checkBoxesPersistAcrossARestart() {
		MainActivity activity = openSettings();
		// Only the restore-hardware box starts checked; one click each turns the other two on and
		// this one off.
		assertTrue(((CheckBox) activity.findViewById(R.id.cb_restore_hardware_settings)).isChecked());
		activity.findViewById(R.id.cb_celldata).performClick();
		activity.findViewById(R.id.cb_headset_detect).performClick();
		activity.findViewById(R.id.cb_restore_hardware_settings).performClick();
		// The first activity is finished, so the second one can only learn the states from stored
		// settings.
		activity.finish();

		MainActivity again = openSettings();
		assertTrue(((CheckBox) again.findViewById(R.id.cb_celldata)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_headset_detect)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_restore_hardware_settings)).isChecked());
		assertTrue(ConfigurationManager.getCellularAvailable());
	}

	private static void choose(View row, int item) {
		row.performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// clickOnItem selects the list item by its index.
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void advancedChoicesAreStoredAndHandedToTheEngine() throws Exception {
		MainActivity activity = openSettings();
		activity.findViewById(R.id.layout_advance).performClick();
		assertTrue(content(activity) instanceof ConfigurationAdvanceFragment);

		// Item 3 stores 2, and the engine receives that value as well; item 0 stores -1.
		choose(activity.findViewById(R.id.view_hardware_acceleration), 3);
		assertEquals(2, ConfigurationManager.getHardwareAcceleration());
		assertEquals(2, LibIMG.getInstance().getHardwareAcceleration());
		choose(activity.findViewById(R.id.view_hardware_acceleration), 0);
		assertEquals(-1, ConfigurationManager.getHardwareAcceleration());

		// Items 1 and 2 store "RV16" and "YV12", with YV12 also handed to the engine, and item 0
		// stores the empty string.
		choose(activity.findViewById(R.id.view_chroma), 1);
		assertEquals("RV16", ConfigurationManager.getChromaFormat());
		choose(activity.findViewById(R.id.view_chroma), 2);
		assertEquals("YV12", ConfigurationManager.getChromaFormat());
		assertEquals("YV12", LibIMG.getInstance().getChroma());
		choose(activity.findViewById(R.id.view_chroma), 0);
		assertEquals("", ConfigurationManager.getChromaFormat());

		// Back goes up one level at a time: from advanced to settings, then home.
		activity.onBackPressed();
		assertTrue(content(activity) instanceof ConfigurationFragment);
		activity.onBackPressed();
		assertTrue(content(activity) instanceof MainFragment);
	}

	@Test
	public void choiceInADialogOfARecreatedScreenIsStored() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tapMenu(controller.get(), 0);
		controller.get().findViewById(R.id.layout_advance).performClick();
		// The chroma dialog is opened on the fragment's own view and left open through recreate();
		// the restored dialog must still store the choice.
		content(controller.get()).getView().findViewById(R.id.view_chroma).performClick();
		ShadowLooper.idleMainLooper();
		controller.recreate();
		ShadowLooper.idleMainLooper();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("RV16", ConfigurationManager.getChromaFormat());
	}

	@Test
	public void basePlayerSwitchGreysTheEngineRows() {
		MainActivity activity = openSettings();
		activity.findViewById(R.id.layout_advance).performClick();
		// content() idles the looper so the advanced fragment is attached before its rows are
		// looked up.
		content(activity);
		View hw = activity.findViewById(R.id.view_hardware_acceleration);
		View chroma = activity.findViewById(R.id.view_chroma);
		assertTrue(hw.isClickable());

		// Turning the base player on makes both engine rows non-clickable and half transparent;
		// turning it off restores them.
		activity.findViewById(R.id.cb_is_baseplayer).performClick();
		assertTrue(ConfigurationManager.getIsBasePlayer());
		assertFalse(hw.isClickable());
		assertFalse(chroma.isClickable());
		assertEquals(0.5f, hw.getAlpha(), 0.001f);

		activity.findViewById(R.id.cb_is_baseplayer).performClick();
		assertTrue(hw.isClickable());
		assertEquals(1.0f, chroma.getAlpha(), 0.001f);
	}

	@Test
	public void adminRowOnlyInAdminModeAndMiracastPersists() {
		MainActivity activity = openSettings();
		// The admin row stays hidden while the admin flag is off.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_admin).getVisibility());

		// The flag is read when the screen is built, so a new activity is opened after setting it.
		ConfigurationManager.setIsAdmin(true);
		activity = openSettings();
		View admin = activity.findViewById(R.id.layout_admin);
		assertEquals(View.VISIBLE, admin.getVisibility());
		admin.performClick();
		assertTrue(content(activity) instanceof ConfigurationAdminFragment);
		activity.findViewById(R.id.cb_allow_miracast).performClick();
		assertTrue(ConfigurationManager.getAllowMiracast());

		// After going back, the admin screen is opened again, and the miracast box reloads as
		// checked from storage.
		activity.onBackPressed();
		assertTrue(content(activity) instanceof ConfigurationFragment);
		admin = activity.findViewById(R.id.layout_admin);
		admin.performClick();
		content(activity);
		assertTrue(((CheckBox) activity.findViewById(R.id.cb_allow_miracast)).isChecked());
	}
}
