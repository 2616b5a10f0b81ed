/*
 * Publishes the running Application as a static Context once onCreate has run; before that,
 * getAppContext returns null.
 */
package kr.ixtevio.lib.zoneplayer;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own.
 */
public class IMGApplication extends Application {

	private static IMGApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getAppContext() {
		return instance;
	}
}
