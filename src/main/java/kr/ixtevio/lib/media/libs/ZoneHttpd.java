/*
 * Holds one process-wide server instance behind static methods. create builds and starts it if
 * none exists, destroy stops it on a background thread and clears it, and the other methods
 * forward to the instance or do nothing when there is none. The stopping thread is kept so that
 * the next create can wait for the previous shutdown.
 */
package kr.ixtevio.lib.media.libs;

import android.content.Context;

public class ZoneHttpd {
	public static final String TAG = "MEDIALIB/ZONEHTTPD";
	
	private static LibZoneHttpd libZoneHttpdInstance = null;
	private static Thread stoppingThread = null;
	
	/**
	 * Returns 0 without starting anything while an instance exists; otherwise it returns the start
	 * result and keeps the instance whatever that result is.
	 */
	public static int create(Context context) { //return: OK: 0
		int res = 0;
		
		if (libZoneHttpdInstance == null) {
			// The stop that destroy() left running ends first, so it cannot shut down the new server.
			if (stoppingThread != null) {
				try {
					// An interrupt ends the wait early, and the new server is created anyway.
					stoppingThread.join();
				} catch (InterruptedException e) {
				}
				stoppingThread = null;
			}
			libZoneHttpdInstance = new LibZoneHttpd(context);
			res = libZoneHttpdInstance.start();
		}
		
		return res;
	}
	
	public static void destroy() {
		if (libZoneHttpdInstance != null) {
			// what LibZoneHttpd.stop() does, keeping the thread for create() to wait on
			stoppingThread = libZoneHttpdInstance.new StoppingThread();
			stoppingThread.start();
			libZoneHttpdInstance = null;
		}
	}
	
	public static String getURI(String path) { //return: OK: http://localhost:[port]/[path]
		if (path.indexOf("file://") == 0) {
			if (libZoneHttpdInstance == null) {
				path = null;
			} else {
				path = "http://localhost:"+libZoneHttpdInstance.getPort() + path.substring(7);
			}
		} else if (path.indexOf("http://") == 0) {
			if (libZoneHttpdInstance == null) {
				path = null;
			} else {
				path = "http://localhost:"+libZoneHttpdInstance.getPort() + "/" + path;
			}
		}
		
		return path;
	}
	
	/**
	 * Returns 0 while no server exists.
	 */
	public static int getPort() {
		return (libZoneHttpdInstance == null) ? 0 : libZoneHttpdInstance.getPort();
	}
	
	/**
	 * Like the setters below, this call sends nothing before create and is not kept for later.
	 */
	public static void setCertificatePrefixHost(String prefixHost) { 
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetCertificatePrefixHost(prefixHost);
		}
	}
	
	public static void setHostHeader(String hostHeader) {
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetHostHeader(hostHeader);
		}
	}
	
	public static void setApplication(String val) { 
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetCertApplication(val);
		}
	}
	public static void setDownloadFilename(String val) {
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetCertDownloadFilename(val);
		}
	}
	
	public static void setEtcinfo(String val) { 
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetCertEtcInfo(val);
		}
	}
	
	public static void setUserKey(String val) {
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetCertUserKey(val);
		}
	}
	
	public static void setUserId(String val) {
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetCertUserId(val);
		}
	}
	
	public static void setUserPw(String val) {
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetCertUserPw(val);
		}
	}
	
	public static void setClientId(String val) {
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetClientId(val);
		}
	}
	
	public static void setFilename(String val) { 
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.nativeSetFilename(val);
		}
	}
	
	public static void setDebug(boolean is) { 
		if (libZoneHttpdInstance != null) {
			libZoneHttpdInstance.setDebug(is);
		}
	}
}
