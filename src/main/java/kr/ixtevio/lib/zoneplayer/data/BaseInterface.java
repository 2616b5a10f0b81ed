/*
 * Constants shared by the classes that implement this interface: dialog ids numbered 1 to 21, two
 * limits, result codes, a notification id and two broadcast action strings. Classes implement the
 * interface so they can use these names unqualified, as BookMarkData does with MAX_LIST_BOOKMARK
 * and CancelNotificationReceiver does with NOTIFICATION_ID.
 */
package kr.ixtevio.lib.zoneplayer.data;

public interface BaseInterface {

    /**
     * The dialog ids run from 1 through 21 with no gaps and no repeats, so a new id needs a value
     * outside that range to stay unique.
     */
    public static final int DIALOG_NETWORK_WARNING = 1;
    public static final int DIALOG_FINISH_YESNO = 2;
    public static final int DIALOG_END_REACHED = 3;
    public static final int DIALOG_ERROR_FINISH = 4;
    public static final int DIALOG_CONTINUE_YESNO = 5;
    public static final int DIALOG_BOOKMARK_LIST = 6;
    public static final int DIALOG_NETWORK_CHANGE = 7;
    public static final int DIALOG_UPDATE_YESNO = 8;
    public static final int DIALOG_MEDIA_ERROR = 9;
    public static final int DIALOG_DATA_INFO_ERROR = 10;
    public static final int DIALOG_NETWORK_FAIL = 11;
    public static final int DIALOG_MIRACAST_DETECT = 12;
    public static final int DIALOG_DOWNLOAD_CANCEL_ALL = 13;
    public static final int DIALOG_DOWNLOAD_CANCEL_ITEM = 14;
    public static final int DIALOG_DOWNLOAD_REMOVE_ALL = 15;
    public static final int DIALOG_DOWNLOAD_REMOVE_ITEM = 16;
    public static final int DIALOG_DOWNLOAD_COMPLETE = 17;
    public static final int DIALOG_DOWNLOAD_CANCEL = 18;
    public static final int DIALOG_NO_DOWNLOAD_CONTENTS = 19;
    public static final int DIALOG_INVALID_CERT_TERM = 20;
    public static final int DIALOG_ROOTING_DETECT = 21;

    /**
     * 60 * 60 evaluates to 3600.
     */
    public static final int MAX_HOUR = 60 * 60;
    /**
     * BookMarkData uses this only as the initial capacity of its list, so it does not cap how many
     * bookmarks add() accepts.
     */
    public static final int MAX_LIST_BOOKMARK = 5;


    /**
     * Success and failure are Strings here, unlike the int RESULT_CODE_ pair below, so they must
     * be compared with equals and not ==.
     */
    public static final String RESULT_SUCCESS = "1";           //성공
    public static final String RESULT_FAIL = "2";              //실패

    public static final int RESULT_CODE_OK = 0;
    public static final int RESULT_CODE_UNKNOWN_ERROR = -9999;

    /**
     * CancelNotificationReceiver cancels the notification posted under this id.
     */
    public static final int NOTIFICATION_ID = 1024;

    public static final String ACTION_RELEASE_NOTIFICATION = "intent.action.kr.ixtevio.lib.zoneplayer.ReleaseNotificationReceiver";
    public static final String ACTION_VIEW_DOWNLOAD_PROGRESS = "intent.action.kr.ixtevio.lib.zoneplayer.DownloadProgress";
}
