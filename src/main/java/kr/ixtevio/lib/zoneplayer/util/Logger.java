/*
 * Sends messages to Android's log under one fixed tag. A single static switch, changed through
 * setLOG, silences every method when it is off.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.util.Log;

public class Logger {
	private static boolean LOG = true;
	private static String TAG = "IMGTECHLIB";
	
	public static boolean isLOG() {
		return LOG;
	}

	public static void setLOG(boolean lOG) {
		LOG = lOG;
	}

	/**
	 * player, d and exception all write at debug level; exception only adds a prefix to the text.
	 */
	public static void player(String msg) {
		if (LOG) {
			Log.d(TAG, msg);
		}
	}
	
	public static void v(String msg) {
		if (LOG) {
			Log.v(TAG, msg);
		}
	}
	
	public static void d(String msg) {
		if (LOG) {
			Log.d(TAG, msg);
		}
	}
	
	public static void exception(String msg) {
		if (LOG) {
			Log.d(TAG, "[exception] "+msg);
		}
	}
	
	public static void w(String msg) {
		if (LOG) {
			Log.w(TAG, msg);
		}
	}
	
	public static void i(String msg) {
		if (LOG) {
			Log.i(TAG, msg);
		}
	}
	
	public static void e(String msg) {
		if (LOG) {
			Log.e(TAG, msg);
		}
	}
	
	public static void e(String msg, Throwable e) {
		if (LOG) {
			Log.e(TAG, msg, e);
		}
	}
	
	/**
	 * video and gcm both write at info level, the same as i.
	 */
	public static void video(String msg) {
		if (LOG) {
			Log.i(TAG, msg);
		}
	}

	public static void gcm(String msg) {
		if (LOG) {
			Log.i(TAG, msg);
		}
	}
}
