/*
 * Builds the fixed file and directory paths for cached images, logs, cached search data and the
 * downloaded apk, all under an AcmeFiles folder in the app's internal files directory. The
 * constants are computed once, when the class is first loaded, so the app context must already be
 * available at that point.
 */
package com.lorrera.recruit.utils;

import com.lorrera.recruit.support.AppContextHolder;

import java.io.File;

public class FilePaths {
    //-------------------图片路径(网络->file)--------------------//
    public static final String baseDir = AppContextHolder.getContext().getFilesDir() + "/AcmeFiles";
    public static final String imageDir = baseDir + "/image/";
    public static final String voiceDir = baseDir + "/voice/";
    //-------------------日志文件-------------------//
    public static final String logFile = baseDir + "/enp_log.log";
    //--------------欢迎页广告文件-------------------------//
    public static final String welcomeAdvCacheFile = baseDir + "/enp_welcomeAdvCache.txt";
    //------------------------职位--------------------//
    public static final String findSearchResumeConditionFile = baseDir + "/enp_findSearchResumeCondition.txt";
    public static final String searchHopeWorkAddressFile = baseDir + "/enp_searchHopeWorkAddress.txt";
    //apk下载路径
    public static final String apkFile = baseDir + File.separator + "Acme全职" + AppUtils.getVersionName() + ".apk";

    public static final String crashLogFile = baseDir + "/AcmeQiYeCrash.log";

    /**
     * Names each image after the current time in milliseconds, for example imageDir +
     * 1700000000000.jpg; two calls within the same millisecond return the same path.
     */
    public static String newImagePath() {
        return imageDir + System.currentTimeMillis() + ".jpg";
    }

    public static void createDirs() {
        String[] dirs = new String[]{
                baseDir,
                baseDir,
                imageDir
        };

        for (int i = 0; i < dirs.length; i++) {
            File file = new File(dirs[i]);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }
}
