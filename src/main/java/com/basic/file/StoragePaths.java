/*
 * Builds paths under the app's internal files directory; rootDir is computed when the class first
 * loads, so AppContext must already supply a context then. createDirs makes the directories that
 * createImagePath paths need.
 */
package com.basic.file;

import android.text.TextUtils;

import com.basic.app.AppContext;

import java.io.File;

@SuppressWarnings("all")
public class StoragePaths {

    public static final String rootDir = AppContext.getContext().getFilesDir() + "/basicToolsLibs";
    public static final String voiceDir = rootDir + "/voice/";
    public static final String videoDir = rootDir + "/video/";
    public static final String imageDir = rootDir + "/image/";

    /**
     * @return image path of current device, likely "root_path + /image/system_timemillis.jpg"
     */
    public static String createImagePath() {
        // Names use the current millisecond, so two calls within the same millisecond return the
        // same path.
        return imageDir + System.currentTimeMillis() + ".jpg";
    }

    public static void createDirs() {
        String[] dirs = new String[]{rootDir, voiceDir, videoDir, imageDir};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public static boolean isUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        } else {
            // Matches "http" anywhere in the string, ignoring case, so a path such as
            // /data/http_cache/a.jpg also counts as a URL.
            return imageUrl.toLowerCase().contains("https")
                    || imageUrl.toLowerCase().contains("http");
        }
    }
}
