/*
 * Int codes for the download code in four groups: STATUS_ values 2001 to 2007; RET_ values 0, 2007
 * and -101 to -103; NET_STEP_ values 1001 and 1003 to 1005; and NET_ERR_ values -1001 to -1005.
 * Two string constants follow them.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

public interface DownloadInterface {
	
	public static final int STATUS_START = 2001;
	public static final int STATUS_CERT = 2002;
	public static final int STATUS_NEEDLESS_CERT = 2003;
	public static final int STATUS_SIZE = 2004;
	public static final int STATUS_OK = 2005;
	public static final int STATUS_FAIL = 2006;
    public static final int STATUS_USER_CANCEL = 2007;

	public static final int RET_OK = 0;
	/**
	 * Shares the value 2007 with STATUS_USER_CANCEL, so a bare number cannot tell the two apart.
	 */
	public static final int RET_NEEDLESS_DRM = 2007;
	public static final int RET_SITE_ID_INVALID = -101;
	public static final int RET_CERT_FAIL = -102;
	public static final int RET_CONTENT_URL_FAIL = -103;
	
	public static final int NET_STEP_CERT = 1001;
	public static final int NET_STEP_CONTENT = 1003;
	public static final int NET_STEP_DATABASE = 1004;
	public static final int NET_STEP_VALIDATE = 1005;
	
	public static final int NET_ERR_MALFORMEDURL = -1001;
	public static final int NET_ERR_OPEN_CONNECTION = -1002;
	public static final int NET_ERR_RESPONSE_CODE = -1003;
	public static final int NET_ERR_CONNECTION = -1004;
	public static final int NET_ERR_IO = -1005;

    public static final String DRM_AUTH_VERSION = "1";
    public static final String VIRTUAL_URL = "http://api.drm-service.example/service/certificate_dn/";

}
