/*
 * Measures and clears a cache directory given as a path. getCacheSize sums file lengths
 * recursively and formats the total with two decimals in 1024-based units. clearCache deletes the
 * tree depth-first and then has FilePaths recreate its directories. Both do their file work only
 * when external storage reports MEDIA_MOUNTED.
 */
package com.lorrera.recruit.utils;

import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * @className: FileCacheUtils
 * @packageName: com.lorrera.recruit.utils
 * @package: com.lorrera.recruit.utils
 * @describe: 缓存工具类
 */
public class FileCacheUtils {
    public static void clearCache(String url) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(url);
            deleteRecursive(file);
        }

        // Runs whether or not storage was mounted and whether or not the delete succeeded.
        FilePaths.createDirs();
    }

    /**
     * Children are removed before their directory because File.delete fails on a non-empty
     * directory. The first entry that cannot be deleted stops the walk and returns false, leaving
     * the remaining entries in place.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                for (String entry : fileOrDirectory.list()) {
                    if (!deleteRecursive(new File(fileOrDirectory, entry))) {
                        return false;
                    }
                }
            }

            if (fileOrDirectory.delete()) {
                return true;
            }
        }

        return false;
    }

    private static long getFolderSize(File dir) {
        long dirSize = 0L;

        try {
            // listFiles returns null for a plain file or an unreadable directory. The resulting
            // exception is caught and the sum gathered so far is returned, so a missing path
            // measures as 0.
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    dirSize += getFolderSize(files[i]);
                } else {
                    dirSize += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dirSize;
    }

    private static String formatSize(double size) {
        double kiloByte = size / 1024.0D;
        // Anything under 1024 bytes is reported as "0K". Each tier divides by 1024: 1,572,864
        // bytes is 1536 KB, then 1.5 MB, printed as "1.50MB"; 2048 bytes prints "2.00KB".
        if (kiloByte < 1.0D) {
            return "0K";
        } else {
            double megaByte = kiloByte / 1024.0D;
            if (megaByte < 1.0D) {
                // Building from Double.toString gives BigDecimal the shortest decimal form of the
                // double, so HALF_UP rounds the printed digits.
                BigDecimal result1 = new BigDecimal(java.lang.Double.toString(kiloByte));

                return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                double gigaByte = megaByte / 1024.0D;
                if (gigaByte < 1.0D) {
                    BigDecimal result2 = new BigDecimal(java.lang.Double.toString(megaByte));

                    return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    double teraBytes = gigaByte / 1024.0D;
                    if (teraBytes < 1.0D) {
                        BigDecimal result3 = new BigDecimal(java.lang.Double.toString(gigaByte));

                        return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        BigDecimal result4 = new BigDecimal(teraBytes);
                        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
    }

    public static String getCacheSize(String url) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            long fileSize = 0L;
            File file = new File(url);
            fileSize += getFolderSize(file);

            return formatSize(fileSize);
        } else {
            // Unmounted storage reports "0K".
            return formatSize(0.0D);
        }
    }
}
