/*
 * Answers platform-version checks: each method compares the device's Build.VERSION.SDK_INT with
 * one Build.VERSION_CODES constant and returns true when the device is at that API level or above,
 * so callers can gate calls to newer framework features.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.os.Build;

public class FWCompat {
	public static boolean isFroyo_8_OrNewer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return true;
		}

		return false;
	}
	
	public static boolean isGingerbread_9_OrNewer() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    		return true;
    	} 
    		
    	return false;
	}
	
	/**
	 * GINGERBREAD_MR1 is API level 10, one above the threshold of isGingerbread_9_OrNewer.
	 */
	public static boolean isGingerbread_10_orNewer() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
    		return true;
    	} 
    		
    	return false;
	}
	
	public static boolean isHoneycomb_11_OrNewer() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		return true;
    	} 
    		
    	return false;
	}
	
	public static boolean isHoneycomb_13_OrNewer() {
    	// HONEYCOMB_MR2 is API level 13.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
    		return true;
    	} 
    		
    	return false;
	}
	
	public static boolean isJellyBean_16_OrNewer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return true;
		}
		return false;
	}
	
	public static boolean isKitKat_19_OrNewer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return true;
		}
		return false;
	}
}
