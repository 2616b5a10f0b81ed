/*
 * Static helpers covering network state through ConnectivityManager and WifiManager, the
 * auto-rotate setting, screen size class, the app's version code against a required one, time and
 * number formatting, query parameter names, and two root checks. The helpers hold no state and do
 * not call one another, except isRootingFile, which turns fixed paths into File objects with
 * createFiles and tests them with checkRootingFiles.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {
    // 네트워크(3G & 4G) 및 WiFi 연결 가능 체크
    public static boolean isNetworkAvailable(Context context){
        // True when there is an active network and it reports itself available, whatever its type.
        boolean isAvailable = false;
        ConnectivityManager connectivityMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
        
        if(networkInfo != null && networkInfo.isAvailable()){
            isAvailable = true;
        }
        return isAvailable;
    }
    
    public static boolean isWifi(Context context){
        boolean isWifi = false;
        
        try{
            // getNetworkInfo returns null when the device does not support the Wi-Fi type; the
            // NullPointerException that follows is caught and reported as false.
            ConnectivityManager connectivityMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();        
        
            if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
                isWifi = true;
            }
        }catch(NullPointerException e){
            isWifi = false;
        }
        return isWifi;
        
    }

    // WiFi(AP) 연결 가능 체크
    public static boolean isWifiAvailable(Context context){
        // All conditions must hold at once: an assigned IP, an SSID, a completed supplicant
        // handshake, a detailed state of connected or obtaining an address, and a signal above -75
        // dBm. For example, -60 passes and -80 fails.
        boolean isAvailable = false;
        WifiManager wMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wMgr.getConnectionInfo();
        
        if(wInfo != null){
            NetworkInfo.DetailedState dsNetwork = WifiInfo.getDetailedStateOf(wInfo.getSupplicantState());

            if(wInfo.getIpAddress() > 0 
                    && wInfo.getSSID() != null
                    && wInfo.getSupplicantState().toString().equals("COMPLETED") 
                    && ((dsNetwork == NetworkInfo.DetailedState.CONNECTED || dsNetwork == NetworkInfo.DetailedState.OBTAINING_IPADDR)) 
                    && wInfo.getRssi() > -75){
            	isAvailable = true;
            }
        }
        return isAvailable;
    }
    
    public static boolean isAccelerometerRotation(Context context) {
        boolean isRotation = true;
        try {
            // A setting value of 1 means rotation is on. A missing setting reads as 0, and any
            // exception yields false.
            isRotation = (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        } catch (Exception e) {
            e.printStackTrace();
            isRotation = false;
        }
        return isRotation;
    }
    
    public static boolean isMobileConnection(Context context) {
        boolean isMobile = false;
        NetworkInfo activeInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeInfo == null) {
            return false;
        }
        int networkType = activeInfo.getType();
        // Only the five mobile types listed count; Wi-Fi and any other active type give false.
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE: 
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                isMobile = true;
                break;
        }
        return isMobile;
    }
    
    public static boolean isLowerReqVersion(Context context, String reqVersion) {
        boolean isLower = false;
        PackageInfo packageInfo = null;
        int thisVersionNumber = -1;
        
        try {
            //get this app version 
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, the version stays -1, so any non-negative required
            // version counts as higher and the method returns true.
            thisVersionNumber = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception(e.getMessage());
        }
        
        try {
            // Example: versionCode 12 with reqVersion "15" gives true, and with "12" gives false;
            // a non-numeric reqVersion leaves the result false.
            isLower = (thisVersionNumber < Integer.parseInt(reqVersion));
        } catch (NumberFormatException e) {
            Logger.e("reqVersion: " + e.getMessage());
        }
        
        return isLower;
    }
    
    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Masking with XLARGE leaves just the XLARGE value (4), so only those bits of the size
        // field are tested: XLARGE screens pass, while LARGE (3) and NORMAL (2) do not.
        int xlarge = (Configuration.SCREENLAYOUT_SIZE_MASK & Configuration.SCREENLAYOUT_SIZE_XLARGE);
        return ((config.screenLayout & xlarge) == xlarge);
    }
    
    public static String getHourTimeFormat(int msec) {
        // Example: 3,725,000 ms becomes 3725 s, then 62 min 5 s, then 1 h 2 min, formatted as
        // 01:02:05.
        int seconds = msec / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    } 
    
    public static String getMinuteTimeFormat(int msec) {
        int seconds = msec / 1000;
        // Minutes are not wrapped into hours here, so 3,725,000 ms formats as 62:05.
        int minutes = seconds / 60;
        seconds %= 60;

        return String.format("%02d:%02d", minutes, seconds);
    } 
    
    public static float formatFloat(float value) {
    	// Rounds to two decimals through text. Locale.US keeps the decimal separator a dot so
    	// parseFloat can read it back, e.g. 3.14159 becomes "3.14" and then 3.14.
    	return Float.parseFloat(String.format(Locale.US, "%.2f", value));
    }
    
    public ArrayList<String> getQueryParamNames(String queryString) {
        ArrayList<String> result = new ArrayList<String>();
        
        int nextStartPosition = 0;
        int firstEqualPosition = queryString.indexOf("=");
        int nextAndPosition = 0;
        
        // Each name runs from the current start to the next '=', and the next start is just past
        // the following '&'. For "a=1&b=2": the name "a" spans 0 to 1, '&' at 3 makes the start 4,
        // '=' at 5 gives "b", and no further '&' ends the loop. A string with no '=' returns null
        // rather than an empty list.
        if(firstEqualPosition != -1){
            nextAndPosition = firstEqualPosition;
            
            while(nextAndPosition != -1){
                String paramName = queryString.substring(nextStartPosition, nextAndPosition);
                result.add(paramName);
                
                nextStartPosition = queryString.indexOf("&", nextAndPosition);
                if(nextStartPosition == -1) break;
                // skip the '&' separator
                nextStartPosition++;
                
                nextAndPosition = queryString.indexOf("=", nextStartPosition);
            }
        }else{
            return null;
        }
        
        return result;
    }
    
    public static boolean isRooted() {
    	// True whenever starting "su" does not throw IOException. The started process is neither
    	// waited on nor inspected; it is destroyed at once, which also closes its streams.
    	boolean isRooted = true;
    	try {
    		Runtime.getRuntime().exec("su").destroy();
    	} catch (IOException e) {
    		isRooted = false;
    	}
    	
    	return isRooted;
    }
    
    private static File[] createFiles(String[] sFiles) {
        File [] rootingFiles = new File [sFiles.length];
        
        for (int i = 0; i < rootingFiles.length; i++) {
            rootingFiles[i] = new File(sFiles[i]);
        }
        
        return rootingFiles;
    }
    
    private static boolean checkRootingFiles(File ... files) {
        boolean isRootingFileExist = false;
        
        
        // Returns true at the first path that exists as a regular file; null entries and
        // directories do not count.
        for (File f : files) {
            if (f != null && f.exists() && f.isFile()) {
            	isRootingFileExist = true;
                break;
            }
        }

        return isRootingFileExist;
    }
    
    @SuppressLint("SdCardPath")
	public static boolean isRootingFile() {
        String[] rootingFilePath = {"/system/bin/su","/system/xbin/su","/system/app/SuperUser.apk", "/data/data/com.noshufou.android.su"};
        return checkRootingFiles(createFiles(rootingFilePath));
    }
}
