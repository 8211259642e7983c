/*
 * Deletes files or directory trees, measures a file or directory size in bytes, and formats byte
 * counts as text with two decimals. deletePath and getSize take a path string and hand directories
 * to private recursive helpers that walk the children depth-first.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils {
    /**
     * Deletes the children before the directory itself, since a non-empty directory can't be
     * deleted. The first failed child stops the walk and returns false, leaving later siblings in
     * place. Null input returns false.
     */
    private static boolean deleteRecursively(File file) {
        if (null != file && file.isDirectory()) {
            String[] children = file.list();
            int length = children.length;
            for (int i = 0; i < length; i++) {
                String child = children[i];
                if (!TextUtils.isEmpty(child)) {
                    boolean success = deleteRecursively(new File(file, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return null != file && file.delete();
    }

    public static boolean deletePath(String path) {
        File file = new File(path);
        boolean delFile = false;
        if (file.exists()) {
            delFile = deleteRecursively(file);
            // Runs whenever the path existed, whether or not the deletion succeeded.
            AppPaths.ensureDirectories();
        }
        return delFile;
    }

    public static String formatSize(double size) {
        double kiloByte = size / 1024;
        // Each step divides by 1024, and anything under 1024 bytes shows as 0B. Example: 1536
        // gives 1.5 KB, which is below 1 MB, so the result is 1.50KB.
        if (kiloByte < 1) {
            // 最小显示 byte
            return "0B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            //最小显示 KiloByte
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // 最小显示 Mega Byte
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";

        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {//最小显示 Giga Byte
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        //最大显示 Tera Byte
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
    }

    /**
     * Adds up the lengths of plain files and recurses into subdirectories; any exception is logged
     * and the sum gathered so far is returned.
     */
    private static long getFolderSize(java.io.File file) {
        long size = 0;
        try {
            java.io.File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return size;
    }


    /**
     * 获取文件或文件夹大小
     */
    public static long getSize(String path) {
        // Stays 0 for a path that doesn't exist or is neither a file nor a directory.
        long size = 0;
        java.io.File file = new java.io.File(path);
        if (file.exists()) {
            if (file.isFile()) {
                size = file.length();
            } else if (file.isDirectory()) {
                size = getFolderSize(file);
            }
        }
        return size;
    }
}
