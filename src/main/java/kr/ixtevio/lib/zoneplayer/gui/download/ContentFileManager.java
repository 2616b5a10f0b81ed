/*
 * Manages the download storage tree: one app directory, DIR_NAME, sits under either the internal
 * root or an external SD root, and per-content sub-directories sit beneath it. getInstance
 * resolves both roots once, picks one from the configuration and creates the app directory. Every
 * path-building method after that reads mUseExtSDPath to choose the root. A file is either
 * recreated empty through makeFile or reopened for resumed writing through continueMakeFile. On
 * KitKat and later the external root comes from getExternalFilesDirs; on older releases it is
 * found by matching /proc/mounts against /system/etc/vold.fstab.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import kr.ixtevio.lib.media.libimgcore.LibIMGUtil;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * 1. Download 시 파일 경로 생성시 사용하는 클래스.
 * 2. Download 된 파일의 Path를 얻기 위한 함수를 제공한다.
 *
 */
public class ContentFileManager {

    /**
     * Created lazily by getInstance and then reused, so both roots are resolved only once per
     * process and later storage changes are not picked up.
     */
    private static ContentFileManager instance = null;
    /**
     * Can be true only while mExtSDCardPath is non-blank, because setUseExtSDCard enforces that.
     */
    private boolean mUseExtSDPath;
    private String mIntSDCardPath;
    private String mExtSDCardPath;

    /**
     * The leading and trailing slashes let it sit between a root and a sub-directory name without
     * adding separators.
     */
    private final String DIR_NAME = "/.zoneplayer/";

    /**
     * The order matters. Both roots must be set before setUseExtSDCard, which falls back to
     * internal storage when the external path is blank. initialize must run last so the directory
     * is made under the chosen root. The context argument is used only on the first call, and even
     * then the constructor ignores it; the paths come from IMGApplication.getAppContext().
     */
    public static ContentFileManager getInstance(Context _context) {
        if (instance == null) {
            instance = new ContentFileManager(_context);

            instance.mIntSDCardPath = instance.getIntSDCardPath();
            instance.mExtSDCardPath = instance.getExtSDCardPath();
            instance.setUseExtSDCard(ConfigurationManager.getUseExtSDCard());
            instance.initialize();
        }
        return instance;
    }

    private ContentFileManager(Context _context) {
    }

    /**
     * Uses single-level mkdir, so the app directory is created only if its root already exists;
     * this does not run again when setUseExtSDCard later changes the root.
     */
    public void initialize() {
        if (mUseExtSDPath) {
            makeDirectoryFullPath(mExtSDCardPath + DIR_NAME);
        } else {
            makeDirectoryFullPath(mIntSDCardPath + DIR_NAME);
        }
    }

    public boolean existExtSDCard() {
		return StringUtils.isNotBlank(mExtSDCardPath);
    }

    public String getCurrentStorage() {
        return mUseExtSDPath ? mExtSDCardPath : mIntSDCardPath;
    }

    /**
     * Returns a size in bytes, or -1 when the chosen root does not exist; getCurrentUsableSpace
     * follows the same rule.
     */
    public long getCurrentTotalSpace() {
        File root = null;
        if (mUseExtSDPath) {
            root = new File(mExtSDCardPath);
        } else {
            root = new File(mIntSDCardPath);
        }
        return (root.exists() ? root.getTotalSpace() : -1);

    }

    public long getCurrentUsableSpace() {
        File root = null;
        if (mUseExtSDPath) {
            root = new File(mExtSDCardPath);
        } else {
            root = new File(mIntSDCardPath);
        }
        return (root.exists() ? root.getUsableSpace() : -1);
    }

    /**
     * The File is returned whether or not mkdir succeeded, so a caller should check isDirectory();
     * a name containing '/' needs its parent directories to exist first.
     */
    public File makeSubDirectory(String subDirName) {
        File dir = null;
        if (mUseExtSDPath) {
            dir = makeDirectoryFullPath(mExtSDCardPath + DIR_NAME + subDirName + "/");
        } else {
            dir = makeDirectoryFullPath(mIntSDCardPath + DIR_NAME + subDirName + "/");
        }
        return dir;
    }

    /**
     * File.delete removes only an empty directory, so deleteAllFiles should run first; this
     * returns false when the directory is missing or still has entries.
     */
    public boolean deleteSubDirectory(String subDirName) {
        File file = null;
        if (mUseExtSDPath) {
            file = new File(mExtSDCardPath + DIR_NAME + subDirName + "/");
        } else {
            file = new File(mIntSDCardPath + DIR_NAME + subDirName + "/");
        }
        return delete(file);
    }

    /**
     * subDirName에 해당하는 경로의 목록을 얻을 수 없으면 true를 반환함.
     * @param subDirName
     *                - sub directory를 입력한다.
     * @return
     */
    public boolean isEmptyDirectory(String subDirName)
    {
        File file = null;
        if (mUseExtSDPath) {
            file = new File(mExtSDCardPath + DIR_NAME + subDirName + "/");
        } else {
            file = new File(mIntSDCardPath + DIR_NAME + subDirName + "/");
        }
		// list() returns null only when the path is missing, is not a directory or cannot be read;
		// an existing directory with no entries gives an empty array, so this returns false for
		// it.
		String[] tempFileList = file.list();
		if(tempFileList == null)
			return true;
		else
			return false;
    }

    /**
     * subDirName에 해당하는 디렉토리에 들어있는 파일을 전부 지운다.
     * @param subDirName
     */
    public void deleteAllFiles(String subDirName)
    {
        File file = null;
        if (mUseExtSDPath) {
            file = new File(mExtSDCardPath + DIR_NAME + subDirName + "/");
        } else {
            file = new File(mIntSDCardPath + DIR_NAME + subDirName + "/");
        }

        // Only direct children are removed: a nested directory that still has entries stays, and a
        // failed delete is not reported.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for(File f : files) {
            if(f != null && f.exists()) {
                f.delete();
            }
        }
    }

    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return delete(file);

    }


    /**
     * Returns null on an I/O error, and also when dir is not a directory.
     */
    public File makeFile(File dir, String fileName) {
        try {
            return makeFileFullPath(dir, fileName);
        } catch(IOException ie) {
            ie.printStackTrace();
            return null;
        }
    }


    /**
     * 이어받기를 수행하는 경우 중간중간 다시 접근해야 하는 상황이 필요해서 생성된 함수
     * 같은 폴더에 같은 이름의 파일이 존재할 경우 기존 파일을 재활용한다.
     * @param dir 다운로드경로 선언부
     * @param fileName 인터페이스로부터 입력받은 파일이름
     * @return RandomAccessFile
     */
    public RandomAccessFile continueMakeFile(File dir, String fileName) {
        // The file is opened in rw mode with its pointer at 0 and its contents kept, so a resuming
        // caller must seek to length() before writing and must close the file. Null comes back
        // when dir is not a directory or when opening fails.
        try {
            return makeRandomAccessFileFullPath(dir, fileName);
        } catch(IOException ie) {
            ie.printStackTrace();
            return null;
        }
    }

    /**
     * 해당 파일이 존재하는지 아닌지 여부를 반환한다.
     * @param dir
     * @param fileName
     * @return
     */
    public boolean isFileExist(File dir, String fileName) {
        // dir must be non-null, and the path is built by joining it and the name with '/'.
        File file = new File(dir.getPath() + "/" + fileName);
        if(file != null && file.exists()) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * 입력받은 인자에 대해 파일명을 파싱한다.
     * @param aRawFileName
     * @param aExt
     * @return
     */
    public String parseFileName(String aRawFileName, boolean aExt) {

        // Cuts from just after the last '/' up to the last '.' when aExt is true. Example:
        // "a/b/video.mp4" gives startIndex 3 and lastExtIndex 9, so the result is "video"; with
        // aExt false it is "video.mp4". Blank input returns null.
        String tempFileName = aRawFileName;
        if (StringUtils.isBlank(aRawFileName))
            return null;
        int startIndex = tempFileName.lastIndexOf("/");
        int lastExtIndex = (aExt) ? tempFileName.lastIndexOf('.') : tempFileName.length();
        // For "a.b/video" the last '.' is at index 1, before the '/' at index 3, so the whole tail
        // "video" is kept instead of cutting with an end before the start.
        lastExtIndex = (lastExtIndex > startIndex) ? lastExtIndex : tempFileName.length(); // 혹시 파일에 '.'이 없는 경우를 위한 예외처리.
        tempFileName = tempFileName.substring(startIndex + 1, lastExtIndex);

        return tempFileName;
    }


    /**
     * 인증서를 확인하기 위해 필요한 경로를 입력받아 얻고자 하는 대상의 파일에대한 path를 알려준다.
     *
     * @param siteLecture sub directory.
     * @param fileName
     * @return
     */
    public String parseCertificateFileName(String siteLecture, String fileName, boolean aExt) {

        if (StringUtils.isBlank(siteLecture))
            return null;

        String tempFileName = parseFileName(fileName, aExt);
        // Uses the same layout of root, DIR_NAME and sub-directory as makeSubDirectory, so the
        // result points into that directory.
        String ret = null;
        if (mUseExtSDPath) {
            ret = mExtSDCardPath + DIR_NAME + siteLecture + "/" + tempFileName;
        } else {
            ret = mIntSDCardPath + DIR_NAME + siteLecture + "/" + tempFileName;
        }
        return ret;
    }


    /**
     * Creates no directories, so initialize should be called after switching to make sure the app
     * directory exists under the new root.
     */
    public void setUseExtSDCard(boolean use) {
        if(StringUtils.isNotBlank(mExtSDCardPath)) {
            mUseExtSDPath = use;
        } else {
            mUseExtSDPath = false;
        }
    }

    public boolean getUseExtSDCard() {
        return mUseExtSDPath;
    }

    private boolean isDirectoryExist(File dir){
        if (dir != null && dir.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An existing path is returned as it is; otherwise a single mkdir is tried, and the File is
     * returned either way.
     */
    private File makeDirectoryFullPath(String path) {
        File destinationDir = null;
        destinationDir = new File(path);
        if (destinationDir.exists()) {
            Logger.d("dir exists");
        } else {
            destinationDir.mkdir();
        }

        return destinationDir;
    }


    /**
     * 이어받기 기능이 수행되어야 하는 경우 기존 파일을 재활용하기 위함.
     * @param dir
     * @param filename
     * @return
     * @throws IOException
     */
    private RandomAccessFile makeRandomAccessFileFullPath(File dir, String filename) throws IOException {

        RandomAccessFile fd = null;
        if (isDirectoryExist(dir)) {
            File f = new File(dir.getPath() + "/" + filename);
            // An existing file is left untouched so that a partial download can be continued.
            if (f.exists()) {

            } else {
                f.createNewFile();
            }
            fd = new RandomAccessFile(f.getAbsolutePath(), "rw");
        }

        return fd;
    }


    private File makeFileFullPath(File dir, String filename) throws IOException {

        File file = null;
        if (isDirectoryExist(dir)) {
            file = new File(dir.getPath() + "/" + filename);
            if (file.exists()) {
                Logger.d(filename + " is exists. so delete exist file.");
                // Deleting first makes a fresh download start from an empty file; if the delete
                // fails, createNewFile returns false and the old file is returned with its
                // contents.
                if (delete(file)) {
                    Logger.d(filename + " delete ok");
                } else {
                    Logger.d(filename + " delete faile");
                }
            }

            if (file.createNewFile()) {
                Logger.d(filename + " createNewFile ok");
            } else {
                Logger.d(filename + " createNewFile fail");
            }
        }

        return file;
    }

    private boolean delete(File file){

        if (file != null && file.exists())
        {
            return file.delete();
        }
        return false;
    }

    /**
     * Uses the application context, not the one passed to getInstance.
     */
    private  String getIntSDCardPath() {


        String resultPath = null;
            // Index 0 of getExternalFilesDirs is the app-specific folder on primary external
            // storage. When the array is empty or that entry is null (storage unmounted), the
            // shared external storage root is used instead.
            File[] fileDirArr = ContextCompat.getExternalFilesDirs(IMGApplication.getAppContext(), null);
            if (fileDirArr != null && fileDirArr.length > 0 && fileDirArr[0] != null) {
                File fileDir = fileDirArr[0];
                resultPath = fileDir.getPath();
            } else {
                resultPath = Environment.getExternalStorageDirectory().getPath();
            }

        return resultPath;
    }


    private String getExtSDCardPath() {
        String resultPath = null;
        // On KitKat and later, index 1 of getExternalFilesDirs is the app folder on secondary
        // storage, present only while such storage is mounted.
        if(LibIMGUtil.isKitKatOrLater()) {
            File[] fileDirArr = ContextCompat.getExternalFilesDirs(IMGApplication.getAppContext(), null);

            if(fileDirArr != null && fileDirArr.length > 1 && fileDirArr[1] != null){
                resultPath = fileDirArr[1].getPath();
            }
        } else {

            // On older releases a mount point qualifies only if it appears in both files, is a
            // directory, and passes both isAvailFileSystem and isAvaliSpace.
            List<String> mountedStorageVoldPathList = readMountsFile();
            List<String> totalStorageVoldPathList = readVoldFile();
            for (int i=0; i<mountedStorageVoldPathList.size(); i++) {
                String mountedPath = mountedStorageVoldPathList.get(i);
                if (totalStorageVoldPathList.contains(mountedPath)) {
                    File file = new File(mountedPath);
                    //디렉토리가 존재하는지 확인
                    boolean dirResult = file.exists() && file.isDirectory();
                    //availFileSystem인지 확인
                    boolean fileSysResult = isAvailFileSystem(mountedPath);
                    //전체용량이 1024000000 바이트 이상인지 확인
                    boolean spaceResult = isAvaliSpace(mountedPath);
                    if (!(dirResult && fileSysResult && spaceResult)) {
                        // Decrementing i after remove keeps the loop from skipping the element
                        // that shifts into position i.
                        mountedStorageVoldPathList.remove(i--);
                    }
                } else {
                    mountedStorageVoldPathList.remove(i--);
                }
            }

            // Zero or several candidates give null, which keeps setUseExtSDCard on internal
            // storage.
            if (mountedStorageVoldPathList.size() == 1) {
                resultPath = mountedStorageVoldPathList.get(0);
            }
        }
        return resultPath;
    }

    private List<String> readMountsFile(){
        /**
         * Scan the /proc/mounts file and look for lines like this:
         * /dev/block/vold/179:1 /mnt/sdcard vfat
         * rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask=0602,dmask=
         * 0602,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro 0 0
         * When one is found, split it into its elements and then pull out the path to the that mount point
         * and add it to the storage list.
         */

        List<String> tempList = new ArrayList<String>();
        File file = new File("/proc/mounts");
        Scanner scanner = null;
        try {
            scanner = new Scanner(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }


        if (null != scanner) {
            while(scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("/dev/block/vold/")) {
                    // The line is split on spaces or tabs, and the second field is the mount
                    // point, as in the example above.
                    String[] split = line.split("[ \t]+");
                    String mountPoint = split[1];
                    tempList.add(mountPoint);
                }
            }
            scanner.close();
        }

        return tempList;
    }

    private List<String> readVoldFile(){
        /**
         * read vold file.
         */

        List<String> tempList = new ArrayList<String>();
        File file = new File("/system/etc/vold.fstab");
        Scanner scanner = null;
        try {
            scanner = new Scanner(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }


        if (null != scanner) {
            while(scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    String[] split = line.split("[ \t]+");
                    // The third field is the mount path, and everything from ':' on is dropped, so
                    // "/mnt/ext:1" becomes "/mnt/ext".
                    String mountPoint = split[2];
                    if(mountPoint.contains(":")){
                        mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
                    }

                    tempList.add(mountPoint);
                }
            }
            scanner.close();
        }

        return tempList;
    }

    private boolean isAvaliSpace(String fileSystem){
        File file = new File(fileSystem);

        return file.getTotalSpace() >= 1024000000;
    }

    private boolean isAvailFileSystem(String fileSystem){

        // Exception File System
        String[] unAvailFileSystemList = {"/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs", "/firmware"};
        // Matching uses contains rather than startsWith, so "/mnt/sdcard/data" is also rejected
        // because it contains "/data".
        for (String unAvailFile : unAvailFileSystemList){
            if (fileSystem.contains(unAvailFile)){
                return false;
            }
        }

        // The primary external storage root is rejected so that it cannot be chosen as the
        // external SD card.
        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(fileSystem)) {
            return false;
        }


        return true;
    }
}
