// Stand-in for the native libzcertificate under Robolectric: a licence server client that is always refused.
package kr.ixtevio.lib.media.shadows;

import kr.ixtevio.lib.media.libs.LibCertificate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Implements LibCertificate's native licence calls. No licence is ever granted here, so
 * getCertificate ends with a refusal code and no licence is ever stored for getLocalCertificate
 * to find.
 */
@Implements(value = LibCertificate.class, isInAndroidSdk = false)
public class ShadowLibCertificate {
	// LibCertificate's codes: 0 OK, 30 certificate refused, 2007 no certificate
	private static final int OK = 0;
	private static final int ERROR_C = 30;
	private static final int ERROR_NON_CERT = 2007;

	private int errno = OK;

	@Implementation
	protected int nativeGetCertificate() {
		errno = ERROR_C;
		return -1;
	}

	@Implementation
	protected int nativeGetLocalCertificate(String downloadedFilename) {
		errno = ERROR_NON_CERT;
		return ERROR_NON_CERT;
	}

	@Implementation
	protected int nativeGetErrno() {
		return errno;
	}
}
