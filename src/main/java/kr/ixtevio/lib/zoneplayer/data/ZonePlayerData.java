/*
 * Mutable holder of play settings, with every value kept in a public String field and the
 * bookmarks also kept as a list. Nothing here validates or converts a field, and only
 * arrayListBookmark is given a value at construction.
 */
package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;

public class ZonePlayerData {

    public String siteId;
    public String userId;
    public String pId;
    public String reqVersion;
    public String appType;

    // lms
    public String lmsUrl;
    public String lmsReqTime;

    // auth
    public String authUrl;
    public String authReqTime;

    public String playCurTime;
    public String studyTime;
    public String progressTime;

    public String vodUrl;
    public String vodTitle;
    public String bookMarkList;
    public String isContinueMsg;
    public String lang;
    public String is3GAllowed;
    public String isSpeederNotAllowed;

    public ArrayList<String> arrayListBookmark;

    public ZonePlayerData()
    {
        arrayListBookmark = new ArrayList<String>();
    }



}
