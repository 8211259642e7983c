/*
 * Builds the app's file and directory paths once, when the class is first loaded, from the app
 * context: most sit under an internal files folder, and the APK path sits under external files
 * when that is available. Helper methods create fresh names stamped with the current time in
 * milliseconds, return per-user document paths, create the folders, and move files out of an older
 * external cache folder. The context in AppContextHolder must be set before any member is touched,
 * because every static field reads it during class initialization.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;

import com.app.lorrera.net.AppContextHolder;
import com.basic.file.FileUtils;

import java.io.File;
import java.io.IOException;

public class AppPaths {

    /**
     * Holds an empty string when the platform reports no external files directory. Both apkPath
     * and ensureDirectories test for that empty value.
     */
    public static final String externalFilesDir = getExternalFilesPath();
    public static final String appDir = AppContextHolder.getContext().getFilesDir() + "/LorreRaFiles";
    /**
     * The trailing slash lets callers add a file name straight on, as newImagePath does.
     */
    public static final String imageDir = appDir + "/image/";
    public static final String logFilePath = appDir + "/log.log";
    public static final String crashLogPath = appDir + "/LorreRaQuanZhiCrash.log";
    public static final String voiceDir = appDir + "/voice/";
    public static final String videoDir = appDir + "/video/";
    public static final String searchHistoryPath = appDir + "/组合搜索历史记录.txt";

    public static final String historySearchPath = appDir + "/historySearchData.txt";
    public static final String footprintPath = appDir + "/足迹.txt";
    public static final String nearbySearchPath = appDir + "/附近工作搜索条件.txt";
    public static final String recentJobIdPath = appDir + "/七天内查看过的职位id.txt";

    /**
     * Copies each file from LorreRaCacheFiles in the external cache into appDir, then deletes the
     * source directory. Any exception is swallowed.
     */
    public static void migrateCacheFiles() {
        // Each file is copied, then its source is deleted. The folder is removed last because
        // File.delete removes a directory only when it is empty.
        try {
            String sdCacheFilePath = AppContextHolder.getContext().getExternalCacheDir()
                    + "/LorreRaCacheFiles";
            File sdCacheFile = new File(sdCacheFilePath);
            if (sdCacheFile.exists()) {
                String[] files = sdCacheFile.list();
                for (String file : files) {
                    FileUtils.copyFile(sdCacheFilePath + "/" + file, appDir + "/" + file);
                    new File(sdCacheFilePath + "/" + file).delete();
                }
                new File(sdCacheFilePath).delete();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * With a clock value of 1234 this returns imageDir + "1234.jpg". Two calls in the same
     * millisecond return the same path.
     */
    public static String newImagePath() {
        return imageDir + System.currentTimeMillis() + ".jpg";
    }

    /**
     * The suffix has to include its dot: ".mp3" gives appDir + "/1234.mp3".
     */
    public static String newFilePath(String fileSuffix) {
        return appDir + "/" + System.currentTimeMillis() + fileSuffix;
    }

    public static String newVideoPath(String fileSuffix) {
        return videoDir + System.currentTimeMillis() + fileSuffix;
    }

    private static String getExternalFilesPath() {
        // The platform returns null when shared storage is unavailable. That case is mapped to an
        // empty string here rather than left as null.
        File externalRootFile = AppContextHolder.getContext().getExternalFilesDir("");
        if (externalRootFile != null) {
            return externalRootFile.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Types 1 to 4 each give a separate file whose name starts with the user's cache key. With no
     * user id, or with any other type, the result is an empty string, which callers must check
     * for.
     */
    public static String getSecretaryDocPath(int type) {
        if (TextUtils.isEmpty(UserPreferences.getUserId())) {
            return "";
        }

        if (type == 1) {
            return appDir + "/" + CommonUtils.getUserCacheKey() + "求职小秘书.txt";
        } else if (type == 2) {
            return appDir + "/" + CommonUtils.getUserCacheKey() + "兼职小秘书.txt";
        } else if (type == 3) {
            return appDir + "/" + CommonUtils.getUserCacheKey() + "系统通知.txt";
        } else if (type == 4) {
            return appDir + "/" + CommonUtils.getUserCacheKey() + "汇博客服.txt";
        } else {
            return "";
        }
    }

    /**
     * Static initializers run in textual order, so externalFilesDir is already set here even
     * though this field is declared below the methods. The version name is read only once, at
     * class load.
     */
    public static String apkPath = !TextUtils.isEmpty(externalFilesDir)
            ? externalFilesDir + File.separator + "汇博全职" + CommonUtils.getVersionName() + ".apk"
            : appDir;

    /**
     * Empty entries, such as a missing external directory, are skipped. mkdirs also creates any
     * missing parent folders, so call this before writing into these paths.
     */
    public static void ensureDirectories() {
        String[] dirs = new String[]{externalFilesDir, appDir, appDir, voiceDir, videoDir, imageDir};

        for (String dir : dirs) {
            if (!TextUtils.isEmpty(dir)) {
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
    }

    public static void writeLogFile(String inputData) {
        // The target file is per user, named by the cache key plus ".txt". An IOException is only
        // printed, so the caller never learns that the write failed.
        try {
            FileUtils.writeText(appDir + "/" + CommonUtils.getUserCacheKey() + ".txt", inputData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
