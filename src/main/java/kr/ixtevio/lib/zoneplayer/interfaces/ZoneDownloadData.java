/*
 * Holds the values describing one downloadable item as public fields and moves them through an
 * Android Parcel. Both writeToParcel overloads write the fields in one fixed order. readFromParcel
 * reads them back in the same order, and it is called by the Parcel constructor that CREATOR uses.
 * A Parcel carries no field names, so the write and read sequences must stay in step. The picture
 * bitmap and the pictureParsed flag are never written, so a copy rebuilt from a Parcel has null
 * and false there.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ZoneDownloadData implements Parcelable {
    
    public String siteId;
    public String siteName;
    public String userId;
    public String reqVersion;
    /**
     * Starts at -1 rather than 0 until assigned or read from a Parcel.
     */
    public int fileId = -1;
    public String fileName;
    public String fileSize;
    public String fileTitle;
    public String totalLength;
    public String fileInfo;
    /**
     * userKey and etcInfo start as empty strings, not null, but readFromParcel replaces them with
     * whatever was written, null included.
     */
    public String userKey = "";
    public String etcInfo = "";
    public String ids;
    public String courseId;
    public String courseName;
    public String courseInfoUrl;
    public String courseInfo;
    public String teacherName;
    public String lectureId;
    public String lectureName;
    public String thumbnailPath;
    public String subtitlesPath;
    public String extInfo;
    public String drmAuthUrl;
    public String drmAuthId;
    
    public String lmsUrl;
    public String lmsReqTime;
    public String authUrl;
    public String authReqTime;
    public String playCurTime;
    public String studyTime;
    public String progressTime;
    
    /**
     * Parceled as one string, separately from arrayListBookmark; neither is derived from the other
     * in this class.
     */
    public String bookMarkList;
    /**
     * Created empty with the object. readFromParcel appends into it rather than replacing it, so
     * reading into an object that already holds entries keeps the old ones ahead of the new.
     */
    public ArrayList<String> arrayListBookmark = new ArrayList<String>();

    
    public String filePath;
    
    /**
     * Written and read as a single byte.
     */
    public byte isCert;
    public long createDate;
    
    public String accessWay1;
    public String accessWay2;
    public String accessWay3;
    public String accessWay4;
    
    public long startDate;
    public long endDate;
    public int maxPlayCount;
    public int curPlayCount;
    
    public String downloadCallbackUrl;
    public String subtitlesUrl;
    public String downloadUrl;
    public long totalSize;
    public long downloadProgress;
    public int downloadStatus;
    
    /**
     * picture and pictureParsed live only in this object: neither writeToParcel overload writes
     * them, and readFromParcel leaves them at null and false.
     */
    public Bitmap picture;
    
    public boolean pictureParsed;
    public ZoneDownloadData() {

    }

    /**
     * Fills every parceled field from in; CREATOR.createFromParcel builds instances through this
     * constructor.
     */
    public ZoneDownloadData(Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * Returning 0 tells Android the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Writes the fields in the exact order readFromParcel reads them, and flags is not consulted.
     * Inserting, removing or reordering a write here without the same change in readFromParcel and
     * in the other overload shifts every later value into the wrong field or type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(siteId);
        dest.writeString(siteName);
        dest.writeString(userId);
        dest.writeString(reqVersion);
        
        dest.writeInt(fileId);
        dest.writeString(fileName);
        dest.writeString(fileSize);
        dest.writeString(fileTitle);
        dest.writeString(totalLength);
        dest.writeString(fileInfo);
        
        dest.writeString(userKey);
        dest.writeString(etcInfo);
        dest.writeString(ids);
        dest.writeString(courseId);
        dest.writeString(courseName);
        dest.writeString(courseInfoUrl);
        dest.writeString(courseInfo);
        
        dest.writeString(teacherName);
        dest.writeString(lectureId);
        dest.writeString(lectureName);
        
        dest.writeString(thumbnailPath);
        dest.writeString(subtitlesPath);
        dest.writeString(extInfo);

        dest.writeString(drmAuthUrl);
        dest.writeString(drmAuthId);

        dest.writeString(lmsUrl);
        dest.writeString(lmsReqTime);

        dest.writeString(authUrl);
        dest.writeString(authReqTime);

        dest.writeString(playCurTime);
        dest.writeString(studyTime);

        dest.writeString(progressTime);
            
        dest.writeString(bookMarkList);

        // writeList records the size before the entries, so the reader knows where the list ends
        // and filePath begins.
        dest.writeList(arrayListBookmark);
        
        dest.writeString(filePath);
        
        dest.writeByte(isCert);
        dest.writeLong(createDate);
        
        dest.writeString(accessWay1);
        dest.writeString(accessWay2);
        dest.writeString(accessWay3);
        dest.writeString(accessWay4);
        
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeInt(maxPlayCount);
        dest.writeInt(curPlayCount);
        
        dest.writeString(downloadCallbackUrl);
        dest.writeString(subtitlesUrl);
        dest.writeString(downloadUrl);
        
        dest.writeLong(totalSize);
        dest.writeLong(downloadProgress);
        dest.writeInt(downloadStatus);
    }

    /**
     * Writes the same sequence as writeToParcel(Parcel, int), for callers with no flags to pass;
     * the two bodies must be kept identical.
     */
    public void writeToParcel(Parcel dest) {
        dest.writeString(siteId);
        dest.writeString(siteName);
        dest.writeString(userId);
        dest.writeString(reqVersion);
        
        dest.writeInt(fileId);
        dest.writeString(fileName);
        dest.writeString(fileSize);
        dest.writeString(fileTitle);
        dest.writeString(totalLength);
        dest.writeString(fileInfo);
        
        dest.writeString(userKey);
        dest.writeString(etcInfo);
        dest.writeString(ids);
        dest.writeString(courseId);
        dest.writeString(courseName);
        dest.writeString(courseInfoUrl);
        dest.writeString(courseInfo);
        
        dest.writeString(teacherName);
        dest.writeString(lectureId);
        dest.writeString(lectureName);
        
        dest.writeString(thumbnailPath);
        dest.writeString(subtitlesPath);
        dest.writeString(extInfo);

        dest.writeString(drmAuthUrl);
        dest.writeString(drmAuthId);

        dest.writeString(lmsUrl);
        dest.writeString(lmsReqTime);

        dest.writeString(authUrl);
        dest.writeString(authReqTime);

        dest.writeString(playCurTime);
        dest.writeString(studyTime);

        dest.writeString(progressTime);
            
        dest.writeString(bookMarkList);

        dest.writeList(arrayListBookmark);
        
        dest.writeString(filePath);
        
        dest.writeByte(isCert);
        dest.writeLong(createDate);
        
        dest.writeString(accessWay1);
        dest.writeString(accessWay2);
        dest.writeString(accessWay3);
        dest.writeString(accessWay4);
        
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeInt(maxPlayCount);
        dest.writeInt(curPlayCount);
        
        dest.writeString(downloadCallbackUrl);
        dest.writeString(subtitlesUrl);
        dest.writeString(downloadUrl);
        
        dest.writeLong(totalSize);
        dest.writeLong(downloadProgress);
        dest.writeInt(downloadStatus);
    }

    /**
     * Reads in the order the writers use; readString gives null wherever null was written. The
     * Parcel's read position must be at the start of this object's data.
     */
    public void readFromParcel(Parcel in) {
        siteId = in.readString();
        siteName = in.readString();
        userId = in.readString();
        reqVersion = in.readString();
        
        fileId = in.readInt();
        fileName = in.readString();
        fileSize = in.readString();
        fileTitle = in.readString();
        totalLength = in.readString();
        fileInfo = in.readString();

        userKey = in.readString();
        etcInfo = in.readString();
        ids = in.readString();
        
        courseId = in.readString();
        courseName = in.readString();
        courseInfoUrl = in.readString();
        courseInfo = in.readString();
        
        teacherName = in.readString();
        lectureId = in.readString();
        lectureName = in.readString();
        
        thumbnailPath = in.readString();
        subtitlesPath = in.readString();
        extInfo = in.readString();

        drmAuthUrl = in.readString();
        drmAuthId = in.readString();
        lmsUrl = in.readString();
        lmsReqTime = in.readString();

        authUrl = in.readString();
        authReqTime = in.readString();

        playCurTime = in.readString();
        studyTime = in.readString();
        progressTime = in.readString();
        bookMarkList = in.readString();
        // Uses List's class loader, which is enough for the String entries written here.
        in.readList(arrayListBookmark, List.class.getClassLoader());
        
        filePath = in.readString();
        isCert = in.readByte();
        createDate = in.readLong();
        
        accessWay1 = in.readString();
        accessWay2 = in.readString();
        accessWay3 = in.readString();
        accessWay4 = in.readString();
        
        startDate = in.readLong();
        endDate = in.readLong();
        maxPlayCount = in.readInt();
        curPlayCount = in.readInt();
        
        downloadCallbackUrl = in.readString();
        subtitlesUrl = in.readString();
        downloadUrl = in.readString();
        
        totalSize = in.readLong();
        downloadProgress = in.readLong();
        downloadStatus = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when this object is unparceled, for
     * example from Intent extras.
     */
    public static final Parcelable.Creator<ZoneDownloadData> CREATOR = new Parcelable.Creator<ZoneDownloadData>() {
        public ZoneDownloadData createFromParcel(Parcel in) {
            return new ZoneDownloadData(in);
        }

        // Returns an array of nulls of the requested size.
        public ZoneDownloadData[] newArray(int size) {
            return new ZoneDownloadData[size];
        }
    };

}
