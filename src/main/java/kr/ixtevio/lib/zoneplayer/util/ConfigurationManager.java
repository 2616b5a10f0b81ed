/*
 * Stores player settings as typed key-value pairs in the application's default SharedPreferences,
 * looked up again through IMGApplication's context on every call. Each setting has a setter that
 * opens an editor, writes one key and calls commit(), and a getter that reads the same key with a
 * fixed default until the setter has run. The methods share no state besides the preference file,
 * so they may be called in any order. Network caching is clamped when written, and the base-player
 * default depends on the platform version.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kr.ixtevio.lib.media.libimgcore.LibIMGUtil;
import kr.ixtevio.lib.zoneplayer.IMGApplication;

public class ConfigurationManager {

	/**
	 * Inclusive upper bound that setNetworkCaching applies before storing; a larger request is
	 * saved as exactly this value.
	 */
	public static final int MAX_NETWORK_CACHING = 60000;
	
	/**
	 * These key strings are the stored identifiers: renaming one makes values already saved
	 * unreachable, and the getter then falls back to its default. The public keys can also be read
	 * by code outside this class.
	 */
	private static final String KEY_HEADSET_DETECT = "headset_detect";
	private static final String KEY_SUBTITLE_FILE = "subtitle_file";
	private static final String KEY_RESTORE_HARDWARE_SETTINGS = "restore_hardware_settings";
	private static final String KEY_HARDWARE_ACCELERATION = "hardware_acceleration";
	private static final String KEY_CELLULAR_AVAILABLE = "cellular_available";
	public static final String KEY_CHROMA_FORMAT = "chroma_format";
	public static final String KEY_NETWORK_CACHING = "network_caching";
	public static final String KEY_IS_BASEPLAYER = "is_baseplayer";
	public static final String KEY_USE_EXT_SDCARD = "use_ext_sdcard";
	public static final String KEY_IS_ADMIN = "is_admin";
	public static final String KEY_ALLOW_MIRACAST = "allow_miracast";
	private static final String KEY_PAUSE_PROGRESS = "pause_progress";
	
	public static void setCellularAvailable(boolean is) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean(KEY_CELLULAR_AVAILABLE, is);
		// commit() writes synchronously on the calling thread and returns whether the write
		// succeeded; that result is ignored here and in every other setter.
		edit.commit();
		
	}
	
	public static boolean getCellularAvailable() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		return sp.getBoolean(KEY_CELLULAR_AVAILABLE, false);
	}
	
	public static void setChromaFormat(String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putString(KEY_CHROMA_FORMAT, value);
		edit.commit();
	}
	
	public static String getChromaFormat() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		// Returns an empty string, not null, when no chroma format has been stored.
		return sp.getString(KEY_CHROMA_FORMAT, "");
	}
	
	public static void setHeadsetDetect(boolean is) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean(KEY_HEADSET_DETECT, is);
		edit.commit();
	}
	
	public static boolean getHeadsetDetect() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		return sp.getBoolean(KEY_HEADSET_DETECT, false);
	}
	
	public static void setRestoreHardwareSettings(boolean is) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean(KEY_RESTORE_HARDWARE_SETTINGS, is);
		edit.commit();
	}
	
	public static boolean getRestoreHardwareSettings() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		// Defaults to true when unset; the other flags here default to false, except the
		// base-player flag on versions older than Honeycomb.
		return sp.getBoolean(KEY_RESTORE_HARDWARE_SETTINGS, true);
	}
	
	public static void setHardwareAcceleration(int value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putInt(KEY_HARDWARE_ACCELERATION, value);
		edit.commit();
	}
	
	public static int getHardwareAcceleration() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		// Returns -1 when nothing is stored; the setter accepts any int, including -1 itself.
		return sp.getInt(KEY_HARDWARE_ACCELERATION, -1);
	}
	
	public static void setNetworkCaching(int value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		// Clamps into 0..MAX_NETWORK_CACHING before saving: 75000 is saved as 60000, -5 as 0, and
		// 3000 unchanged.
		if (value > MAX_NETWORK_CACHING) {
			value = MAX_NETWORK_CACHING;
		} else if (value < 0) {
			value = 0;
		}
		
		edit.putInt(KEY_NETWORK_CACHING, value);
		edit.commit();
	}
	
	public static int getNetworkCaching() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		// An unset value reads as 0, the same as the clamp's lower bound.
		return sp.getInt(KEY_NETWORK_CACHING, 0);
	}
	
	public static void setIsBasePlayer(boolean value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean(KEY_IS_BASEPLAYER, value);
		edit.commit();
	}
	
	public static boolean getIsBasePlayer() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		// Only the default depends on the platform: with nothing stored, Honeycomb or later reads
		// false and older versions read true. A stored value wins on either.
		if (LibIMGUtil.isHoneycombOrLater()) {
			return sp.getBoolean(KEY_IS_BASEPLAYER, false);
		} else {
			return sp.getBoolean(KEY_IS_BASEPLAYER, true);
		}
	}

	public static void setUseExtSDCard(boolean value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean(KEY_USE_EXT_SDCARD, value);
		edit.commit();
	}
	
	public static boolean getUseExtSDCard() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		return sp.getBoolean(KEY_USE_EXT_SDCARD, false);
	}
	
	public static void setIsAdmin(boolean value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean(KEY_IS_ADMIN, value);
		edit.commit();
	}
	
	public static boolean getIsAdmin() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		return sp.getBoolean(KEY_IS_ADMIN, false);
	}
	
	public static void setAllowMiracast(boolean value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean(KEY_ALLOW_MIRACAST, value);
		edit.commit();
	}
	
	public static boolean getAllowMiracast() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		return sp.getBoolean(KEY_ALLOW_MIRACAST, false);
	}
	
	public static void setPauseProgress(long pos) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		// Stored as a long, so values beyond the int range are kept intact; an unset value reads
		// as 0.
		edit.putLong(KEY_PAUSE_PROGRESS, pos);
		edit.commit();
	}
	
	public static long getPauseProgress() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		return sp.getLong(KEY_PAUSE_PROGRESS, 0);
	}
	
	public static void setSubTitleFile(String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putString(KEY_SUBTITLE_FILE, value);
		edit.commit();
	}
	
	public static String getSubtitleFile() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext());
		// Reads back what setSubTitleFile stored under the same key, or an empty string when
		// unset.
		return sp.getString(KEY_SUBTITLE_FILE, "");
	}
}
