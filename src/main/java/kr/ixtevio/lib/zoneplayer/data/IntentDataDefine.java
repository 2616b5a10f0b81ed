package kr.ixtevio.lib.zoneplayer.data;

/**
 * Intent extra keys for play and download requests, plus error codes for parsing them.
 */
public interface IntentDataDefine {


    // 재생 정보 및 다운로드 정보 공통
    public static final String SITE_ID = "siteid";
    public static final String SITE_NAME = "sitename";
    public static final String USER_ID = "userid";
    /**
     * "pid" appears only in arrKeyPlaySet, and IDS appears only in arrKeyDownloadSet.
     */
    public static final String PLAY_ID = "pid";
    public static final String REQ_VERSION = "reqversion";
    public static final String INFO_URL = "infourl";
    public static final String IDS = "ids";

    // lms
    public static final String LMS_URL = "lmsurl";
    public static final String LMS_REQ_TIME = "lmsreqtime";

    // auth
    public static final String AUTH_URL = "authurl";
    public static final String AUTH_REQ_TIME = "authreqtime";

    // 재생 정보 URL에서 받는 정보
    public static final String VOD_URL = "vodurl";
    public static final String VOD_TITLE = "vodtitle";

    // 북마크 정보
    public static final String PLAY_CUR_TIME = "playcurtime";
    public static final String BOOKMARK_LIST = "bookmarklist";

    // 플레이어 기타 설정
    public static final String LANG = "lang";
    public static final String IS_CONTINUE_MSG = "iscontinuemsg";

    // 3G 설정
    public static final String IS_3G_ALLOWED = "is3gallowed";

    // Speeder 설정
    public static final String IS_SPEEDER_NOT_ALLOWED = "isspeedernotallowed";

    public static final String USER_KEY = "userkey";
    public static final String DRM_AUTH_ID = "drmauthid";
    public static final String DRM_AUTH_URL = "drmauthurl";

    public static final String STUDY_TIME = "studytime";
    public static final String PROGRESS_TIME = "progresstime";

    public static final String START_TIME = "starttime";

    // COURSE 정보
    public static final String COURSE_INFO = "courseinfo";
    /**
     * From here on the keys are camelCase. Intent extra keys are case-sensitive, so "courseId" and
     * "courseid" are different keys.
     */
    public static final String COURSE_INFO_URL = "courseUrl";
    public static final String COURSE_ID = "courseId";
    public static final String COURSE_NAME = "courseName";
    public static final String TEACHER_NAME = "teacherName";

    // LECTURE 정보
    public static final String LECTURE_ID = "lectureId";
    public static final String LECTURE_NAME = "lectureName";

    // 확장 정보
    public static final String EXT_INFO = "extInfo";

    public static final String DOWNLOAD_CALLBACK_URL = "downUrl";

    // 자막 URL
    public static final String SUBTITLES_URL = "ccUrl";

    // 콘텐츠 정보
    public static final String CONTENTS = "contents";

    public static final String APP_TYPE = "apptype";

    public static final String FILE_SIZE = "filesize";

    public static final String IS_CERT = "iscert";

    public static final String FILE_TITLE = "filetitle";

    public static final String TOTAL_LENGTH = "totallength";

    public static final String FILE_INFO = "fileinfo";

    public static final String FILE_NAME = "filename";

    public static final String TRUE_CODE = "1";

    /**
     * Entries are string literals, not the constants above, so renaming a constant's value does
     * not change this set. Keep the two in step by hand.
     */
    public static final String[] arrKeyPlaySet = {
            "siteid"
            , "userid"
            , "pid"
            , "apptype"
            , "reqversion"
            , "infourl"
            , "lmsurl"
            , "lmsreqtime"
            , "authurl"
            , "authreqtime"

            , "vodurl"
            , "vodtitle"

            , "playcurtime"
            , "studytime"
            , "progresstime"
            , "bookmarklist"

            , "is3gallowed"
            , "iscontinuemsg"
            , "lang"
            , "isspeedernotallowed"

            , "starttime"
    };
    ;

    /**
     * Literals and constants are mixed. Only the COURSE_, LECTURE_ and EXT_INFO entries follow
     * edits to their constants.
     */
    public static final String[] arrKeyDownloadSet = {
            "siteid"
            , "userid"
            , "reqversion"
            , "infourl"

            , "ids"

            , "filename"
            , "sitename"
            , "filesize"
            , "iscert"

            , "filetitle"
            , "totallength"

            , "fileinfo"

            , "userkey"

            , "lmsurl"
            , "lmsreqtime"
            , "authurl"
            , "authreqtime"

            , "playcurtime"
            , "studytime"
            , "progresstime"
            , "bookmarklist"

            , "downUrl"
            , "ccUrl"

            , COURSE_ID
            , COURSE_NAME
            , COURSE_INFO_URL
            , COURSE_INFO
            , TEACHER_NAME
            , LECTURE_ID
            , LECTURE_NAME

            , EXT_INFO
    };

    //----------------------------------------------------------------
    // Error Code
    //----------------------------------------------------------------
    public static final int ERROR_INVALID_INTENT = -1002;       // Intent 만들기 실패
    /**
     * These codes run from -1001 to -1013. -1001 to -1005 are also used by NET_ERR_* in
     * DownloadInterface, so a bare number cannot tell the two sets apart.
     */
    public static final int ERROR_NO_INTENT = -1001;            // Intent 없음
    public static final int ERROR_NO_INFOURL_DATA = -1003;      // info에서 데이터를 받길 실패했습니다. 관리자에게 문의바랍니다.
    public static final int ERROR_INVALID_INFORURL_DATA = -1004;    // 프로그램에 대한 정보를 잘못 받아 왔습니다. 관리자에게 문의바랍니다.
    public static final int ERROR_NO_SITE_ID = -1005;           // 프로그램 정보를 잘못 받아 왔습니다. 관리자에게 문의바랍니다.(siteId)
    public static final int ERROR_NO_USER_ID = -1006;           // 재생 정보를 다시 확인해주시기 바랍니다.(userId)
    public static final int ERROR_NO_PLAY_ID = -1007;           // 재생 정보를 다시 확인해주시기 바랍니다.(playId)
    public static final int ERROR_NO_VOD_URL = -1008;           // 프로그램 정보를 잘못 받아 왔습니다. 관리자에게 문의바랍니다.(vodUrl)
    public static final int ERROR_NO_DATA = -1009;              // info에서 데이터를 읽지 못했습니다.  관리자에게 문의바랍니다.
    public static final int ERROR_INFOURL_CONNECTION = -1013;   // info url 주소 연결에 실패했습니다. 관리자에게 문의하세요.
    public static final int ERROR_NO_FILE_NAME = -1010;         // 파일 이름을 설정할 수 없습니다. 관리자에게 문의하세요.
    public static final int ERROR_NO_SITE_NAME = -1011;         // 파일 이름을 설정할 수 없습니다. (site name)관리자에게 문의하세요.
    public static final int ERROR_NO_FILE_TITLE = -1012;        // 파일명을 설정할 수 없습니다. (설정되지 않음) 관리자에게 문의하세요.
}
