/*
 * Creates picture handles and routes activity results back to them. createHandle gives each handle
 * three request codes above the current base, then moves the base up to that handle's last code,
 * so handles made one after another get different codes. Live handles sit in a static map keyed by
 * their codes, where dispatchActivityResult finds them. The class also builds the gallery and
 * camera Intents that handles launch.
 */
package com.basic.tools.glide;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.basic.app.AppContext;
import com.basic.debug.log.Logger;
import com.basic.permission.PermissionUtils;
import com.basic.init.BasicParameterBridge;
import com.basic.util.ToastUtils;
import com.basic.file.StoragePaths;
import com.lorrera.basic.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PicturePicker {

    /**
     * Starting base: the first handle gets 54546 to 54548, the base becomes 54548, and the next
     * handle gets 54549 to 54551.
     */
    private static int baseRequestCode = 54545;
    /**
     * Static and shared by every host; entries leave only through removeHandle, which a handle
     * calls on destroy.
     */
    private static Map<String, BasicPictureHandle> pendingHandles = new HashMap<>();

    static void removeHandle(@NonNull String key) {
        pendingHandles.remove(key);
    }

    public static BasicPictureHandle createHandle(Object object) {
        BasicPictureHandle handle = new BasicPictureHandle(object, baseRequestCode);
        // The base is raised before the next handle is made, so code ranges do not overlap.
        baseRequestCode = handle.getPreviewRequestCode();
        pendingHandles.put(handle.getRequestKey(), handle);
        return handle;
    }

    /**
     * @return 通过Android自带的系统的图库选择图片的Intent
     */
    public static Intent createGalleryIntent() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            // ACTION_GET_CONTENT with an image type lets any app that supplies images answer; the
            // chosen image comes back as data.getData().
            intent.setAction(Intent.ACTION_GET_CONTENT);
            return intent;
        } catch (Exception e) {
            Logger.error("BasicPicturePicker", e);
        }
        return null;
    }

    public static Intent createCameraIntent() {
        // Permission is checked again here, so callers receive null after a toast when it is
        // missing.
        if (!PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA)) {
            String msg = AppContext.getContext().getResources().getString(R.string.basic_request_camera_setting);
            ToastUtils.showToast(msg);
            return null;
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(StoragePaths.createImagePath());
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(AppContext.getContext(), BasicParameterBridge.getInstance().getAppKey(), file);
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // This extra is how the handle learns which file the camera will write.
        camera.putExtra("requestCameraTempFile", file.getAbsolutePath());
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return camera;
    }

    private static BasicPictureHandle findHandle(int requestCode) {
        for (String key : pendingHandles.keySet()) {
            // Matching is by substring, e.g. code 54547 finds the key "54546-54547-54548"; the
            // first match in map order is returned.
            if (key.contains(String.valueOf(requestCode))) {
                return pendingHandles.get(key);
            }
        }
        return null;
    }

    public static void dispatchActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        String requestCodeString = String.valueOf(requestCode);
        String baseRequestCodeString = String.valueOf(baseRequestCode);
        // Only codes with as many digits as the current base are looked up, e.g. 5 for base 54548;
        // other codes are ignored without searching.
        if (requestCodeString.length() == baseRequestCodeString.length()) {
            BasicPictureHandle handle = findHandle(requestCode);
            if (null != handle) {
                handle.handleActivityResult(requestCode, data, resultCode);
            }
        }
    }

}
