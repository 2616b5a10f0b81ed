/*
 * Answers whether the device's Android API level is at least Honeycomb, Jelly Bean or KitKat, each
 * by comparing Build.VERSION.SDK_INT.
 */
package kr.ixtevio.lib.media.libimgcore;

import android.os.Build;

public class LibIMGUtil {

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
