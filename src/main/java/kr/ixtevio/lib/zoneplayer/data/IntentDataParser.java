/*
 * Turns a VIEW intent's data URI into player or download records. It either calls a remote info
 * URL named in the query or reads the fields straight from the query string. Each single-record
 * parse method tries the info-URL path first. It falls back to the query-string path only when
 * that path returned null without reporting a failure, and then splits the bookmark string into a
 * list. All field lookups go through paramKeyMap, which maps lowercase field names to the exact
 * spelling seen in the current URI or JSON, so matching ignores case. The list path instead
 * decodes a Base64 JSON query, optionally fetches items from the info URL, and builds one record
 * per valid item.
 */
package kr.ixtevio.lib.zoneplayer.data;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.network.NetworkDefine;
import kr.ixtevio.lib.zoneplayer.network.NetworkManager;
import kr.ixtevio.lib.zoneplayer.util.FWCompatUtil;
import kr.ixtevio.lib.zoneplayer.util.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error codes, key sets and other constants used unqualified in this class come from the two
 * implemented interfaces.
 */
public class IntentDataParser implements IntentDataDefine, NetworkDefine
{
    // request param key (lower case key -> key used by server)
    private HashMap<String, String> paramKeyMap;

    /**
     * Chooses between the download and the play key sets in initParamKey, so it must be assigned
     * before that method runs.
     */
    private boolean isDownloadIntent = false;
    /**
     * Only the info-URL parse paths check this for null and for the VIEW action. The other paths
     * assume a non-null intent.
     */
    private Intent intent;
    /**
     * May be null. Without a listener, failures just return null and isParseFinish stays false, so
     * the public methods always try the query-string fallback.
     */
    private IntentDataParserListener listener;
    /**
     * Set to true whenever a failure has been reported to the listener. The public methods then
     * skip the fallback path, so the listener receives a single failure per parse.
     */
    private boolean isParseFinish;

    /**
     * IntentData 파싱 핸들러 생성자
     *
     * @param _intent
     */
    public IntentDataParser(Intent _intent)
    {
        // Leaves isDownloadIntent at false, so this constructor and the listener-only one always
        // load the play key set.
        intent = _intent;
        // Builds the key map from the play key set. It must run before any parse method, because
        // every lookup reads paramKeyMap.
        initParamKey();
    }

    /**
     * IntentData 파싱 핸들러 생성자 (파싱 예외 처리 핸들러 포함)
     *
     * @param _intent
     * @param _listener IntentData파싱 예외시 처리 핸들러
     */
    public IntentDataParser(Intent _intent, IntentDataParserListener _listener)
    {
        // Delegates first so the key map exists before the listener is attached. The listener is
        // not used during construction.
        this(_intent);
        listener = _listener;
    }

    /**
     * IntentData 파싱 핸들러 생성자 (VOD 재생, 다운로드 구분 값 설정)
     *
     * @param _intent
     * @param _isDownloadIntent VOD 재생시 false, 다운로드시 true
     */
    public IntentDataParser(Intent _intent, boolean _isDownloadIntent)
    {
        // Assigned before initParamKey on purpose, because that method reads the flag to pick the
        // download or play key set.
        isDownloadIntent = _isDownloadIntent;
        intent = _intent;
        initParamKey();
    }

    /**
     * IntentData 파싱 핸들러 생성자 (IntentData 파싱 예외 처리 핸들러 포함, VOD 재생, 다운로드 구분 값 설정)
     *
     * @param _intent
     * @param _listener         IntentData파싱 예외시 처리 핸들러
     * @param _isDownloadIntent VOD 재생시 false, 다운로드시 true
     */
    public IntentDataParser(Intent _intent, IntentDataParserListener _listener, boolean _isDownloadIntent)
    {
        // Delegates to the two-argument constructor so the flag and key map are set up in the
        // right order, then adds the listener.
        this(_intent, _isDownloadIntent);
        listener = _listener;
    }

    public boolean parseLocalVodUrl()
    {
        Uri uri = intent.getData();
        // Refreshes the key spellings from this URI so that "VodUrl" or "VODURL" both match the
        // lowercase vodurl entry.
        setParamKeyQueryString(FWCompatUtil.getQueryParameterNames(uri));

        String vodUrl = uri.getQueryParameter(paramKeyMap.get("vodurl"));

        if (StringUtils.isNotBlank(vodUrl))
            return StringUtils.startsWith(vodUrl, "http://localhost");
        else
            return false;
    }

    /**
     * intent data 파싱하여 playerData 생성
     *
     * @return playerData
     */
    public ZonePlayerData parseZonePlayerData()
    {
        // A null result here means either that a failure was reported, which sets isParseFinish,
        // or that the URI has no infourl parameter, which reports nothing.
        ZonePlayerData ret = this.parsePlayDataByInfoUrl();

        // The fallback runs only when the info-URL path gave up without a report. A report has
        // already set isParseFinish and so blocks a second, conflicting report from the
        // query-string path.
        if (ret == null && !isParseFinish)
        {
            ret = this.parsePlayDataByQueryString();
        }

        if (ret != null)
        {
            // Always gives a non-null list, even when no bookmark string was found, because
            // parseBookmarkList returns an empty list for null.
            ret.arrayListBookmark = parseBookmarkList(ret.bookMarkList);
        }

        return ret;
    }

    /**
     * intent data 파싱하여 ZoneDownloadData 생성
     *
     * @return ZoneDownloadData
     */
    public ZoneDownloadData parseZoneDownloadData()
    {
        // This mirrors parseZonePlayerData for downloads, with the same rule that a reported
        // failure blocks the query-string fallback.
        ZoneDownloadData ret = parseDownloadDataByInfoUrl();

        if (ret == null && !isParseFinish)
        {
            ret = this.parseDownloadDataByQueryString();
        }

        if (ret != null)
        {
            ret.arrayListBookmark = parseBookmarkList(ret.bookMarkList);
        }

        return ret;
    }

    /**
     * intent data 파싱하여 ZoneDownloadData 배열 생성
     *
     * @return ZoneDownloadData 배열
     */
    public ArrayList<ZoneDownloadData> parseZoneDownloadDataList()
    {
        // The result is null when the query is missing, is not valid Base64 or lacks siteid or
        // userid. It is empty when no contents array was found.
        ArrayList<ZoneDownloadData> ret = parseZoneDownloadDataByJson();

        if (ret != null && ret.size() > 0)
        {
            // Each record's comma-separated bookmark string is expanded in place. Records are not
            // removed or reordered.
            for (ZoneDownloadData zoneDownloadData : ret)
            {
                zoneDownloadData.arrayListBookmark = parseBookmarkList(zoneDownloadData.bookMarkList);
            }
        }

        return ret;
    }

    // 재생용 데이터 파싱, info url
    private ZonePlayerData parsePlayDataByInfoUrl()
    {
        ZonePlayerData ret = null;

        // Only a VIEW intent carrying a data URI is accepted. Anything else is an invalid intent,
        // reported once, and the fallback is then skipped.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
        {
            ret = new ZonePlayerData();
        }
        else
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_INVALID_INTENT);
            }

            return null;
        }

        Uri uri = intent.getData();

        // 기본키 처리
        setParamKeyQueryString(FWCompatUtil.getQueryParameterNames(uri));

        String infoUrl = uri.getQueryParameter(paramKeyMap.get("infourl"));

        // A missing infourl is not an error: it returns null without setting isParseFinish, so the
        // caller falls back to reading the query string directly.
        if (StringUtils.isBlank(infoUrl))
        {
            Logger.d("InfoUrl is null");

            return null;
        }

        // siteid and userid are required from the query because the info URL request is built from
        // them. pid is read but not checked here.
        ret.siteId = uri.getQueryParameter(paramKeyMap.get("siteid"));

        if (StringUtils.isBlank(ret.siteId))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_SITE_ID);
            }

            return null;
        }
        else
        {
            ret.userId = uri.getQueryParameter(paramKeyMap.get("userid"));
        }

        if (StringUtils.isBlank(ret.userId))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_USER_ID);
            }

            return null;
        }
        else
        {
            ret.pId = uri.getQueryParameter(paramKeyMap.get("pid"));
        }

        String requestUrl;

        // Builds infoUrl plus SiteID, UserID, PID and AppType parameters. The builder returns null
        // if any of the four inputs is blank.
        requestUrl = getRequestInfoUrlPlay(infoUrl, ret.siteId, ret.userId, ret.pId);

        // A blank response counts as no data and is reported as ERROR_NO_INFOURL_DATA, which is
        // distinct from a malformed body.
        String responseString = requestInfoUrl(requestUrl);

        if (StringUtils.isBlank(responseString))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_INFOURL_DATA);
            }

            Logger.d("InfoURL Response is null");

            return null;
        }

        JSONObject jsonObj;

        try
        {
            // The body must be one JSON object. A JSON array or plain text fails here and is
            // reported as ERROR_INVALID_INFORURL_DATA.
            jsonObj = new JSONObject(responseString);
        }
        catch (JSONException e)
        {
            Logger.exception(e.getMessage());

            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_INVALID_INFORURL_DATA);
            }

            Logger.d("InfoUrl.JSONObject is null");

            return null;
        }

        //파싱 요소 키 값 대입
        Iterator<String> it = jsonObj.keys();
        // Re-keys paramKeyMap to the JSON spellings, so the has and getString calls below match
        // JSON keys in any case. The query values read above are no longer used for lookup after
        // this.
        setParamKeyInfoUrl(it);

        try
        {
            // site id
            if (jsonObj.has(paramKeyMap.get("siteid")))
            {
                // Values from the response override the siteid, userid and pid taken from the
                // query, but only when the response carries them.
                ret.siteId = jsonObj.getString(paramKeyMap.get("siteid"));
            }

            // user id
            if (jsonObj.has(paramKeyMap.get("userid")))
            {
                ret.userId = jsonObj.getString(paramKeyMap.get("userid"));
            }

            // pid
            if (jsonObj.has(paramKeyMap.get("pid")))
            {
                ret.pId = jsonObj.getString(paramKeyMap.get("pid"));
            }

            // vod url, 재생URL은 재생을 위한 핵심 요소로 없을 시 에러
            if (jsonObj.has(paramKeyMap.get("vodurl")))
            {
                // vodurl is the one required response field. Its absence fails the whole parse
                // even though the other fields would be valid.
                ret.vodUrl = jsonObj.getString(paramKeyMap.get("vodurl"));
            }
            else
            {
                if (listener != null)
                {
                    isParseFinish = true;
                    listener.onParseFail(ERROR_NO_VOD_URL);
                }

                return null;
            }

            // app type
            if (jsonObj.has(paramKeyMap.get("apptype")))
            {
                ret.appType = jsonObj.getString(paramKeyMap.get("apptype"));
            }

            // request version
            if (jsonObj.has(paramKeyMap.get("reqversion")))
            {
                ret.reqVersion = jsonObj.getString(paramKeyMap.get("reqversion"));
            }

            // lms url
            if (jsonObj.has(paramKeyMap.get("lmsurl")))
            {
                ret.lmsUrl = jsonObj.getString(paramKeyMap.get("lmsurl"));
            }

            // lms request time
            if (jsonObj.has(paramKeyMap.get("lmsreqtime")))
            {
                ret.lmsReqTime = jsonObj.getString(paramKeyMap.get("lmsreqtime"));
            }

            // auth url
            if (jsonObj.has(paramKeyMap.get("authurl")))
            {
                ret.authUrl = jsonObj.getString(paramKeyMap.get("authurl"));
            }

            // auth request time
            if (jsonObj.has(paramKeyMap.get("authreqtime")))
            {
                ret.authReqTime = jsonObj.getString(paramKeyMap.get("authreqtime"));
            }

            // vod title
            if (jsonObj.has(paramKeyMap.get("vodtitle")))
            {
                ret.vodTitle = jsonObj.getString(paramKeyMap.get("vodtitle"));
            }

            // start time
            if (jsonObj.has("starttime"))
            {
                // The literal lowercase key "starttime" is matched exactly, not through
                // paramKeyMap. A "StartTime" key is therefore ignored here.
                ret.playCurTime = jsonObj.getString("starttime");
            }

            // play cur time
            if (jsonObj.has(paramKeyMap.get("playcurtime")))
            {
                // Runs after starttime so that a playcurtime value wins when both are present.
                // This matches the query-string path, where starttime is used only when
                // playcurtime is blank.
                ret.playCurTime = jsonObj.getString(paramKeyMap.get("playcurtime"));
            }

            // study time
            if (jsonObj.has(paramKeyMap.get("studytime")))
            {
                ret.studyTime = jsonObj.getString(paramKeyMap.get("studytime"));
            }

            // progress time
            if (jsonObj.has(paramKeyMap.get("progresstime")))
            {
                ret.progressTime = jsonObj.getString(paramKeyMap.get("progresstime"));
            }

            // bookmark list
            if (jsonObj.has(paramKeyMap.get("bookmarklist")))
            {
                ret.bookMarkList = jsonObj.getString(paramKeyMap.get("bookmarklist"));
            }

            // is 3g allowed
            if (jsonObj.has(paramKeyMap.get("is3gallowed")))
            {
                ret.is3GAllowed = jsonObj.getString(paramKeyMap.get("is3gallowed"));
            }

            // is continue message
            if (jsonObj.has(paramKeyMap.get("iscontinuemsg")))
            {
                ret.isContinueMsg = jsonObj.getString(paramKeyMap.get("iscontinuemsg"));
            }

            // lang
            if (jsonObj.has(paramKeyMap.get("lang")))
            {
                ret.lang = jsonObj.getString(paramKeyMap.get("lang"));
            }

            // speeder not allowed
            if (jsonObj.has(paramKeyMap.get("isspeedernotallowed")))
            {
                ret.isSpeederNotAllowed = jsonObj.getString(paramKeyMap.get("isspeedernotallowed"));
            }
        }
        catch (JSONException e)
        {
            // Any JSONException in the field block discards the whole record, including fields
            // already copied.
            e.printStackTrace();

            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_INVALID_INFORURL_DATA);
            }

            return null;
        }

        return ret;
    }

    // 재생용 데이터 파싱, query string
    private ZonePlayerData parsePlayDataByQueryString()
    {
        // Every field comes straight from the query string. No network call is made, so the
        // required-field checks below are stricter than on the info-URL path.
        ZonePlayerData ret = new ZonePlayerData();

        Uri uri = intent.getData();
        // A null URI returns null without notifying the listener.
        if (uri == null)
        {
            return null;
        }

        // 기본키 처리
        setParamKeyQueryString(FWCompatUtil.getQueryParameterNames(uri));

        // site id
        ret.siteId = uri.getQueryParameter(paramKeyMap.get("siteid"));

        // siteid, userid, pid and vodurl are required in this order. The first one missing is the
        // only failure reported.
        if (StringUtils.isBlank(ret.siteId))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_SITE_ID);
            }

            return null;
        }

        // user id
        ret.userId = uri.getQueryParameter(paramKeyMap.get("userid"));

        if (StringUtils.isBlank(ret.userId))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_USER_ID);
            }

            return null;
        }

        // pid
        ret.pId = uri.getQueryParameter(paramKeyMap.get("pid"));

        if (StringUtils.isBlank(ret.pId))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_PLAY_ID);
            }

            return null;
        }

        // vod url
        ret.vodUrl = uri.getQueryParameter(paramKeyMap.get("vodurl"));

        if (StringUtils.isBlank(ret.vodUrl))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_VOD_URL);
            }

            return null;
        }

        // app type
        ret.appType = uri.getQueryParameter(paramKeyMap.get("apptype"));

        // request version
        ret.reqVersion = uri.getQueryParameter(paramKeyMap.get("reqversion"));

        // lms url
        ret.lmsUrl = uri.getQueryParameter(paramKeyMap.get("lmsurl"));

        // lms request time
        ret.lmsReqTime = uri.getQueryParameter(paramKeyMap.get("lmsreqtime"));

        // auth url
        ret.authUrl = uri.getQueryParameter(paramKeyMap.get("authurl"));

        // auth request time
        ret.authReqTime = uri.getQueryParameter(paramKeyMap.get("authreqtime"));

        // vod title
        ret.vodTitle = uri.getQueryParameter(paramKeyMap.get("vodtitle"));

        // play cur time
        ret.playCurTime = uri.getQueryParameter(paramKeyMap.get("playcurtime"));

        // play cur time 없을 시 start time 사용
        if(StringUtils.isBlank(ret.playCurTime)){
            // paramKeyMap.get("starttime") finds a spelling only if starttime belongs to the play
            // key set. Otherwise this lookup has no usable key.
            ret.playCurTime = uri.getQueryParameter(paramKeyMap.get("starttime"));
        }

        // study time
        ret.studyTime = uri.getQueryParameter(paramKeyMap.get("studytime"));

        // progress time
        ret.progressTime = uri.getQueryParameter(paramKeyMap.get("progresstime"));

        // bookmark list
        ret.bookMarkList = uri.getQueryParameter(paramKeyMap.get("bookmarklist"));

        // is 3g allowed
        ret.is3GAllowed = uri.getQueryParameter(paramKeyMap.get("is3gallowed"));

        // is continue message
        ret.isContinueMsg = uri.getQueryParameter(paramKeyMap.get("iscontinuemsg"));

        // lang
        ret.lang = uri.getQueryParameter(paramKeyMap.get("lang"));

        // speeder not allowed
        ret.isSpeederNotAllowed = uri.getQueryParameter(paramKeyMap.get("isspeedernotallowed"));

        // Optional fields absent from the query stay null on the record. Bookmarks are expanded by
        // the caller.
        return ret;
    }

    // 다운로드용 데이터 파싱, info url
    private ZoneDownloadData parseDownloadDataByInfoUrl()
    {
        ZoneDownloadData ret = null;

        // This has the same VIEW-intent gate as the play path, with the same single report of
        // ERROR_INVALID_INTENT.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
        {
            ret = new ZoneDownloadData();
        }
        else
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_INVALID_INTENT);
            }

            return null;
        }

        Uri uri = intent.getData();

        // 기본키 처리
        setParamKeyQueryString(FWCompatUtil.getQueryParameterNames(uri));

        // Without infourl this returns null silently, which lets parseZoneDownloadData fall back
        // to the query-string path.
        String infoUrl = uri.getQueryParameter(paramKeyMap.get("infourl"));

        if (StringUtils.isBlank(infoUrl))
        {
            Logger.d("InfoUrl is null");

            return null;
        }

        ret.siteId = uri.getQueryParameter(paramKeyMap.get("siteid"));

        if (StringUtils.isBlank(ret.siteId))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_SITE_ID);
            }

            return null;
        }
        else
        {
            ret.userId = uri.getQueryParameter(paramKeyMap.get("userid"));
        }

        if (StringUtils.isBlank(ret.userId))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_USER_ID);
            }

            return null;
        }
        else
        {
            // userkey is taken from the query as an optional value. It is sent to the info URL,
            // and a response value replaces it later.
            ret.userKey = uri.getQueryParameter(paramKeyMap.get("userkey"));
        }

        // ids
        ret.ids = uri.getQueryParameter(paramKeyMap.get("ids"));

        String requestUrl;

        // Builds infoUrl plus SiteID, UserID, UserKey, EtcInfo, DID and AppType. The DID value
        // comes from ids.
        requestUrl = getRequestInfoUrlDownload(infoUrl, ret.siteId, ret.userId, ret.userKey, ret.etcInfo, ret.ids);

        String responseString = requestInfoUrl(requestUrl);

        if (StringUtils.isBlank(responseString))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_INFOURL_DATA);
            }

            Logger.d("InfoURL Response is null");

            return null;
        }

        JSONObject jsonObj;

        try
        {
            jsonObj = new JSONObject(responseString);
        }
        catch (JSONException e)
        {
            Logger.exception(e.getMessage());

            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_INVALID_INFORURL_DATA);
            }

            Logger.d("InfoUrl.JSONObject is null");

            return null;
        }

        //파싱 요소 키 값 대입
        Iterator<String> it = jsonObj.keys();
        // Switches paramKeyMap to the response's key spellings. From here on, lookups follow the
        // JSON, not the query.
        setParamKeyInfoUrl(it);

        try
        {
            // request version
            if (jsonObj.has(paramKeyMap.get("reqversion")))
            {
                ret.reqVersion = jsonObj.getString(paramKeyMap.get("reqversion"));
            }

            // file name
            if (jsonObj.has(paramKeyMap.get("filename")))
            {
                // filename, sitename and filetitle are required in the response. Each one missing
                // triggers its own error code and stops the parse at that point.
                ret.fileName = jsonObj.getString(paramKeyMap.get("filename"));
            }
            else
            {
                if (listener != null)
                {
                    isParseFinish = true;
                    listener.onParseFail(ERROR_NO_FILE_NAME);
                }

                return null;
            }

            // site name
            if (jsonObj.has(paramKeyMap.get("sitename")))
            {
                ret.siteName = jsonObj.getString(paramKeyMap.get("sitename"));
            }
            else
            {
                if (listener != null)
                {
                    isParseFinish = true;
                    listener.onParseFail(ERROR_NO_SITE_NAME);
                }

                return null;
            }

            // file size
            if (jsonObj.has(paramKeyMap.get("filesize")))
            {
                ret.fileSize = jsonObj.getString(paramKeyMap.get("filesize"));
            }

            // is cert
            if (jsonObj.has(paramKeyMap.get("iscert")))
            {
                try
                {
                    // Byte.parseByte accepts only whole numbers from -128 to 127. For example, "1"
                    // gives 1, while "200" or "yes" throw and set isCert to 0.
                    ret.isCert = Byte.parseByte(jsonObj.getString(paramKeyMap.get("iscert")));
                }
                catch (NumberFormatException e)
                {
                    ret.isCert = 0;
                }
            }

            // file title
            if (jsonObj.has(paramKeyMap.get("filetitle")))
            {
                ret.fileTitle = jsonObj.getString(paramKeyMap.get("filetitle"));
            }
            else
            {
                if (listener != null)
                {
                    isParseFinish = true;
                    listener.onParseFail(ERROR_NO_FILE_TITLE);
                }

                return null;
            }

            // total length
            if (jsonObj.has(paramKeyMap.get("totallength")))
            {
                ret.totalLength = jsonObj.getString(paramKeyMap.get("totallength"));
            }

            // file info
            if (jsonObj.has(paramKeyMap.get("fileinfo")))
            {
                ret.fileInfo = jsonObj.getString(paramKeyMap.get("fileinfo"));
            }

            // user key
            if (jsonObj.has(paramKeyMap.get("userkey")))
            {
                // A response userkey replaces the one read from the query, so the server has the
                // final word on this value.
                ret.userKey = jsonObj.getString(paramKeyMap.get("userkey"));
            }

            // lms url
            if (jsonObj.has(paramKeyMap.get("lmsurl")))
            {
                ret.lmsUrl = jsonObj.getString(paramKeyMap.get("lmsurl"));
            }

            // lms request time
            if (jsonObj.has(paramKeyMap.get("lmsreqtime")))
            {
                ret.lmsReqTime = jsonObj.getString(paramKeyMap.get("lmsreqtime"));
            }

            // auth url
            if (jsonObj.has(paramKeyMap.get("authurl")))
            {
                ret.authUrl = jsonObj.getString(paramKeyMap.get("authurl"));
            }

            // auth request time
            if (jsonObj.has(paramKeyMap.get("authreqtime")))
            {
                ret.authReqTime = jsonObj.getString(paramKeyMap.get("authreqtime"));
            }

            // play cur time
            if (jsonObj.has(paramKeyMap.get("playcurtime")))
            {
                ret.playCurTime = jsonObj.getString(paramKeyMap.get("playcurtime"));
            }

            // study time
            if (jsonObj.has(paramKeyMap.get("studytime")))
            {
                ret.studyTime = jsonObj.getString(paramKeyMap.get("studytime"));
            }

            // progress time
            if (jsonObj.has(paramKeyMap.get("progresstime")))
            {
                ret.progressTime = jsonObj.getString(paramKeyMap.get("progresstime"));
            }

            // bookmark list
            if (jsonObj.has(paramKeyMap.get("bookmarklist")))
            {
                ret.bookMarkList = jsonObj.getString(paramKeyMap.get("bookmarklist"));
            }
        }
        catch (JSONException e)
        {
            // A JSONException while copying fields discards the record and reports invalid info
            // URL data.
            e.printStackTrace();

            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_INVALID_INFORURL_DATA);
            }

            return null;
        }

        return ret;
    }

    // 다운로드용 데이터 파싱, query string
    private ZoneDownloadData parseDownloadDataByQueryString()
    {
        // Only siteid and userid are required here. File name, site name and title may be null on
        // the returned record, unlike the info-URL path.
        ZoneDownloadData ret = new ZoneDownloadData();

        Uri uri = intent.getData();
        if (uri == null)
        {
            return null;
        }

        // 기본키 처리
        setParamKeyQueryString(FWCompatUtil.getQueryParameterNames(uri));

        // site id
        ret.siteId = uri.getQueryParameter(paramKeyMap.get("siteid"));

        if (StringUtils.isBlank(ret.siteId))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_SITE_ID);
            }

            return null;
        }

        // user id
        ret.userId = uri.getQueryParameter(paramKeyMap.get("userid"));

        if (StringUtils.isBlank(ret.userId))
        {
            if (listener != null)
            {
                isParseFinish = true;
                listener.onParseFail(ERROR_NO_USER_ID);
            }

            return null;
        }

        // request version
        ret.reqVersion = uri.getQueryParameter(paramKeyMap.get("reqversion"));

        // file name
        ret.fileName = uri.getQueryParameter(paramKeyMap.get("filename"));

        // site name
        ret.siteName = uri.getQueryParameter(paramKeyMap.get("sitename"));

        // file size
        ret.fileSize = uri.getQueryParameter(paramKeyMap.get("filesize"));

        // is cert
        try
        {
            // A missing iscert parameter reaches Byte.parseByte as null, which throws
            // NumberFormatException. Missing and non-numeric values therefore both give 0.
            ret.isCert = Byte.parseByte(uri.getQueryParameter(paramKeyMap.get("iscert")));
        }
        catch (NumberFormatException e)
        {
            ret.isCert = 0;
        }

        // file title
        ret.fileTitle = uri.getQueryParameter(paramKeyMap.get("filetitle"));

        // total length
        ret.totalLength = uri.getQueryParameter(paramKeyMap.get("totallength"));

        // file info
        ret.fileInfo = uri.getQueryParameter(paramKeyMap.get("fileinfo"));

        // user key
        ret.userKey = uri.getQueryParameter(paramKeyMap.get("userkey"));

        // lms url
        ret.lmsUrl = uri.getQueryParameter(paramKeyMap.get("lmsurl"));

        // lms request time
        ret.lmsReqTime = uri.getQueryParameter(paramKeyMap.get("lmsreqtime"));

        // auth url
        ret.authUrl = uri.getQueryParameter(paramKeyMap.get("authurl"));

        // auth request time
        ret.authReqTime = uri.getQueryParameter(paramKeyMap.get("authreqtime"));

        // play cur time
        ret.playCurTime = uri.getQueryParameter(paramKeyMap.get("playcurtime"));

        // study time
        ret.studyTime = uri.getQueryParameter(paramKeyMap.get("studytime"));

        // progress time
        ret.progressTime = uri.getQueryParameter(paramKeyMap.get("progresstime"));

        // bookmark list
        ret.bookMarkList = uri.getQueryParameter(paramKeyMap.get("bookmarklist"));

        // No network call and no listener report happen past the two required checks, so this path
        // returns a record whenever siteid and userid exist.
        return ret;
    }

    /**
     * Decodes the whole raw query as Base64 JSON. Required top-level siteid and userid decide null
     * versus a list, and items come either from an embedded contents array or from the info URL.
     * This path never notifies the listener.
     */
    private ArrayList<ZoneDownloadData> parseZoneDownloadDataByJson()
    {
        ArrayList<ZoneDownloadData> ret = new ArrayList<>();

        Uri uri = intent.getData();
        if (uri == null)
        {
            return null;
        }

        // The entire query, not one parameter, carries the payload. A URI with no query returns
        // null.
        String base64Query = uri.getQuery();
        if (base64Query == null)
        {
            return null;
        }

        String jsonContent;
        try
        {
            // Malformed Base64 throws IllegalArgumentException and gives null. The decoded bytes
            // become a String using the platform default charset.
            jsonContent = new String(Base64.decode(base64Query, Base64.DEFAULT));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(jsonContent);
            String siteId;
            String userId;
            String reqVersion = null;
            String infoUrl = null;
            JSONArray jsonContents = null;

            if (jsonObject.has("siteid"))
            {
                // siteid and userid are copied onto every item, so missing either one rejects the
                // whole batch with null.
                siteId = jsonObject.getString("siteid");    // 필수
            }
            else
            {
                return null;
            }

            if (jsonObject.has("userid"))
            {
                userId = jsonObject.getString("userid");    // 필수
            }
            else
            {
                return null;
            }

            if (jsonObject.has("reqversion"))
            {
                reqVersion = jsonObject.getString("reqversion");    // 선택
            }

            if (jsonObject.has("infourl"))
            {
                infoUrl = jsonObject.getString("infourl");
            }

            // A non-blank infourl takes priority. The embedded contents array is used only when
            // infourl is blank or absent, and is ignored otherwise.
            if (StringUtils.isNotBlank(infoUrl))
            {
                // info url 로 contents 요청
                if (jsonObject.has("ids"))
                {
                    // Sends the ids array to the info URL and receives the contents array. A null
                    // result here leads to an empty list below.
                    jsonContents = requestInfoUrlforJSONArry(siteId, userId, infoUrl, jsonObject.getJSONArray("ids"));    // contents 배열
                }
            }
            else
            {
                // info url 이 없을 경우 전달된 contents 사용
                if (jsonObject.has("contents"))
                {
                    jsonContents = jsonObject.getJSONArray("contents");
                }
            }

            if (jsonContents == null)
            {
                // No contents yields an empty list rather than null, so callers can tell "nothing
                // to download" from "unreadable request".
                return ret;
            }

            // Items are parsed in array order. An item missing a required field is skipped, but
            // the rest are still added.
            for (int i = 0; i < jsonContents.length(); i++)
            {
                // item parsing
                ZoneDownloadData zoneDownloadData = parseJSONObject(siteId, userId, reqVersion, jsonContents.getJSONObject(i));

                // item add
                if (zoneDownloadData != null)
                {
                    ret.add(zoneDownloadData);
                }
            }
        }
        catch (JSONException e)
        {
            // A JSON error midway keeps the items already added, so the returned list may hold
            // only the valid prefix of the array.
            Logger.d("DownloadItem JSONObject Parsing Error");
        }

        return ret;
    }

    /**
     * Copies the batch-wide siteId, userId and reqVersion onto a new record, then reads the item's
     * own fields. Keys are matched exactly, not through paramKeyMap, so these names are
     * case-sensitive.
     */
    private ZoneDownloadData parseJSONObject(String siteId, String userId, String reqVersion, JSONObject json)
    {
        // A null item gives null, which the caller skips like an invalid item.
        if (json == null)
        {
            return null;
        }

        ZoneDownloadData data = new ZoneDownloadData();

        try
        {
            data.siteId = siteId;    // 필수
            data.userId = userId;    // 필수
            data.reqVersion = reqVersion;    // 선택

            // filename, sitename and filetitle are required. Without any one of them the item is
            // left out of the batch.
            if (json.has("filename"))
            {
                data.fileName = json.getString("filename");    // 필수
            }
            else
            {
                return null;
            }

            if (json.has("sitename"))
            {
                data.siteName = json.getString("sitename");    // 필수
            }
            else
            {
                return null;
            }

            if (json.has("filesize"))
            {
                data.fileSize = json.getString("filesize");    // 선택
            }

            if (json.has("iscert"))
            {
                // Unlike the single-record paths, a non-numeric value is not replaced with 0 here.
                data.isCert = Byte.parseByte(json.getString("iscert"));
            }

            if (json.has("filetitle"))
            {
                data.fileTitle = json.getString("filetitle");    // 필수
            }
            else
            {
                return null;
            }

            if (json.has("totallength"))
            {
                data.totalLength = json.getString("totallength");    // 선택
            }

            if (json.has("fileinfo"))
            {
                data.fileInfo = json.getString("fileinfo");    // 선택
            }

            if (json.has("userkey"))
            {
                data.userKey = json.getString("userkey");    // 선택
            }

            if (json.has("lmsurl"))
            {
                data.lmsUrl = json.getString("lmsurl");    // 선택
            }

            if (json.has("lmsreqtime"))
            {
                data.lmsReqTime = json.getString("lmsreqtime");    // 선택
            }

            if (json.has("authurl"))
            {
                data.authUrl = json.getString("authurl");    // 선택
            }

            if (json.has("authreqtime"))
            {
                data.authReqTime = json.getString("authreqtime");    // 선택
            }

            if (json.has("playcurtime"))
            {
                data.playCurTime = json.getString("playcurtime");    // 선택
            }

            if (json.has("studytime"))
            {
                data.studyTime = json.getString("studytime");    // 선택
            }

            if (json.has("progresstime"))
            {
                data.progressTime = json.getString("progresstime");    // 선택
            }

            if (json.has("bookmarklist"))
            {
                data.bookMarkList = json.getString("bookmarklist");    // 선택
            }

            // These camelCase keys map onto differently named fields: downUrl becomes
            // downloadCallbackUrl, ccUrl becomes subtitlesUrl and courseUrl becomes courseInfoUrl.
            if (json.has("downUrl"))
            {
                data.downloadCallbackUrl = json.getString("downUrl");    // 선택
            }

            if (json.has("ccUrl"))
            {
                data.subtitlesUrl = json.getString("ccUrl");    // 선택
            }

            if (json.has("courseId"))
            {
                data.courseId = json.getString("courseId");    // 선택
            }

            if (json.has("courseName"))
            {
                data.courseName = json.getString("courseName");    // 선택
            }

            if (json.has("courseUrl"))
            {
                data.courseInfoUrl = json.getString("courseUrl");    // 선택
            }

            if (json.has("courseinfo"))
            {
                data.courseInfo = json.getString("courseinfo");    // 선택
            }

            if (json.has("teacherName"))
            {
                data.teacherName = json.getString("teacherName");    // 선택
            }

            if (json.has("lectureId"))
            {
                data.lectureId = json.getString("lectureId");    // 선택
            }

            if (json.has("lectureName"))
            {
                data.lectureName = json.getString("lectureName");    // 선택
            }

            if (json.has("extInfo"))
            {
                data.extInfo = json.getString("extInfo");    // 선택
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (NumberFormatException e)
        {
            // an iscert that is no number leaves the item out, as a missing required key does
            return null;
        }

        return data;
    }

    /**
     * Sends the ids array to the info URL and expects a Base64 body that decodes to a JSON object
     * with a contents array. It returns null when the ids are null, decoding fails, the JSON is
     * invalid or contents is absent.
     */
    private JSONArray requestInfoUrlforJSONArry(String siteId, String userId, String infoUrl, JSONArray json)
    {
        JSONArray ret = null;

        if (json == null)
        {
            return null;
        }

        String base64decoded = null;

        try
        {
            // The request URL comes from the four-argument builder, which puts the whole request
            // as Base64 JSON in the query.
            String responseString = requestInfoUrl(getRequestInfoUrlDownload(siteId, userId, infoUrl, json));

            try
            {
                base64decoded = new String(Base64.decode(responseString, Base64.DEFAULT));
            }
            catch (Exception e)
            {
                // Any failure while decoding, whatever its type, logs the raw response and returns
                // null. A non-Base64 error page therefore never reaches the JSON parser.
                Logger.d("info url response: " + responseString);

                return null;
            }

            JSONObject responseJson = new JSONObject(base64decoded);
            if (responseJson.has("contents"))
            {
                ret = responseJson.getJSONArray("contents");
            }
        }
        catch (JSONException e)
        {
            // Logs the decoded text on a JSON error. ret stays null, so the caller treats this as
            // no contents.
            Logger.d("info url base64 decoded response: " + base64decoded);
        }

        return ret;
    }

    // 북마크 문자열을 배열로 파싱
    private ArrayList<String> parseBookmarkList(String bookmarkString)
    {
        // Always returns a list. Null input gives an empty list.
        ArrayList<String> ret = new ArrayList<>();

        if (bookmarkString != null)
        {
            // Splits on commas and trims each piece, so "10, 20 ,30" gives ["10", "20", "30"].
            // Entries are kept as strings and are not checked to be numbers.
            String[] bookMarkArr = bookmarkString.split(",");

            for (String s : bookMarkArr)
            {
                ret.add(s.trim());
            }
        }

        return ret;
    }

    // request to info URL(Http GET)
    private String requestInfoUrl(String infoUrl)
    {
        // A new NetworkManager is created per call. Its httpGet result is passed through
        // unchanged, and callers treat a blank result as no data.
        NetworkManager netMgr = new NetworkManager();
        return netMgr.httpGet(infoUrl);
    }

    // data making for request info URL(view)
    private String getRequestInfoUrlPlay(String infoUrl, String siteId, String userId, String pId)
    {
        String ret = null;
        String token = "?";

        // Any blank input gives null instead of a partial URL. The caller then passes that null on
        // to requestInfoUrl.
        if (infoUrl == null || infoUrl.trim().length() <= 0)
        {
            return ret;
        }
        if (siteId == null || siteId.trim().length() <= 0)
        {
            return ret;
        }
        if (userId == null || userId.trim().length() <= 0)
        {
            return ret;
        }
        if (pId == null || pId.trim().length() <= 0)
        {
            return ret;
        }

        if (infoUrl.contains(token))
        {
            token = "&";
        }

        StringBuilder builder = new StringBuilder(infoUrl);
        builder.append(token);
        builder.append("SiteID");
        builder.append("=");
        // Uri.encode percent-escapes each value, so an ID such as "a b&c" cannot break the query;
        // it becomes "a%20b%26c".
        builder.append(Uri.encode(siteId));
        builder.append("&");
        builder.append("UserID");
        builder.append("=");
        builder.append(Uri.encode(userId));
        builder.append("&");
        builder.append("PID");
        builder.append("=");
        builder.append(Uri.encode(pId));
        builder.append("&");
        builder.append("AppType");
        builder.append("=");
        // AppType is fixed rather than taken from the intent.
        builder.append("AndroidPhone");

        ret = builder.toString();

        return ret;
    }

    // data making for request infoUrl(download)
    private String getRequestInfoUrlDownload(String infoUrl, String siteId, String userId, String userKey, String etcInfo, String dId)
    {
        String ret = null;
        String token = "?";

        // userKey and etcInfo are not checked and may be blank. Only infoUrl, siteId, userId and
        // dId must be present.
        if (StringUtils.isBlank(infoUrl) || StringUtils.isBlank(siteId) || StringUtils.isBlank(userId) || StringUtils.isBlank(dId))
        {
            return ret;
        }

        if (infoUrl.contains(token))
        {
            token = "&";
        }

        StringBuilder builder = new StringBuilder(infoUrl);
        builder.append(token);
        builder.append("SiteID");
        builder.append("=");
        builder.append(Uri.encode(siteId));
        builder.append("&");
        builder.append("UserID");
        builder.append("=");
        builder.append(Uri.encode(userId));
        builder.append("&");
        builder.append("UserKey");
        builder.append("=");
        builder.append(Uri.encode(userKey));
        builder.append("&");
        builder.append("EtcInfo");
        builder.append("=");
        builder.append(Uri.encode(etcInfo));
        builder.append("&");
        builder.append("DID");
        builder.append("=");
        builder.append(Uri.encode(dId));
        builder.append("&");
        builder.append("AppType");
        builder.append("=");
        builder.append("AndroidPhone");

        ret = builder.toString();

        return ret;
    }

    // infoUrl 다중 요청을 위한 Request(다운로드)
    private String getRequestInfoUrlDownload(String siteId, String userId, String infoUrl, JSONArray json)
    {
        // Packs siteid, userid, apptype and the ids array into one JSON object, Base64-encodes it
        // and appends it as the whole query. It returns null when any input is blank or null.
        String ret = null;

        if (StringUtils.isBlank(infoUrl) || StringUtils.isBlank(siteId) || StringUtils.isBlank(userId) || json == null)
        {
            return ret;
        }

        JSONObject urlJson = new JSONObject();

        try
        {
            urlJson.put("siteid", siteId);
            urlJson.put("userid", userId);
            urlJson.put("apptype", "AndroidPhone");
            urlJson.put("ids", json);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            // Always uses "?", unlike the other builders. Base64.DEFAULT wraps lines and ends with
            // a newline, and URLEncoder then escapes newlines, "+", "/" and "=" so that the blob
            // survives as a single query string.
            ret = infoUrl + "?" + URLEncoder.encode(Base64.encodeToString(urlJson.toString().getBytes(), Base64.DEFAULT), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    // init param key
    private void initParamKey()
    {
        // Every key of the chosen set is stored with a placeholder value. The set membership later
        // decides which incoming keys setParamKey accepts.
        paramKeyMap = new HashMap<>();

        if (isDownloadIntent)
        {
            for (String key : arrKeyDownloadSet)
            {
                paramKeyMap.put(key, "");
            }
        }
        else
        {
            for (String key : arrKeyPlaySet)
            {
                paramKeyMap.put(key, "");
            }
        }
    }

    // init param key(query string)
    private void setParamKeyQueryString(Set<String> uriKeySet)
    {
        // A null key set leaves the current spellings untouched. Lookups then use whatever
        // spellings the last URI or response left behind.
        if (uriKeySet == null)
        {
            return;
        }

        for (String key : uriKeySet)
        {
            // is server key
            String serverKey = paramKeyMap.get(StringUtils.lowerCase(key));

            // update param key
            if (serverKey != null)
            {
                paramKeyMap.put(StringUtils.lowerCase(key), key);
            }
        }
    }

    // init param key(request result: json string)
    private void setParamKeyInfoUrl(Iterator<String> jsonKeySet)
    {
        // This does the same as setParamKeyQueryString for JSON response keys. Its spellings
        // replace any taken from the query, which is why each query-reading path refreshes the map
        // first.
        if (jsonKeySet == null)
        {
            return;
        }

        while (jsonKeySet.hasNext())
        {
            String key = jsonKeySet.next();

            // is server key
            String serverKey = paramKeyMap.get(StringUtils.lowerCase(key));

            // update param key
            if (serverKey != null)
            {
                // If a response holds two spellings of one key, such as "UserID" and "userid",
                // whichever the iterator returns last is the one used.
                paramKeyMap.put(StringUtils.lowerCase(key), key);
            }
        }
    }
}
