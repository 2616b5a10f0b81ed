/*
 * Stores metadata for downloaded media in a local SQLite database, held by one shared instance
 * that keeps one writable handle from construction onward. Each downloaded file has one file_info
 * row keyed by an autoincrement file_id. Site and course rows are shared across files and matched
 * by their ids. Cert, LMS and bookmark rows point back to a file through a plain file_id column
 * with no foreign-key constraint, so adding, updating and deleting a file walk these tables by
 * hand in a fixed order. getAllFileInfoDetail joins them all back into one ZoneDownloadData per
 * file.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import kr.ixtevio.lib.media.libs.CertificateInfo;
import kr.ixtevio.lib.media.libs.LibCertificate;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.util.Logger;

/**
 * 다운로드 컨텐츠 정보에 대한 DBHelper
 */

public class ContentDatabase {

	/**
	 * Created lazily by getInstance and never replaced, so every caller shares the same open
	 * database handle.
	 */
	private static ContentDatabase instance = null;

	private final String DB_NAME = "zoneplayer_contents";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, and the
	 * current onUpgrade only handles moving to version 2.
	 */
	private final int DB_VERSION = 2;

	/**
	 * Stored as max_play_count when the caller gives no positive limit, so cert rows always hold
	 * either a positive count or -1.
	 */
	private final int NO_DATA = -1;
	private final String TABLE_SITE_INFO = "site_info";
	private final String TABLE_FILE_INFO = "file_info";
	private final String TABLE_COURSE_INFO = "course_info";
	private final String TABLE_CERT_INFO = "cert_info";
	private final String TABLE_LMS_INFO = "lms_info";
	private final String TABLE_BOOKMARK = "bookmark";

	//site_info	
	private final String SITE_ID = "site_id";
	private final String SITE_NAME = "site_name";
	private final String SITE_INFO = "site_info";

	//file_info
	private final String FILE_ID = "file_id";
	/**
	 * The order of these file_info columns in createTableFileInfo fixes the cursor indexes used
	 * when reading SELECT * rows: file_id is 0, title is 1 and so on up to ext_info at 17.
	 */
	private final String TITLE = "title";
	private final String PATH = "path";
	private final String NAME = "name";
	private final String SIZE = "size";
	private final String TOTAL_LENGTH = "total_length";
	private final String FILE_INFO = "file_info";
	private final String USER_ID = "user_id";
	private final String USER_KEY = "user_key";
	private final String IS_CERT = "is_cert";
	private final String CREATE_TIME = "create_time";
	private final String LECTURE_ID = "lecture_id";
	private final String LECTURE_NAME = "lecture_name";
	private final String THUMBNAIL_PATH = "thumbnail_path";
	private final String SUBTITLES_PATH = "subtitles_path";
	private final String EXT_INFO = "ext_info";

	//course_info
	private final String COURSE_ID = "course_id";
	private final String COURSE_NAME = "course_name";
	private final String COURSE_INFO_URL = "course_info_url";
	private final String COURSE_INFO = "course_info";
	private final String TEACHER_NAME = "teacher_name";

	//cert_info
	private final String CERT_ID = "cert_id";
	private final String MAX_PLAY_COUNT = "max_play_count";
	private final String CUR_PLAY_COUNT = "cur_play_count";
	private final String DRM_AUTH_URL = "drm_auth_url";
	private final String DRM_AUTH_ID = "drm_auth_id";

	//lms_info
	private final String LMS_ID = "lms_id";
	private final String LMS_URL = "lms_url";
	private final String LMS_REQ_TIME = "lms_req_time";
	private final String AUTH_URL = "auth_url";
	private final String AUTH_REQ_TIME = "auth_req_time";
	private final String PLAY_CUR_TIME = "play_cur_time";
	private final String STUDY_TIME = "study_time";
	private final String PROGRESS_TIME = "progress_time";

	//bookmark
	private final String TIME = "time";
	private final String INFO = "info";

	/**
	 * This is the context from the first getInstance call only. It is kept for building
	 * LibCertificate in getCertInfo.
	 */
	private Context context = null;
	/**
	 * Opened once in the constructor and never closed. It may be an in-memory database if the
	 * helper's fallback path had to create one.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Opening the database here means schema creation or upgrade runs on the first getInstance
	 * call.
	 */
	private ContentDatabase(Context _context)
	{
		context = _context;

		DatabaseHelper helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Synchronized so two threads cannot both see null and build two helpers. Contexts passed
	 * after the first call are ignored.
	 */
	public synchronized static ContentDatabase getInstance(Context _context)
	{
		if (instance == null)
		{
			instance = new ContentDatabase(_context);
		}

		return instance;
	}

	/**
	 * 다운로드한 컨텐츠 데이터 저장
	 */
	public synchronized long addFileInfo(ZoneDownloadData data)
	{
		// The site row is written first, so the site exists even when the file insert below fails.
		addSiteInfo(data);

		ContentValues values = new ContentValues(); 
		values.put(TITLE, data.fileTitle);
		values.put(PATH, data.filePath);
		values.put(NAME, data.fileName);	
		values.put(SIZE, data.fileSize);
		values.put(TOTAL_LENGTH, data.totalLength);
		values.put(FILE_INFO, data.fileInfo);
		values.put(USER_ID, data.userId);
		values.put(USER_KEY, data.userKey);
		values.put(IS_CERT, data.isCert);
		values.put(CREATE_TIME, data.createDate);
		values.put(SITE_ID, data.siteId );		
		values.put(COURSE_ID, data.courseId);
		values.put(LECTURE_ID, data.lectureId);
		values.put(LECTURE_NAME, data.lectureName);
		values.put(THUMBNAIL_PATH, data.thumbnailPath);
		values.put(SUBTITLES_PATH, data.subtitlesPath);
		values.put(EXT_INFO, data.extInfo);

		// SQLiteDatabase.insert returns the new file_id, or -1 on error. That id becomes the key
		// for the cert and LMS rows added below.
		long fileIndex = db.insert(TABLE_FILE_INFO, "NULL", values);

		if(fileIndex > -1) {

			// Works as an upsert: when no course row matches both course_id and site_id (or
			// courseId is null), a new one is inserted.
			if(updateCourseInfo(data) == 0) addCourseInfo(data);

			// A cert row is added only for cert-protected files, so readers must check isCert
			// before looking for one.
			if(data.isCert > 0) {
				addCertInfo(fileIndex, data);
			}			
			// Each successfully added file gets exactly one LMS row, which updateLMSInfo and
			// getAllFileInfoDetail later find by file_id.
			addLMSInfo(fileIndex, data);
		}

		return fileIndex;
	}

	/**
	 * Rewrites the descriptive columns of an existing file row, then refreshes its course, cert
	 * and LMS rows only when a file row matched. Returns the number of file rows changed, 0 when
	 * fileId does not exist.
	 */
	public synchronized int updateFileInfo(int fileId, ZoneDownloadData data) {
		addSiteInfo(data);

		// Path, course id, lecture fields, thumbnail, subtitles and ext info are not put here, so
		// those columns keep their stored values.
		ContentValues values = new ContentValues(); 
		values.put(TITLE, data.fileTitle);
		values.put(NAME, data.fileName);	
		values.put(SIZE, data.fileSize);
		values.put(TOTAL_LENGTH, data.totalLength);
		values.put(FILE_INFO, data.fileInfo);
		values.put(USER_ID, data.userId);
		values.put(USER_KEY, data.userKey);
		values.put(IS_CERT, data.isCert);
		values.put(CREATE_TIME, data.createDate);
		values.put(SITE_ID, data.siteId );
		
		// updateCourseInfo's result is ignored here, so on this path a missing course row is not
		// created.
		int ret = db.update(TABLE_FILE_INFO, values, FILE_ID + "=?", new String[] {Integer.toString(fileId)});
		if(ret > 0 ){
			updateCourseInfo(data);
			// Called whatever isCert is. When the file has no cert row this updates 0 rows, and a
			// cert row is added only when isCert is on.
			if(updateCertInfo(fileId, data) == 0 && data.isCert > 0) addCertInfo(fileId, data);
			// Only updates. A file row without an LMS row stays without one.
			updateLMSInfo(fileId, data);
		}

		return ret;
	}

	/**
	 * 다운로드한 컨텐츠 데이터 저장 여부 확인
	 */
	public boolean isSaveFileInfo(ZoneDownloadData data) {
		// The match is on the exact stored path string. Any row with that path counts, whatever
		// its other columns.
		Cursor cursor = db.query(TABLE_FILE_INFO, 
				new String[] {PATH}, 
				PATH + "=?", 
				new String[] {data.filePath}, 
				null, null, null);

		if(cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		else {
			if(cursor != null) cursor.close();
			return false;
		}
	}


	/**
	 * Returns the file_id of the first row whose path equals filePath, or -1 when none matches.
	 * Path is not unique in the schema, so with duplicates the first row the cursor yields wins.
	 */
	public int getFileIndexByFilePath(String filePath){
		int ret = -1;

		Cursor cursor = db.query(TABLE_FILE_INFO, 
				new String[] {FILE_ID}, 
				PATH + "=?", 
				new String[] {filePath}, 
				null, null, null);

		// moveToFirst is needed because a fresh cursor sits before the first row.
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			ret = cursor.getInt(0);
		}
		if(cursor != null) cursor.close();

		return ret;
	}

	/**
	 * 다운로드한 컨텐츠 데이터 불러옴
	 */
	public ArrayList<ZoneDownloadData> getAllFileInfo() {

		// Returns only file_info columns. Site, course, cert, LMS and bookmark fields stay at
		// ZoneDownloadData defaults, and fileId is not read.
		ArrayList<ZoneDownloadData> listData = new ArrayList<ZoneDownloadData>();

		String query = "SELECT * FROM " + TABLE_FILE_INFO;
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {			
				ZoneDownloadData data = new ZoneDownloadData();
				// The indexes follow the column order in createTableFileInfo, with index 0
				// (file_id) skipped.
				data.fileTitle = cursor.getString(1);
				data.filePath = cursor.getString(2);
				data.fileName = cursor.getString(3);
				data.fileSize = cursor.getString(4);
				data.totalLength = cursor.getString(5);
				data.fileInfo = cursor.getString(6);
				data.userId = cursor.getString(7);
				data.userKey = cursor.getString(8);
				data.isCert = (byte) cursor.getInt(9);
				data.createDate = cursor.getLong(10);
				data.siteId = cursor.getString(11);
				data.courseId = cursor.getString(12);
				data.lectureId = cursor.getString(13);
				data.lectureName = cursor.getString(14);
				data.thumbnailPath = cursor.getString(15);
				data.subtitlesPath = cursor.getString(16);
				data.extInfo = cursor.getString(17);

				listData.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return listData;
	}

	/**
	 * Like getAllFileInfo, but also reads fileId and, per file row, runs extra queries on the
	 * site, course, cert, LMS and bookmark tables. That makes up to five extra queries per file.
	 */
	public ArrayList<ZoneDownloadData> getAllFileInfoDetail() {
		ArrayList<ZoneDownloadData> listData = new ArrayList<ZoneDownloadData>();

		String query = "SELECT * FROM " + TABLE_FILE_INFO;
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {			
				ZoneDownloadData data = new ZoneDownloadData();
				//file_info
				data.fileId = cursor.getInt(0);
				data.fileTitle = cursor.getString(1);
				data.filePath = cursor.getString(2);
				data.fileName = cursor.getString(3);
				data.fileSize = cursor.getString(4);
				data.totalLength = cursor.getString(5);
				data.fileInfo = cursor.getString(6);
				data.userId = cursor.getString(7);
				data.userKey = cursor.getString(8);
				data.isCert = (byte) cursor.getInt(9);
				data.createDate = cursor.getLong(10);
				data.siteId = cursor.getString(11);
				data.courseId = cursor.getString(12);
				data.lectureId = cursor.getString(13);
				data.lectureName = cursor.getString(14);
				data.thumbnailPath = cursor.getString(15);
				data.subtitlesPath = cursor.getString(16);
				data.extInfo = cursor.getString(17);

				//site_info	
				Cursor cursorSite = db.query(TABLE_SITE_INFO,
						new String[]{SITE_NAME},
						SITE_ID + "=?",
						new String[]{data.siteId},
						null,null,null);

				// If several site rows shared an id, only the first name is taken. If there is
				// none, siteName is left unchanged.
				if(cursorSite != null && cursorSite.moveToFirst()){
					data.siteName = cursorSite.getString(0);
				}
				if(cursorSite != null) cursorSite.close();

				//course_info (course id is optional: a file without one has no course row)
				Cursor cursorCourse = data.courseId == null ? null : db.query(TABLE_COURSE_INFO,
						new String[]{COURSE_NAME,COURSE_INFO_URL,COURSE_INFO,TEACHER_NAME},
						COURSE_ID + "=?",
						new String[]{data.courseId},
						null,null,null);

				// The lookup is by course_id alone even though updates match course_id and
				// site_id, so with equal course ids on two sites the first row found is used.
				if(cursorCourse != null && cursorCourse.moveToFirst()){
					data.courseName = cursorCourse.getString(0);
					data.courseInfoUrl = cursorCourse.getString(1);
					data.courseInfo = cursorCourse.getString(2);
					data.teacherName = cursorCourse.getString(3);
				}
				if(cursorCourse != null) cursorCourse.close();

				//cert
				if(data.isCert > 0 ){
					// The certificate's createDate replaces the create_time just read from the
					// table, so for cert files the date comes from the local certificate, not the
					// database.
					CertificateInfo ci = getCertInfo(data.filePath);
					data.createDate = ci.createDate;
					data.startDate = ci.startDate;
					data.endDate = ci.endDate;


					// Looked up by the file_id read at index 0. A cert file with no cert row keeps
					// default play counts and DRM fields.
					Cursor cursorCert = db.query(TABLE_CERT_INFO,
							new String[]{
							MAX_PLAY_COUNT,CUR_PLAY_COUNT,
							DRM_AUTH_URL, DRM_AUTH_ID }, 
							FILE_ID + "=?", 
							new String[]{Integer.toString(data.fileId)}, 
							null, null, null);	

					if(cursorCert != null && cursorCert.moveToFirst()){
						data.maxPlayCount = cursorCert.getInt(0);
						data.curPlayCount = cursorCert.getInt(1);
						data.drmAuthUrl = cursorCert.getString(2);
						data.drmAuthId = cursorCert.getString(3);
					}
					if(cursorCert != null) cursorCert.close();
				}

				//lms
				String queryLms = "SELECT * FROM " + TABLE_LMS_INFO +" WHERE " + FILE_ID + " = " + data.fileId;
				// fileId is an int read from the table, so it is concatenated into the SQL rather
				// than bound.
				Cursor cursorLms = db.rawQuery(queryLms, null);

				if(cursorLms != null && cursorLms.moveToFirst()) {

					// Index 0 is lms_id, so the LMS fields start at 1 in createTableLMSInfo order,
					// ending with progress_time at 7.
					data.lmsUrl = cursorLms.getString(1);
					data.lmsReqTime = cursorLms.getString(2);
					data.authUrl = cursorLms.getString(3);
					data.authReqTime = cursorLms.getString(4);
					data.playCurTime = cursorLms.getString(5);
					data.studyTime = cursorLms.getString(6);
					data.progressTime = cursorLms.getString(7);
				}
				if(cursorLms != null) cursorLms.close();

				//bookmark
				String queryBookmark = "SELECT * FROM " + TABLE_BOOKMARK +" WHERE " + FILE_ID + " = " + data.fileId;
				// Every bookmark row of the file is read, not just the first.
				Cursor cursorBookmark= db.rawQuery(queryBookmark, null);

				if(cursorBookmark != null && cursorBookmark.moveToFirst()) {
					do
					{					
						// Column 0 of the bookmark table is time, so the list collects bookmark
						// times in cursor order. The info text is not read.
						data.arrayListBookmark.add(cursorBookmark.getString(0));
					}while (cursorBookmark.moveToNext());
				}
				if(cursorBookmark != null) cursorBookmark.close();

				listData.add(data);
			} while (cursor.moveToNext());
		}
		if(cursor != null) cursor.close();

		return listData;
	}

	/**
	 * 사이트 아이디 리스트 불러오기
	 * @return 사이트 아이디 리스트
	 */
	public ArrayList<String> getAllSiteID() {
		ArrayList<String> listData = new ArrayList<String>();

		// The literal site_id here is the same column name as SITE_ID. Rows come back in table
		// order, one per stored site row.
		String query = "SELECT site_id FROM " + TABLE_SITE_INFO;
		Cursor cursor = db.rawQuery(query, null);

		if(cursor != null &&  cursor.moveToFirst()) {
			do{
				listData.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		if(cursor != null) cursor.close();

		return listData;
	}

	/**
	 * 북마크 삭제
	 * @param item 북마크 데이터
	 */
	public int deleteBookmark(BookmarkItem item) {

		// Removes every bookmark of that file with the same time string, so two bookmarks at one
		// time are deleted together. Returns the row count.
		return db.delete(TABLE_BOOKMARK, 
				"time=? and file_id=?", 
				new String[] {item.time, Integer.toString(item.fileIndex)});		
	}

	/**
	 * 파일 정보 삭제
	 * @param data 파일 정보 데이터
	 */
	public int deleteFileInfoDetail(ZoneDownloadData data) {

		// The file row is removed first. Related rows are cleared only if that removed something,
		// so an unknown fileId leaves all tables untouched and returns 0.
		int ret = deleteFileInfo(data.fileId);

		if(ret > 0) {
			// Relies on the caller's isCert flag. If it is 0, any cert row for this file_id is
			// left in place.
			if(data.isCert > 0) {
				deleteCertInfo(data.fileId);
			}

			// The LMS row is deleted unconditionally because addFileInfo creates one for each
			// file.
			deleteLMSInfo(data.fileId);

			// The result stays the number of file rows removed, whatever the bookmark count.
			deleteBookmarkByFileId(data.fileId);
		}

		return ret;
	}

	/**
	 * 데이터 베이스에 저장된 다운로드한 컨텐츠 정보 초기화
	 */
	public synchronized void emptyDatabase() {
		// Deletes all rows but keeps the tables, so the schema and version stay as they are.
		if (db != null) {
			db.delete(TABLE_FILE_INFO, null, null);
			db.delete(TABLE_SITE_INFO, null, null);
			db.delete(TABLE_COURSE_INFO, null, null);
			db.delete(TABLE_CERT_INFO, null, null);
			db.delete(TABLE_LMS_INFO, null, null);
			db.delete(TABLE_BOOKMARK, null, null);
		}
	}

	/**
	 * Carries one bookmark row: time and info are stored as text, and lmsIndex and fileIndex are
	 * written to lms_id and file_id.
	 */
	private class BookmarkItem 
	{
		String time;
		String info;
		int lmsIndex;
		int fileIndex;
	}

	/**
	 * 서버 정보 저장 여부를 확인
	 */
	private boolean isSaveSiteInfo(String siteId) {
		// site_id has no unique constraint in the schema. This check is what keeps addSiteInfo
		// from inserting a second row for a known site.
		Cursor cursor = db.query(TABLE_SITE_INFO, 
				new String[] {SITE_ID}, 
				SITE_ID + "=?", 
				new String[] {siteId}, 
				null, null, null);

		if(cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		else {
			if(cursor != null) cursor.close();
			return false;
		}
	}

	/**
	 * 서버 정보 저장 
	 */
	private long addSiteInfo(ZoneDownloadData data) {		
		long ret;

		// The result mixes meanings: it is the update row count for a known site, or the new rowid
		// (or -1) for a new one.
		if(isSaveSiteInfo(data.siteId)) {
			ret = updateSiteInfo(data);
		}
		else {

			ContentValues values = new ContentValues();
			values.put(SITE_ID, data.siteId);
			values.put(SITE_NAME, data.siteName);
			// site_info is always written as an empty string, here and in updateSiteInfo.
			values.put(SITE_INFO, "");

			ret = db.insert(TABLE_SITE_INFO, "NULL", values);
		}
		return ret;
	}

	/**
	 * 서버 정보 업데이트
	 */
	private int updateSiteInfo(ZoneDownloadData data) {
		ContentValues values = new ContentValues();
		values.put(SITE_ID, data.siteId);
		values.put(SITE_NAME, data.siteName);
		values.put(SITE_INFO, "");

		// Matches on site_id and rewrites it to the same value, so only site_name effectively
		// changes.
		return db.update(TABLE_SITE_INFO, values, SITE_ID + "=?", new String[] {data.siteId});
	}

	/**
	 * 강좌 정보 저장 
	 */
	private long addCourseInfo(ZoneDownloadData data) {

		ContentValues values = new ContentValues();
		values.put(COURSE_ID, data.courseId);
		values.put(COURSE_NAME, data.courseName);
		values.put(COURSE_INFO_URL, data.courseInfoUrl);
		values.put(COURSE_INFO, data.courseInfo);
		values.put(TEACHER_NAME, data.teacherName);
		// The site id is stored with the course so updateCourseInfo can match on course_id and
		// site_id together.
		values.put(SITE_ID, data.siteId);

		return db.insert(TABLE_COURSE_INFO, "NULL", values);
	}

	/**
	 * 강좌 정보 업데이트
	 */
	private int updateCourseInfo(ZoneDownloadData data) {
		// Returning 0 makes addFileInfo call addCourseInfo, which then inserts a course row whose
		// course_id comes from this null value.
		if(data.courseId == null) return 0;	// optional course id: no course row to match
		ContentValues values = new ContentValues();
		values.put(COURSE_NAME, data.courseName);
		values.put(COURSE_INFO_URL, data.courseInfoUrl);
		values.put(COURSE_INFO, data.courseInfo);
		values.put(TEACHER_NAME, data.teacherName);

		// Returns the number of course rows changed. 0 tells addFileInfo that no row exists yet
		// for this course on this site.
		return db.update(TABLE_COURSE_INFO, values, COURSE_ID + "=? and " + SITE_ID + "=?", new String[] {data.courseId, data.siteId});
	}

	/**
	 * 인증서 정보 저장
	 */
	private long addCertInfo(long fileIndex, ZoneDownloadData data) {
		ContentValues values = new ContentValues();

		// Example: a maxPlayCount of 0 or -3 stores -1 (NO_DATA), while 5 stores 5.
		int max = NO_DATA;
		if(data.maxPlayCount > 0) max = data.maxPlayCount;

		values.put(MAX_PLAY_COUNT, max);
		// The play count always starts at 0 for a new cert row.
		values.put(CUR_PLAY_COUNT, 0);
		values.put(DRM_AUTH_URL, data.drmAuthUrl);
		values.put(DRM_AUTH_ID, data.drmAuthId);
		values.put(FILE_ID, fileIndex);

		return db.insert(TABLE_CERT_INFO, "NULL", values);
	}

	/**
	 * 인증서 정보 업데이트
	 */
	private int updateCertInfo(int fileIndex, ZoneDownloadData data) {
		ContentValues values = new ContentValues();

		int max = NO_DATA;
		if(data.maxPlayCount > 0) max = data.maxPlayCount;

		values.put(MAX_PLAY_COUNT, max);
		// Updating also resets cur_play_count to 0, so any play count stored for this file is
		// cleared each time updateFileInfo runs.
		values.put(CUR_PLAY_COUNT, 0);
		values.put(DRM_AUTH_URL, data.drmAuthUrl);
		values.put(DRM_AUTH_ID, data.drmAuthId);
		
		// Returns the rows changed. updateFileInfo takes 0 as the sign that no cert row exists
		// yet.
		return db.update(TABLE_CERT_INFO, values, FILE_ID + "=?", new String[] {Integer.toString(fileIndex)});
	}

	/**
	 * lms, auth url 등 LMS 정보 저장
	 */
	private long addLMSInfo(long fileIndex, ZoneDownloadData data)
	{
		// The time values are stored as the strings the caller gives, with no parsing.
		ContentValues values = new ContentValues();
		values.put(LMS_URL, data.lmsUrl);
		values.put(LMS_REQ_TIME, data.lmsReqTime);
		values.put(AUTH_URL, data.authUrl);
		values.put(AUTH_REQ_TIME, data.authReqTime);
		values.put(PLAY_CUR_TIME, data.playCurTime);
		values.put(STUDY_TIME, data.studyTime);
		values.put(PROGRESS_TIME, data.progressTime);		
		// Links the LMS row to its file. file_id is the only way back to file_info, since lms_id
		// is generated here.
		values.put(FILE_ID, fileIndex);

		return db.insert(TABLE_LMS_INFO, "NULL", values);
	}

	private int updateLMSInfo(int fileIndex, ZoneDownloadData data)
	{
		ContentValues values = new ContentValues();
		values.put(LMS_URL, data.lmsUrl);
		values.put(LMS_REQ_TIME, data.lmsReqTime);
		values.put(AUTH_URL, data.authUrl);
		values.put(AUTH_REQ_TIME, data.authReqTime);
		values.put(PLAY_CUR_TIME, data.playCurTime);
		values.put(STUDY_TIME, data.studyTime);
		values.put(PROGRESS_TIME, data.progressTime);		

		// Matches every LMS row for the file, so any duplicates would all receive the same values.
		return db.update(TABLE_LMS_INFO, values, FILE_ID + "=?", new String[] {Integer.toString(fileIndex)});
	}

	private int deleteBookmarkByFileId(int fileIndex) 
	{
		// Removes every bookmark of the file at once and returns how many rows went.
		return db.delete(TABLE_BOOKMARK, FILE_ID + "=?", new String[] {Integer.toString(fileIndex)});
	}

	private int deleteLMSInfo(int fileIndex) 
	{
		// Returns the count of LMS rows removed for the file.
		return db.delete(TABLE_LMS_INFO, FILE_ID + "=?", new String[] {Integer.toString(fileIndex)});
	}

	private int deleteCertInfo(int fileIndex) 
	{
		// Returns the count of cert rows removed for the file.
		return db.delete(TABLE_CERT_INFO, FILE_ID + "=?", new String[] {Integer.toString(fileIndex)});
	}

	private int deleteFileInfo(int fileIndex) {

		// file_id is the primary key, so this removes at most one row.
		return db.delete(TABLE_FILE_INFO, FILE_ID + "=?", new String[] {Integer.toString(fileIndex)});
	}

	private ArrayList<String> parseBookmarkList(String bookmarkString) 
	{
		// Turns a comma-separated list into trimmed entries.
		ArrayList<String> ret = new ArrayList<String>();

		if (bookmarkString == null) return ret;

		// Example: "10, 20 ,30" splits into "10", " 20 ", "30", and trimming yields 10, 20 and 30.
		String[] list = bookmarkString.split(",");
		for(String element : list) {
			ret.add(element.trim());            
		}           
		return ret;
	}

	/**
	 * lmsInfo의 해당하는 item에 북마크 추가(복수 추가 가능)
	 * @param item 북마크 데이터
	 * @return 추가된 행의 ID, 실패 시 -1
	 */
	private long addBookmark(BookmarkItem item) {
		// Each call inserts a new row. Nothing stops several bookmarks on one file, or duplicates
		// with the same time.
		ContentValues values = new ContentValues(); 
		values.put(TIME,item.time);
		values.put(INFO,item.info);
		values.put(LMS_ID,item.lmsIndex);
		values.put(FILE_ID,item.fileIndex);

		// Returns the new rowid, or -1 when the insert fails.
		return db.insert(TABLE_BOOKMARK, "NULL", values);
	}

	/**
	 * 파일 경로를 이용하여 로컬 인증서 정보를 불러옴
	 * @param filePath
	 * @return CertificateInfo 인증서 정보
	 */
	private CertificateInfo getCertInfo(String filePath) {

		// A new LibCertificate is built on every call, with the context stored at construction.
		LibCertificate loadCert = new LibCertificate(context);
		return loadCert.getLocalCertificate(filePath);
	}

	/**
	 * Opens the database and creates or replaces the six tables. It also overrides
	 * getWritableDatabase to keep working when the normal open fails.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// The null cursor factory means the default cursor type is used.
			super(context, DB_NAME, null, DB_VERSION);		
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs once for a new database file. CREATE TABLE IF NOT EXISTS makes a repeat run
			// harmless.
			createTableFileInfo(db);
			createTableSiteInfo(db);
			createTableCourseInfo(db);
			createTableCertInfo(db);
			createTableLMSInfo(db);
			createTableBookmark(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Any version below 2 is wiped: all six tables are dropped and rebuilt empty, so every
			// stored download record is lost on this upgrade.
			if(oldVersion < 2 && newVersion == 2) {
				//drop table information if exists
				dropTableSiteInfo(db);
				// No foreign keys link the tables, so the drop order does not matter.
				dropTableFileInfo(db);
				dropTableCourseInfo(db);
				dropTableCertInfo(db);
				dropTableLMSInfo(db);
				dropTableBookmark(db);

				//create table
				createTableSiteInfo(db);
				// The tables are rebuilt with the same statements onCreate uses, so upgraded and
				// fresh databases share one schema.
				createTableFileInfo(db);
				createTableCourseInfo(db);
				createTableCertInfo(db);
				createTableLMSInfo(db);
				createTableBookmark(db);
			}
		}

		/**
		 * 데이터 베이스를 열 수 없을 경우, 파일을 직접 열거나 메모리 DB를 만들어 사용한다
		 */
		@Override
		public SQLiteDatabase getWritableDatabase() 
		{
			SQLiteDatabase db;

			try {
				// On success the parent class has already run onCreate or onUpgrade, so the
				// version check below applies only to the fallback paths.
				db = super.getWritableDatabase();
			} catch (SQLiteException e) {
				try {
					// Try opening the database.
					db = SQLiteDatabase.openOrCreateDatabase(IMGApplication.getAppContext().
							getDatabasePath(DB_NAME), null);
				} catch (SQLiteException ex) {
					// Database could not be opened? Let's assume it is a serious
					// IO related error.
					Logger.d("SQLite database could not be created! zoneplayer contents db cannot be saved.");
					// An in-memory database lives only as long as the process, so everything
					// written after this point is lost when the app exits.
					db = SQLiteDatabase.create(null);
				}

				// A database opened directly has no automatic version handling, so it is done by
				// hand here, the way SQLiteOpenHelper does it.
				int version = db.getVersion();
				if (version != DB_VERSION) {
					// The transaction makes table creation and the version bump succeed or fail
					// together, so a failed create leaves the version unchanged for the next open.
					db.beginTransaction();
					try {
						// Version 0 marks a database with no schema yet, which is always the case
						// for the in-memory fallback.
						if (version == 0) {
							onCreate(db);
						} else {
							// Any other version (for example 1) goes through onUpgrade, which
							// drops and rebuilds the tables.
							onUpgrade(db, version, DB_VERSION);
						}
						// Setting the version inside the transaction keeps it from moving ahead of
						// a schema that failed to build.
						db.setVersion(DB_VERSION);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			}
			return db;
		}

		private void createTableSiteInfo(SQLiteDatabase _db) {

			// site_id is required but not unique. Uniqueness is kept by addSiteInfo's existence
			// check.
			String query = "CREATE TABLE IF NOT EXISTS " + TABLE_SITE_INFO + " ("
					+ SITE_ID		+ " VARCHAR(256)  NOT NULL ,"
					+ SITE_NAME			+ " TEXT ,"
					+ SITE_INFO			+ " TEXT"
					+ ");";

			_db.execSQL(query);
		}

		private void createTableFileInfo(SQLiteDatabase _db) {	

			// Only file_id has a key. Path, site_id and course_id are plain columns, so nothing in
			// the schema stops duplicates.
			String query = "CREATE TABLE IF NOT EXISTS " + TABLE_FILE_INFO + " ("
					+ FILE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"		
					+ TITLE			+ " VARCHAR(256) ,"
					+ PATH			+ " TEXT ,"
					+ NAME			+ " TEXT ,"
					+ SIZE			+ " VARCHAR(64) ,"
					+ TOTAL_LENGTH			+ " VARCHAR(64) ,"
					+ FILE_INFO + " TEXT ,"
					+ USER_ID + " TEXT ,"
					+ USER_KEY + " TEXT ,"
					+ IS_CERT + " SMALLINT ,"
					+ CREATE_TIME + " BIGINT ,"
					+ SITE_ID + " VARCHAR(256) ,"	
					+ COURSE_ID + " TEXT ,"
					+ LECTURE_ID + " TEXT ,"
					+ LECTURE_NAME + " TEXT ,"
					+ THUMBNAIL_PATH + " TEXT ,"
					+ SUBTITLES_PATH + " TEXT ,"
					+ EXT_INFO + " TEXT"
					+ ");";

			_db.execSQL(query);
		}

		private void createTableCourseInfo(SQLiteDatabase _db) {

			// course_id is NOT NULL, so the insert that addFileInfo makes for a null course id
			// fails and returns -1 instead of storing a row.
			String query = "CREATE TABLE IF NOT EXISTS " + TABLE_COURSE_INFO + " ("
					+ COURSE_ID		+ " TEXT NOT NULL ,"
					+ COURSE_NAME	+ " TEXT ,"
					+ COURSE_INFO_URL		+ " TEXT ,"
					+ COURSE_INFO	+ " TEXT ,"
					+ TEACHER_NAME	+ " VARCHAR(256) ,"
					+ SITE_ID		+ " VARCHAR(256)"
					+ ");";

			_db.execSQL(query);
		}

		private void createTableCertInfo(SQLiteDatabase _db) {

			// file_id links each cert row to a file_info row by value only. No constraint checks
			// that the file exists.
			String query = "CREATE TABLE IF NOT EXISTS " + TABLE_CERT_INFO + " ("
					+ CERT_ID		+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
					+ MAX_PLAY_COUNT			+ " INTEGER ,"
					+ CUR_PLAY_COUNT			+ " INTEGER ,"		
					+ DRM_AUTH_URL		+ " TEXT ,"
					+ DRM_AUTH_ID		+ " TEXT ,"
					+ FILE_ID		+ " INTEGER NOT NULL"					
					+ ");";

			_db.execSQL(query);
		}

		private void createTableLMSInfo(SQLiteDatabase _db) {

			// The column order here sets the cursor indexes 1 to 7 read in getAllFileInfoDetail.
			String query = "CREATE TABLE IF NOT EXISTS " + TABLE_LMS_INFO + " ("
					+ LMS_ID		+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
					+ LMS_URL			+ " TEXT ,"
					+ LMS_REQ_TIME			+ " VARCHAR(32) ,"		
					+ AUTH_URL		+ " TEXT ,"
					+ AUTH_REQ_TIME		+ " VARCHAR(32) ,"
					+ PLAY_CUR_TIME			+ " VARCHAR(32) ,"
					+ STUDY_TIME			+ " VARCHAR(32) ,"
					+ PROGRESS_TIME			+ " VARCHAR(32) ,"
					+ FILE_ID		+ " INTEGER NOT NULL"					
					+ ");";

			_db.execSQL(query);
		}

		private void createTableBookmark(SQLiteDatabase _db) {

			// There is no primary key. Rows are identified by time together with file_id, and time
			// is first so getString(0) returns it.
			String query = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARK + " ("
					+ TIME		+ " VARCHAR(32) ,"
					+ INFO	+ " VARCHAR(256) ,"	
					+ LMS_ID	+ " INTEGER NOT NULL ,"	
					+ FILE_ID	+ " INTEGER NOT NULL"	
					+ ");";

			_db.execSQL(query);
		}

		private void dropTableSiteInfo(SQLiteDatabase _db) {

			// IF EXISTS lets onUpgrade run even on a database that lacks some of the tables.
			String query = "DROP TABLE IF EXISTS " + TABLE_SITE_INFO + ";";

			_db.execSQL(query);
		}

		private void dropTableFileInfo(SQLiteDatabase _db) {

			String query = "DROP TABLE IF EXISTS " + TABLE_FILE_INFO + ";";

			_db.execSQL(query);
		}

		private void dropTableCourseInfo(SQLiteDatabase _db) {

			String query = "DROP TABLE IF EXISTS " + TABLE_COURSE_INFO + ";";

			_db.execSQL(query);
		}

		private void dropTableCertInfo(SQLiteDatabase _db) {

			String query = "DROP TABLE IF EXISTS " + TABLE_CERT_INFO + ";";

			_db.execSQL(query);
		}

		private void dropTableLMSInfo(SQLiteDatabase _db) {

			String query = "DROP TABLE IF EXISTS " + TABLE_LMS_INFO + ";";

			_db.execSQL(query);
		}

		private void dropTableBookmark(SQLiteDatabase _db) {

			String query = "DROP TABLE IF EXISTS " + TABLE_BOOKMARK + ";";

			_db.execSQL(query);
		}
	}
}
