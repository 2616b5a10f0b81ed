/*
 * Wraps a native certificate library that is loaded once per process. The constructor loads it and
 * pushes fixed logging, storage, version and host settings, while the setters only store request
 * values in fields until getCertificate sends them to native code and asks for a certificate.
 * getLocalCertificate reads a downloaded certificate file through a separate native load, copy and
 * release sequence. The native side keeps the last error, which getCertificate and getErrno both
 * report. Debug logging uses a static flag, so setDebug on one instance changes logging for all of
 * them.
 */
package kr.ixtevio.lib.media.libs;

import android.content.Context;
import android.util.Log;

public class LibCertificate {
	private static final String TAG = "MEDIALIB/LibCertificate";
	private static final String HOST_URI    = "http://drm-api.example:80/service/certificate/%s";
	public static final String AUTH_VERSION = "1";
	private static final String DFR_HOST = "http://drm-log.example/dframework/dfrlog/insert.do";
	private static final String DFR_COMP_ID = "ExampleCorp";
	private static final String DFR_PROJECT_ID = "ZONEDRM";
	private static final String DFR_Agent = "LibCertificate/Android";
	
	/**
	 * OK is the native success result and also the success value getCertificate returns;
	 * ERROR_NON_CERT only selects a log message.
	 */
	static final int OK         = 0;
	static final int ERROR_C    = 30;
	static final int ERROR_NON_CERT = 2007;
	
	public static boolean is_debug = false;

	/**
	 * Process-wide flag that stops the library from being loaded twice; it is set only after a
	 * successful load.
	 */
	public static boolean LOAD_CERTIFICATE_SO = false;

	private String application;
	private int    clientId;
	private String userId;
	private String userPw;
	private String userKey;
	private String etcinfo;
	private String filename;
	private String downloadFilename;
	
	public void setClientId(int clientId) {
		this.clientId = clientId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserPw(String userPw) {
		this.userPw = userPw;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public void setEtcinfo(String etcinfo) {
		this.etcinfo = etcinfo;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setDownloadFilename(String downloadFilename) {
		this.downloadFilename = downloadFilename;
	}

	/**
	 * Sends each request value that was set to native code, skipping null strings and a clientId
	 * of zero or below, and passing clientId as its decimal string. Returns 0 on success and the
	 * native errno otherwise; the no-certificate case differs only in its log line, so a failed
	 * call with errno 2007 returns 2007.
	 */
	public int getCertificate() {
		if (clientId > 0) {
			nativeSetClientId("" + clientId);
		}
		
		if (userId != null) {
			nativeSetUserId(userId);
		}
		
		if (userPw != null) {
			nativeSetUserPw(userPw);
		}
		
		if (userKey != null) {
			nativeSetUserKey(userKey);
		}
		
		if (etcinfo != null) {
			nativeSetEtcinfo(etcinfo);
		}
		
		if (application != null) {
			nativeSetApplication(application);
		}
		
		if (filename != null) {
			nativeSetFilename(filename);
		}

		if (downloadFilename != null) {
			nativeSetDownloadFilename(downloadFilename);
		}
		
		
		Log.v(TAG, "get certificate ... ############################");
		
		int res;
		res = nativeGetCertificate();
		
		// The errno is read after every call, even a successful one, but it is returned only when
		// res is not OK.
		int errno = nativeGetErrno();
		if (res == OK) {
			Log.v(TAG, "get certificate: OK ############################");
		} else if (errno == ERROR_NON_CERT) {
			Log.v(TAG, "none certificate: OK ############################" + errno);
		}
		else {
			Log.v(TAG, "failed certificate: ############################ errno=" + errno);
		}
		
		return (res == OK) ? OK : errno;
	}
	
	/**
	 * The library has to be loaded before any native method runs, and a load failure ends the
	 * process with status 1, so the settings below are reached only once the library is present.
	 * They are pushed on every construction, and the save folder comes from the app's internal
	 * files directory.
	 */
	public LibCertificate(Context context) {
		if (!LOAD_CERTIFICATE_SO) {
			try {
				System.loadLibrary("zcertificate");
				if (is_debug) {
					Log.v(TAG, "load zimgcertificate library: OK");
				}
				LOAD_CERTIFICATE_SO = true;
			} catch(UnsatisfiedLinkError ule) {
				if (is_debug) {
					Log.e(TAG, "Can't load zimgcertificate library: " + ule);
				}
				System.exit(1);
			} catch(SecurityException se) {
				if (is_debug) {
					Log.e(TAG, "Encountered a security issue when loading zimgcertificate library: " + se);
				}
				System.exit(1);
			} catch(Exception e) {
				if (is_debug) {
					Log.e(TAG, "issue when loading zimgcertificate library: " + e);
				}
				System.exit(1);
			}
		}
		
		String saveFolder = context.getFilesDir().toString();
		nativeSetDfrHost(DFR_HOST);
		nativeSetDfrCompId(DFR_COMP_ID);
		nativeSetDfrProjectId(DFR_PROJECT_ID);
		nativeSetDfrAgent(DFR_Agent);
		nativeSetSaveFolder(saveFolder);
		nativeSetAuthVersion(AUTH_VERSION);
		nativeSetHostURI(HOST_URI);
	}
	
	/**
	 * Returns null when the native load of the file fails. Release runs on both paths, and on
	 * success it runs only after every field has been copied out.
	 */
	public CertificateInfo getLocalCertificate(String downloadedFilename) {
		CertificateInfo ci = new CertificateInfo();
		
		if (nativeGetLocalCertificate(downloadedFilename) != OK) {
			nativeReleaseLocalCertificate();
			ci = null;
		} else {
			ci.createDate  = nativeGetCreateDate();
			ci.accessWay1  = nativeGetAccessWay1();
			ci.accessWay2  = nativeGetAccessWay2();
			ci.accessWay3  = nativeGetAccessWay3();
			ci.accessWay4  = nativeGetAccessWay4();
			ci.startDate   = nativeGetStartDate();
			ci.endDate     = nativeGetEndDate();
			ci.maxPlayCount = nativeGetMaxPlayCount();
			ci.curPlayCount = nativeGetCurPlayCount();
			
			nativeReleaseLocalCertificate();
		}
		
		return ci;
	}
	
	
	/**
	 * Sets both the native debug level (1 or 0) and the static Java flag, which also controls
	 * logging in the constructor of instances created later.
	 */
	public void setDebug(boolean is) {
		if (is)
			nativeSetDebug(1);
		else
			nativeSetDebug(0);
		
		LibCertificate.is_debug = is;
	}
	
	public int getErrno() {
		return nativeGetErrno();
	}
	
	
	private native void nativeSetDfrHost(String host);
	private native void nativeSetDfrCompId(String compId);
	private native void nativeSetDfrProjectId(String projectId);
	private native void nativeSetDfrAgent(String agent);
	
	private native void nativeSetSaveFolder(String saveFolder);
	private native void nativeSetAuthVersion(String authVersion);
	private native void nativeSetHostURI(String hostUri);
	
	private native void nativeSetClientId(String clientId);
	private native void nativeSetUserId(String userId);
	private native void nativeSetUserPw(String userPw);
	private native void nativeSetUserKey(String userKey);
	private native void nativeSetEtcinfo(String Etcinfo);
	private native void nativeSetApplication(String Application);
	private native void nativeSetFilename(String filename);
	private native void nativeSetDownloadFilename(String downloadFilename);
	private native int  nativeGetCertificate();
	
	private native int nativeGetLocalCertificate(String downloadedFilename);
	private native void nativeReleaseLocalCertificate();
	
	private native int  nativeGetCreateDate();
	private native int  nativeGetAccessWay1();
	private native int  nativeGetAccessWay2();
	private native int  nativeGetAccessWay3();
	private native int  nativeGetAccessWay4();
	private native long nativeGetStartDate();
	private native long nativeGetEndDate();
	private native int  nativeGetMaxPlayCount();
	private native int  nativeGetCurPlayCount();
	
	// other
	private native int nativeGetErrno();
	private native void nativeSetDebug(int debug);
	
	// test
	public native int nativeTest(String string, String string2);
}
