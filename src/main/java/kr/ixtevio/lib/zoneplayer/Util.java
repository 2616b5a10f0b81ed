/*
 * Small helpers for the player: short toasts, a clock-style time formatter, and access to the
 * LibIMG engine singleton after the stored preferences are pushed into it. getLibIMGInstance reads
 * the default SharedPreferences through IMGApplication's context, so that application must have
 * been created first.
 */
package kr.ixtevio.lib.zoneplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import kr.ixtevio.lib.media.libimgcore.LibIMG;
import kr.ixtevio.lib.media.libimgcore.LibIMGException;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;

public class Util {

	public static void toaster(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toaster(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Example: 3725000 gives "1:02:05", 65000 gives "01:05"; a negative time keeps its sign.
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		// Drops to whole seconds by truncation, so 1999 ms shows as 00:01.
		millis = Math.abs(millis) / 1000;
		int sec = (int) (millis % 60);
		int min = (int) ((millis / 60) % 60);
		int hours = (int) (millis / 3600);
		String time = hours > 0 ? String.format("%d:%02d:%02d", hours, min, sec)
				: String.format("%02d:%02d", min, sec);
		return negative ? "-" + time : time;
	}

	public static LibIMG getLibIMGInstance() throws LibIMGException {
		updateLibIMGSettings(PreferenceManager.getDefaultSharedPreferences(IMGApplication.getAppContext()));
		return LibIMG.getInstance();
	}

	/**
	 * Hands the stored engine settings (ConfigurationManager's keys) to the engine.
	 */
	public static void updateLibIMGSettings(SharedPreferences pref) {
		try {
			LibIMG instance = LibIMG.getInstance();
			instance.setHardwareAcceleration(ConfigurationManager.getHardwareAcceleration());
			// A missing chroma key gives the empty string and a missing caching key gives 0;
			// either value goes to the engine unchanged.
			instance.setChroma(pref.getString(ConfigurationManager.KEY_CHROMA_FORMAT, ""));
			instance.setNetworkCaching(pref.getInt(ConfigurationManager.KEY_NETWORK_CACHING, 0));
		} catch (LibIMGException e) {
			e.printStackTrace();
		}
	}
}
