package com.app.lorrera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.app.lorrera.activity.EditPicturesActivity;
import com.basic.BasicToolsConfig;
import com.basic.tools.glide.BasicPictureHandle;

/**
 * Lets the user take a photo or choose one from the album, shows it in EditPicturesActivity (which
 * crops a resume head photo and uploads it) and hands the answer to the callback.
 */
public class PictureEditorHelper {

    /**
     * host is a BasicActivity or a BasicFragment of this app; EditPicturesActivity learns from the
     * host's name whether it is a resume screen.
     */
    public static void openPictureEditor(Object host, BasicPictureHandle.SingleResultCallback callback) {
        openPictureEditor(host, true, callback);
    }

    /**
     * withEditor false skips EditPicturesActivity: the callback gets the chosen local file.
     */
    public static void openPictureEditor(Object host, boolean withEditor, BasicPictureHandle.SingleResultCallback callback) {
        Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final BasicPictureHandle handle = BasicToolsConfig.getTools(host).getPictureHandle();
        if (withEditor) {
            Intent editor = handle.buildPreviewIntent(EditPicturesActivity.class, "selectedImagePath", "image_data");
            editor.putExtra("comeFromThatActivity", host.getClass().getSimpleName());
            handle.withPreviewIntent(editor);
        }
        handle.setSingleResultCallback(callback);
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    if (which == 0) {
                        handle.takePhoto();
                    } else {
                        handle.pick();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
