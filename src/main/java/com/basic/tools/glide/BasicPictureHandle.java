/*
 * Runs one image request from launch to callback. pick or takePhoto starts the gallery or camera,
 * the result comes back through PicturePicker into handleActivityResult, and handleUri then works
 * through the names in pendingActions one at a time. Each action removes its own name, then either
 * feeds a new Uri back into handleUri or starts another activity whose result re-enters
 * handleActivityResult. When no action is left, notifyResult reports the image path to whichever
 * callback is set and clears the queue. The handle observes its host's lifecycle and unregisters
 * on destroy.
 */
package com.basic.tools.glide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.basic.BasicToolsConfig;
import com.basic.debug.log.Logger;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;
import com.basic.tools.network.RequestConfig;
import com.basic.util.MediaFileUtils;
import com.basic.util.ToastUtils;
import com.basic.file.FileUtils;
import com.basic.file.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// 选择或拍摄图片，并按顺序执行预览、重命名、移动等后续动作
public class BasicPictureHandle implements LifecycleObserver {

    /**
     * The three codes follow the base the handle was given, e.g. base 54545 gives pick 54546,
     * camera 54547 and preview 54548.
     */
    private int pickRequestCode;
    private int cameraRequestCode;
    private int previewRequestCode;

    /**
     * Only one of these is set, depending on the constructor argument; the launch code checks
     * fragment before activity.
     */
    private BasicActivity activity;
    private BasicFragment fragment;
    private Lifecycle lifecycle;

    private RequestConfig uploadHelper;
    private BasicToolsConfig.ToolsHandle toolsComponent;

    /**
     * For a fragment this is fragment.getActivity() at construction time, which is null if the
     * fragment is not yet attached.
     */
    private BasicActivity hostActivity;
    /**
     * The file the camera writes into, taken from the camera Intent; a camera result is only
     * handled while this is non-empty.
     */
    private String cameraTempPath = null;
    /**
     * Destination paths used by renameImage and moveImage when their actions are queued.
     */
    private String renamePath = "";
    private String movePath = "";
    private String resultRemotePath = "";

    /**
     * Action names still to run. handleUri chooses by the fixed priority PREVIEW, UPLOAD, RENAME,
     * MOVE, not by insertion order. Duplicates are allowed and remove drops only one copy, e.g.
     * two withPreview calls show the preview twice.
     */
    private ArrayList<String> pendingActions = new ArrayList<>();

    /**
     * The same Intent is reused for every preview, and its extra is overwritten on each launch.
     */
    private Intent previewIntent;
    private String previewExtraKey;
    private String remoteExtraKey;

    /**
     * When both are set, notifyResult uses only the single callback.
     */
    private MultiResultCallback multiResultCallback;  // 多结果回调
    private SingleResultCallback singleResultCallback; // 单结果回调
    private UploadCallback uploadCallback;

    /**
     * The object must be a BasicActivity or BasicFragment; anything else leaves lifecycle null,
     * and addObserver below throws a NullPointerException.
     */
    public BasicPictureHandle(Object object, int requestCode) {
        if (object instanceof BasicActivity) {
            this.activity = (BasicActivity) object;
            this.lifecycle = activity.getLifecycle();

            this.hostActivity = activity;
            this.toolsComponent = hostActivity.getToolsComponent();

        } else if (object instanceof BasicFragment) {
            this.fragment = (BasicFragment) object;
            this.lifecycle = fragment.getLifecycle();

            this.hostActivity = (BasicActivity) fragment.getActivity();
            this.toolsComponent = fragment.getToolsComponent();
        }

        this.pickRequestCode = requestCode + 1;
        this.cameraRequestCode = requestCode + 2;
        this.previewRequestCode = requestCode + 3;

        // Registering here is what makes onDestroy run when the host is destroyed.
        this.lifecycle.addObserver(this);
    }

    // 构建图片预览跳转Intent
    public Intent buildPreviewIntent(@NonNull Class<?> delivery, String key, String remoteKey) {
        // Storing the keys is a side effect: startPreview and handleActivityResult use them even
        // if the returned Intent is discarded.
        Intent intent = new Intent(hostActivity, delivery);
        this.previewExtraKey = key;
        this.remoteExtraKey = remoteKey;
        return intent;
    }

    // 从相册选择图片
    public void pick() {
        // At least one result callback must be set before launching; with neither set this throws
        // with the given message.
        if (singleResultCallback == null) Objects.requireNonNull(multiResultCallback, "result call is null or build() method not call");
        if (null != fragment) {
            // Starting from the fragment sends the result to the fragment's onActivityResult
            // instead of the activity's.
            fragment.startActivityForResult(PicturePicker.createGalleryIntent(), pickRequestCode);
        } else if (null != activity) {
            activity.startActivityForResult(PicturePicker.createGalleryIntent(), pickRequestCode);
        }
    }

    // 拍照选择图片
    public void takePhoto() {
        if (singleResultCallback == null) Objects.requireNonNull(multiResultCallback, "result call is null or build() method not call");
        // Camera permission is requested first; the Intent is only built inside the callback.
        PermissionRequester.Request request = toolsComponent.newRequest();
        request.setPermissions(PermissionUtils.getCameraPermissions());
        request.request(new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean isAllGranted, List<String> deniedPermissions) {
                if (isAllGranted) {
                    Intent intent = PicturePicker.createCameraIntent();
                    // createCameraIntent returns null when camera permission is still missing, and
                    // this turns that case into an exception.
                    Objects.requireNonNull(intent, "camera fail");
                    // The camera branch of handleActivityResult matches on request code and this
                    // path, and never reads the returned Intent.
                    cameraTempPath = intent.getStringExtra("requestCameraTempFile");
                    if (null != fragment) {
                        fragment.startActivityForResult(intent, cameraRequestCode);
                    } else if (null != activity) {
                        activity.startActivityForResult(intent, cameraRequestCode);
                    }
                } else {
                    // On denial the queue is emptied and no result callback fires.
                    pendingActions.clear();
                }
            }
        });
    }

    int getPreviewRequestCode() {
        return previewRequestCode;
    }

    String getRequestKey() {
        // Produces a key such as "54546-54547-54548"; PicturePicker stores handles by it and
        // searches it for incoming codes.
        return pickRequestCode + "-" + cameraRequestCode + "-" + previewRequestCode;
    }

    // 所有的需求都在这里实现动作
    void handleActivityResult(int requestCode, @Nullable Intent data, int resultCode) {
        // Any non-OK result, such as a cancel, ends in notifyResult(false, "", "").
        if (resultCode != Activity.RESULT_OK) {
            handleUri(null);
        } else {
            if (requestCode == cameraRequestCode && !TextUtils.isEmpty(cameraTempPath)) {
                handleUri(Uri.fromFile(new File(cameraTempPath)));

            } else if (null != data && requestCode == pickRequestCode) {
                handleUri(data.getData());

            } else if (null != data && requestCode == previewRequestCode) {
                // The preview screen returns a path under remoteExtraKey. Empty means failure, a
                // URL is reported as both the local and remote path, and anything else is treated
                // as a local file and continues the chain.
                String remotePath = data.getStringExtra(remoteExtraKey);
                if (TextUtils.isEmpty(remotePath)) {
                    handleUri(null);

                } else if (StoragePaths.isUrl(remotePath)) {
                    // A URL can only be the final result, so it is rejected while actions are
                    // still queued.
                    if (pendingActions.size() > 0) {
                        throw new IllegalArgumentException("remote pictures cant't do anything else ");
                    }
                    notifyResult(true, remotePath, remotePath);
                } else {
                    handleUri(Uri.fromFile(new File(remotePath)));
                }
            }
        }
    }

    private void handleUri(Uri uri) {
        if (null == uri) {
            notifyResult(false, "", "");
            return;
        }

        if(null == pendingActions) { pendingActions = new ArrayList<>(); }
        // The else-if order sets the priority, so PREVIEW runs before UPLOAD even if it was queued
        // later.
        if (pendingActions.contains("PREVIEW")) {
            startPreview(uri);

        } else if (pendingActions.contains("UPLOAD")) {
            uploadImage(uri);

        } else if (pendingActions.contains("RENAME")) {
            renameImage(uri);

        } else if (pendingActions.contains("MOVE")) {
            moveImage(uri);

        } else {
            // Final step, reached only when the queue holds no known action; the path comes from
            // MediaFileUtils using a new image path from StoragePaths.
            String path = MediaFileUtils.getMediaFileInfoWithName(uri, StoragePaths.createImagePath()).getPath();
            if (TextUtils.isEmpty(path)) ToastUtils.showToast("图片获取失败，请检查相关权限再试一试");
            // Success means a non-empty path; resultRemotePath is passed on as it stands.
            notifyResult(!TextUtils.isEmpty(path), path, resultRemotePath);
        }
    }

    /**
     * 重命名
     */
    private void renameImage(Uri uri) {
        // The name is removed before work starts so the handleUri call below does not pick RENAME
        // again.
        pendingActions.remove("RENAME");
        boolean isSuccess = false;
        try {
            // Any exception is logged and treated as a failed copy.
            isSuccess = FileUtils.copyUriToFile(uri, renamePath);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        if (isSuccess) {
            // The copied file becomes the input for the next queued action or the final step.
            handleUri(Uri.fromFile(new File(renamePath)));
        } else {
            ToastUtils.showToast("图片处理失败，请稍后重试");
            notifyResult(false, "", "");

        }
    }

    /**
     * 移动到其他目录
     */
    private void moveImage(Uri uri) {
        // The name is removed first, for the same reason as in renameImage.
        pendingActions.remove("MOVE");
        boolean isSuccess = false;
        try {
            isSuccess = FileUtils.copyUriToFile(uri, movePath);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        if (isSuccess) {
            // Continues the chain from the moved file.
            handleUri(Uri.fromFile(new File(movePath)));
        } else {
            ToastUtils.showToast("图片处理失败，请稍后重试");
            notifyResult(false, "", "");
        }
    }

    /**
     * 上传
     */
    private void uploadImage(Uri uri) {
        // The start notice goes out before the queue changes.
        if (null != uploadCallback) { uploadCallback.onUploadStart(); }
        pendingActions.remove("UPLOAD");
        String localPath = MediaFileUtils.getMediaFileInfoWithName(uri, StoragePaths.createImagePath()).getPath();
        uploadHelper.withName(localPath);
        // 上传无后续处理，此处总是抛出 NullPointerException
        throw null;
    }

    /**
     * 预览
     */
    private void startPreview(Uri uri) {
        // The name is removed before launching, so when the preview returns, handleUri moves on to
        // the other actions.
        pendingActions.remove("PREVIEW");
        // The Uri is sent under the key stored by buildPreviewIntent.
        previewIntent.putExtra(previewExtraKey, uri);
        if (null != fragment) {
            fragment.startActivityForResult(previewIntent, previewRequestCode);
        } else if (null != activity) {
            activity.startActivityForResult(previewIntent, previewRequestCode);
        }
    }

    /**
     * 返回结果
     */
    private void notifyResult(boolean isSuccess, String path, String remotePath) {
        // Clearing first ends this chain, so actions queued from inside a callback start a new
        // one.
        pendingActions.clear();
        if (null != singleResultCallback) {
            singleResultCallback.onSingleResult(isSuccess, path);
        } else if (null != multiResultCallback) {
            multiResultCallback.onResult(isSuccess, path, remotePath);
        }
    }

    /**
     * 设置自定义图片预览界面
     */
    public BasicPictureHandle withPreviewIntent(Intent value) {
        // Only the Intent is replaced; the extra keys stay whatever buildPreviewIntent last
        // stored.
        Objects.requireNonNull(value, "previewIntent is null");
        this.previewIntent = value;
        this.pendingActions.add("PREVIEW");
        return this;
    }

    /**
     * 生成自定义图片预览 Intent
     *
     * @param delivery 自定义图片预览界面
     * @param key      发送路径key
     * @param remoteKey 远程路径key
     */
    public BasicPictureHandle withPreview(@NonNull Class<?> delivery, String key, String remoteKey) {
        // Builds the Intent, stores both keys and queues one PREVIEW action.
        this.previewIntent = buildPreviewIntent(delivery, key, remoteKey);
        Objects.requireNonNull(previewIntent, "previewIntent is null");
        this.pendingActions.add("PREVIEW");
        return this;
    }

    public BasicPictureHandle setSingleResultCallback(SingleResultCallback callback) {
        singleResultCallback = callback;
        return this;
    }

    public BasicPictureHandle setMultiResultCallback(MultiResultCallback callback) {
        multiResultCallback = callback;
        return this;
    }

    // 结果监听回调
    public interface SingleResultCallback {void onSingleResult(boolean isSuccess, String localPath);}

    public interface MultiResultCallback {void onResult(boolean isSuccess, String localPath, String remotePath);}

    public interface UploadCallback {void onUploadStart();}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Removing the entry stops PicturePicker from routing later results here and drops its
        // reference to this handle.
        PicturePicker.removeHandle(getRequestKey());
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
    }
}
