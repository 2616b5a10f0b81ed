/*
 * Wraps a native local HTTP server library. The constructor loads it once per process and
 * configures its save folder, logging and auth version, start runs the server, and getPort reports
 * the port from native code. stop hands the native stop to a StoppingThread, so the caller does
 * not wait for shutdown. The public native setters pass request values to the server and are
 * called through ZoneHttpd. Debug logging uses a static flag shared by all instances.
 */
package kr.ixtevio.lib.media.libs;

import android.content.Context;
import android.util.Log;

public class LibZoneHttpd {
	private static final String TAG = "MEDIALIB/LibZoneHttpd";
	private static final String DFR_HOST = "http://drm-log.example/dframework/dfrlog/insert.do";
	private static final String DFR_COMP_ID = "ExampleCorp";
	private static final String DFR_PROJECT_ID = "ZONEDRM";
	private static final String DFR_Agent = "ZoneHTTPd";
	
	public static boolean LOAD_ZONEHTTPD_SO = false;
	
	public static final int STATUS_NONE   = 0;
	public static final int STATUS_CREATE = 1;
	public static final int STATUS_READY  = 2;
	public static final int STATUS_RUN    = 3;
	public static final int STATUS_CLOSE  = 4;
	
	public static boolean is_debug = false;
	
	/**
	 * Must run after the library is loaded; it reuses the certificate class's auth version so that
	 * both libraries send the same value.
	 */
	private void init(Context context) {
		String saveFolder = context.getFilesDir().toString();
		if (is_debug)
			Log.v(TAG, "saveFolder:: " + saveFolder);
		
		nativeSetSaveFolder(saveFolder);
		nativeSetDfrHost(DFR_HOST);
		nativeSetDfrCompId(DFR_COMP_ID);
		nativeSetDfrProjectId(DFR_PROJECT_ID);
		nativeSetDfrAgent(DFR_Agent);
		nativeSetAuthVersion(LibCertificate.AUTH_VERSION);
	}
	
	/**
	 * init sits inside the load branch, so only the construction that loads the library configures
	 * it, and later instances skip configuration. A load failure ends the process with status 1.
	 */
	public LibZoneHttpd(Context context) {
		
		if (!LOAD_ZONEHTTPD_SO) {
			try {
				System.loadLibrary("zonehttpd");
				if (is_debug) {
					Log.v(TAG, "load zonehttpd library: OK");
				}
				LOAD_ZONEHTTPD_SO = true;
			} catch(UnsatisfiedLinkError ule) {
				if (is_debug) {
					Log.e(TAG, "Can't load zonehttpd library: " + ule);
				}
				System.exit(1);
			} catch(SecurityException se) {
				if (is_debug) {
					Log.e(TAG, "Encountered a security issue when loading zonehttpd library: " + se);
				}
				System.exit(1);
			} catch(Exception e) {
				Log.e(TAG, "issue when loading zonehttpd library: " + e);
				System.exit(1);
			}

			init(context);
		}
	}
	
	/**
	 * Returns the native start result unchanged; 0 means the server started, and any other value
	 * is a failure code.
	 */
	public int start() { //return 0: OK
		int res;
		
		if (is_debug) {
			Log.v(TAG, "** starting Httpd.");
		}
		
		res = nativeStart();
		
		if (res != 0) {
			if (is_debug) {
				Log.e(TAG, "** failed Httpd. res=" + res);
			}
		} else {
			if (is_debug) {
				Log.v(TAG, "** started Httpd ... OK");
			}
			res = 0;
		}
		
		return res;
	}
	
	/**
	 * Returns at once while shutdown finishes on its own thread; a caller that must wait for it
	 * has to keep the thread and join it, as ZoneHttpd does between destroy and create.
	 */
	public void stop() {
		new StoppingThread().start();
	}
	
	public int getPort() {
		return nativeGetPort();
	}
		
	public void setDebug(boolean is) {
		if (is)
			nativeSetDebug(1);
		else
			nativeSetDebug(0);
		
		LibZoneHttpd.is_debug = is;
	}
	
	
	private native int     nativeStart();
	private native int     nativeStop();
	private native int     nativeGetPort();
	private native int     nativeGetStatus();
	private native int     nativeIsReady();
	private native int     nativeSetSaveFolder(String folder);
	
	public native void     nativeSetCertificatePrefixHost(String prefixHost);
	public native void     nativeSetCertApplication(String value);
	public native void     nativeSetCertEtcInfo(String value);
	public native void     nativeSetCertDownloadFilename(String value);
	public native void     nativeSetCertUserKey(String value);
	public native void     nativeSetCertUserId(String value);
	public native void     nativeSetCertUserPw(String value);
	public native void     nativeSetClientId(String value);
	public native void     nativeSetFilename(String filename);
	public native void     nativeSetHostHeader(String hostHeader);
	
	private native void nativeSetDfrHost(String host);
	private native void nativeSetDfrCompId(String compId);
	private native void nativeSetDfrProjectId(String projectId);
	private native void nativeSetDfrAgent(String agent);
	private native void nativeSetDebug(int debug);
	
	private native void nativeSetAuthVersion(String authVersion);
	

	/**
	 * Calls nativeStop on the enclosing instance, so each thread stops the server object it was
	 * created from.
	 */
	protected class StoppingThread extends Thread {
		@Override
		public void run() {
			nativeStop();
			if (is_debug) {
				Log.e(TAG, "** Stopped Httpd.");
			}
		}
	}
}
