/*
 * Resolves a content or file Uri to a BasicMediaFileInfo with path, name, suffix and size. When
 * the resolved path can't be read, it can copy the data to a local path. getMediaFileInfoWithName
 * first tries a file: Uri, then a MediaStore query on Android Q and later or a GetPhotoAlbumPath
 * lookup on older releases, and otherwise falls back to an info holding only the Uri. The stream
 * and descriptor openers read through the app's ContentResolver and log failures instead of
 * throwing them.
 */
package com.basic.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.basic.app.AppContext;
import com.basic.debug.log.Logger;
import com.basic.tools.album.ui.BasicMediaFileInfo;
import com.basic.file.FileUtils;
import com.example.librarydemo.GetPhotoAlbumPath;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class MediaFileUtils {

    /**
     * Returns false when the copy reports failure or throws IOException.
     */
    private static boolean copyToPath(Uri uri, String path) {
        boolean result = false;
        try {
            FileDescriptor uriDescriptor = openFileDescriptorFromApp(uri);
            result = FileUtils.copyDescriptorToFile(uriDescriptor, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static BasicMediaFileInfo getMediaFileInfo(@NonNull Uri uri) {
        // An empty path means no copy is attempted.
        return getMediaFileInfoWithName(uri, "");
    }

    /**
     * The returned info is never null. When every lookup fails or throws, the finally block builds
     * a minimal info with the Uri string as its path.
     */
    public static BasicMediaFileInfo getMediaFileInfoWithName(@NonNull Uri uri, String path) {
        BasicMediaFileInfo fileInfo = null;
        try {
            fileInfo = parseFileUri(uri);
            if (fileInfo == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //android10 uri
                    fileInfo = queryMediaFileInfo(uri);
                } else {
                    //android9 uri
                    String filePath = GetPhotoAlbumPath.getPath(AppContext.getContext(), uri);
                    // If the lookup gives null, new File throws NullPointerException, which the
                    // catch logs before the fallback runs.
                    File file = new File(filePath);
                    Uri fileUri = Uri.fromFile(file);
                    fileInfo = parseFileUri(fileUri);
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            if (fileInfo == null) {
                fileInfo = new BasicMediaFileInfo();
                fileInfo.setPath(uri.toString());
                fileInfo.setUri(uri);
            }
        }
        // Copies only when a target path is given and the resolved path can't be read, for example
        // a Q content Uri whose query left the path empty. On success the info points at the copy.
        if (!TextUtils.isEmpty(path)) {
            boolean isExisted = false;
            String realPath = fileInfo.getPath();
            if (!TextUtils.isEmpty(realPath)) {
                File file = new File(realPath);
                isExisted = file.canRead();
            }
            if (!isExisted && copyToPath(uri, path)) {
                fileInfo.setPath(path);
            }
        }

        return fileInfo;
    }

    private static BasicMediaFileInfo parseFileUri(@NonNull Uri uri) {
        // Only file: Uris are handled here; any other scheme returns null so the caller tries its
        // next strategy.
        if (!TextUtils.equals(uri.getScheme(), "file")) {
            return null;
        }
        BasicMediaFileInfo fileInfo = new BasicMediaFileInfo();
        final String filePath = uri.getPath();
        fileInfo.setUri(uri);
        if (TextUtils.isEmpty(filePath)) {
            fileInfo.setPath(uri.toString());
        } else {
            fileInfo.setPath(filePath);
            // The suffix keeps its dot, so /sdcard/a.jpg gives ".jpg".
            if (filePath.lastIndexOf(".") >= 0) {
                fileInfo.setFileType(filePath.substring(filePath.lastIndexOf(".")));
            }
        }
        return fileInfo;
    }


    /**
     * A null context or uri throws NullPointerException with the given message. Any failure to
     * open is logged and gives null.
     */
    public static FileDescriptor openFileDescriptor(Context context, Uri uri) {
        Objects.requireNonNull(context, "context is null");
        Objects.requireNonNull(uri, "uri is null");
        FileDescriptor result = null;
        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            result = pfd.getFileDescriptor();
        } catch (Exception e) {
            Logger.logError(e);
        }
        return result;
    }

    public static FileDescriptor openFileDescriptorFromApp(Uri uri) {
        return openFileDescriptor(AppContext.getContext(), uri);
    }

    /**
     * Returns null after logging when the resolver can't open the Uri. The caller owns any
     * returned stream and must close it.
     */
    public static InputStream openInputStream(Context context, Uri uri) {
        Objects.requireNonNull(context, "context is null");
        Objects.requireNonNull(uri, "uri is null");
        InputStream result = null;
        try {
            result = context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return result;
    }

    public static InputStream openInputStreamFromApp(Uri uri) {
        return openInputStream(AppContext.getContext(), uri);
    }

    private static BasicMediaFileInfo queryMediaFileInfo(@NonNull Uri uri) {
        // On Q and later the name and suffix come from DISPLAY_NAME and the path stays empty. On
        // older releases the DATA column gives the path instead.
        boolean bFullUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        Cursor fileCursor = null;
        BasicMediaFileInfo fileInfo = null;
        try {
            fileCursor = contentResolver.query(uri, null, null, null, null);
            if (fileCursor != null && fileCursor.moveToFirst()) {
                fileInfo = new BasicMediaFileInfo();
                String filePath = "";
                if (bFullUri) {
                    String fileName = fileCursor.getString(fileCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    fileInfo.setFileName(fileName);
                    if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") >= 0) {
                        String suffix = fileName.substring(fileName.lastIndexOf("."));
                        fileInfo.setFileType(suffix);
                    }
                } else {
                    filePath = fileCursor.getString(fileCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                }
                long fileSize = fileCursor.getLong(fileCursor.getColumnIndex(MediaStore.MediaColumns.SIZE));

                fileInfo.setFileLength(fileSize);
                fileInfo.setUri(uri);
                fileInfo.setPath(filePath);

                // The name and suffix are taken from the path only when the query left them empty.
                if (!TextUtils.isEmpty(filePath)) {
                    if (TextUtils.isEmpty(fileInfo.getFileName())) {
                        String fileName = filePath.substring(filePath.lastIndexOf(File.pathSeparator));
                        fileInfo.setFileName(fileName);
                    }
                    if (TextUtils.isEmpty(fileInfo.getFileType())) {
                        String suffix = filePath.substring(filePath.lastIndexOf("."));
                        fileInfo.setFileType(suffix);
                    }
                }
            }
        } finally {
            // The cursor is closed even when reading a column throws. The exception still
            // propagates to getMediaFileInfoWithName, which logs it.
            if (fileCursor != null) {
                fileCursor.close();
            }
        }
        return fileInfo;
    }

}
