/*
 * Groups string constants for query parameter names, the literal "true" and three request codes,
 * so implementing or referencing classes share one spelling of each.
 */
package kr.ixtevio.lib.zoneplayer.network;

public interface NetworkDefine {

    /**
     * The text "true", for comparing string values, not a boolean.
     */
    public static final String TRUE = "true";
    
    public static final String REQUEST_SITE_ID = "SiteID";
    public static final String REQUEST_USER_ID = "UserID";
    public static final String REQUEST_APP_TYPE = "AppType";
    public static final String REQUEST_USER_KEY = "UserKey";
    public static final String REQUEST_PLAY_CUR_TIME = "PlayCurTime";
    public static final String REQUEST_PLAY_CUR_TIME_OLD = "StartTime";
    public static final String REQUEST_STUDY_TIME = "StudyTime";
    public static final String REQUEST_BOOKMARK = "BookmarkList";
    
    public static final String REQUEST_DOWNLOAD_ID = "DID";
    public static final String REQUEST_PLAY_ID = "PID";
    public static final String REQUEST_ETC_INFO = "EtcInfo";
    public static final String REQUEST_LMSCODE = "LMSREQCODE";
    
    /**
     * Plain code values; nothing here ties them to a parameter name.
     */
    public static final String LMSREQUEST_FIRST = "FIRST";
    public static final String LMSREQUEST_PLAY = "PLAY";
    public static final String LMSREQUEST_FINAL = "FINAL";
}
