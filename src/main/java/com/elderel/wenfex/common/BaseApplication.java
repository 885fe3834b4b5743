/*
 * Process-wide setup and shared state. onCreate stores the application context, creates the
 * external-storage folders, initialises ImageLoaderUtils and a SharedPreferencesManager named
 * "ELDEREL", and reads the telephony device ID. The folder paths are static and are set only when
 * storage is mounted, so each path getter returns null otherwise and recreates its folder if it is
 * missing. A static UserMoney is cached with a fallback object, and exitApp ends the process after
 * a delay.
 */
package com.elderel.wenfex.common;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.utils.ImageLoaderUtils;
import com.elderel.wenfex.user.model.UserMoney;

import java.io.File;

public class BaseApplication extends Application {
    public static String DEVICE_NAME = "mobile";
    public static String DEVICE_ID;
    public static final String fileDirs = "/ELDEREL";
    public static String videoDirs;
    public static String imgDirs;
    public static String downloadDirs;
    /**
     * Null until onCreate runs; getInstance returns this application context.
     */
    private static Context instance;

    private static UserMoney mUserMoney;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = getContext();
        createSDCardDir();
        ImageLoaderUtils.init(this);
        // Needs the phone-state permission to read the device ID.
        DEVICE_ID = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        SharedPreferencesManager.getSharedPreferencesManager(this,"ELDEREL");
    }

    public static void setUserMoney(UserMoney um){
        mUserMoney = um;
    }

    /**
     * Never returns null: with nothing stored it builds a new UserMoney on each call, and that
     * object is not kept unless it is passed to setUserMoney.
     */
    public static UserMoney getUserMoney(){
        if(mUserMoney != null){
            return mUserMoney;
        }else{
            return new UserMoney();
        }
    }

    public static Context getInstance()
    {
        return instance;
    }

    public Context getContext() {
        return this;
    }

    public void exitApp() {
        Handler handler = new Handler();
        // Posted to the calling thread's Looper, so it runs 500 ms after exitApp returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
                System.gc();
                android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.killBackgroundProcesses(getPackageName());
            }
        }, 500);
    }

    public void createSDCardDir() {
        // When storage is not mounted, the three path fields stay null and every path getter
        // returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String path = sdcardDir.getPath() + fileDirs;
            videoDirs = path + "/video";
            // For example, a storage root of /sdcard gives /sdcard/ELDEREL/EldeRel.
            imgDirs = path + "/EldeRel";
            downloadDirs = path + "/download";
            // Only the root and image folders are created here; the video and download folders are
            // made on the first call to their getters.
            File path1 = new File(path);
            if (!path1.exists()) {
                path1.mkdirs();
            }
            File path2 = new File(imgDirs);
            if (!path2.exists()) {
                path2.mkdirs();
            }
        }
    }

    /**
     * For a /sdcard storage root this returns /sdcard/ELDEREL/video, creating the folder again if
     * it was deleted.
     */
    public String getVideoPath() {
        if (videoDirs == null) {
            return null;
        }
        File path1 = new File(videoDirs);
        if (!path1.exists()) {
            path1.mkdirs();
        }
        return videoDirs;
    }

    public String getImgPath() {
        if (imgDirs == null) {
            return null;
        }
        File path1 = new File(imgDirs);
        if (!path1.exists()) {
            path1.mkdirs();
        }
        return imgDirs;
    }

    public String getDownloadPath() {
        if (downloadDirs == null) {
            return null;
        }
        File path1 = new File(downloadDirs);
        if (!path1.exists()) {
            path1.mkdirs();
        }
        return downloadDirs;
    }
}
