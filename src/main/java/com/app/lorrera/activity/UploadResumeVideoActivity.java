/*
 * Uploads a recorded resume video whose local path and length arrive as intent extras. It shows a
 * frame from that video as a square thumbnail that opens a player when tapped. Tapping the title
 * bar's right button requests an upload token, then uploads the thumbnail and the video with that
 * token. It finally posts a save_resume request with both remote URLs. Each step is started by the
 * Handler message of the step before, and cancelling the loading dialog sets a shared flag that
 * stops the chain at its next message.
 */
package com.app.lorrera.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.FileUploadUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageUtils;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadResumeVideoActivity extends BaseActivity {

    private ImageView thumbnailView;
    private RelativeLayout thumbnailLayout;
    private String videoUrl;
    private Bitmap thumbnailBitmap;
    private String uploadToken = "";
    // 3: upload token received, 513: thumbnail uploaded, 514: video uploaded
    private Handler.Callback uploadCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Drops messages aimed at an older handler. After a cancel, a new handler replaces the
            // field, and onDestroy nulls it, so late results from an abandoned chain never match
            // and are ignored.
            if (msg.getTarget() != uploadHandler) {
                return false;
            }
            switch (msg.what) {
                case 3:
                    Bundle data = msg.getData();
                    uploadToken = data.getString("token");
                    // The chain stops on an empty token or after a cancel. A failure toast is
                    // shown only when the user did not cancel.
                    if (!TextUtils.isEmpty(uploadToken) && !uploadCancelled) {
                        // The token is kept in the field because the video upload in the next step
                        // reuses it.
                        FileUploadUtils.uploadImage(FileUploadUtils.saveBitmapToFile(thumbnailBitmap), imageFileName, uploadToken, uploadHandler, 513);
                    } else {
                        dismissLoadingDialog();
                        if (!uploadCancelled) {
                            ToastUtil.showToast("上传失败，请稍后重试");
                        }
                    }
                    break;
                case 513:
                    String statusCode = msg.getData().getString("statusCode");
                    if (!TextUtils.isEmpty(statusCode) && statusCode.equals("200") && !uploadCancelled) {
                        // This flag alone skips nothing on retry, since the title bar handler
                        // skips the uploads only when both files are marked as uploaded.
                        imageUploaded = true;
                        FileUploadUtils.uploadVideo(videoUrl, videoFileName, uploadToken, uploadHandler, 514);
                    } else {
                        dismissLoadingDialog();
                        if (!uploadCancelled) {
                            ToastUtil.showToast("上传失败，请稍后重试");
                        }
                    }
                    break;
                case 514:
                    String videoStatusCode = msg.getData().getString("statusCode");
                    if (!TextUtils.isEmpty(videoStatusCode) && videoStatusCode.equals("200") && !uploadCancelled) {
                        videoUploaded = true;
                        // The loading dialog stays open here, because saveResume dismisses it when
                        // its response arrives.
                        saveResume();
                    } else {
                        dismissLoadingDialog();
                        if (!uploadCancelled) {
                            ToastUtil.showToast("上传失败，请稍后重试");
                        }
                    }
                    break;
                default:
                    break;

            }
            return false;
        }
    };
    private Handler uploadHandler = new Handler(uploadCallback);
    private String videoFileName = "";
    private String imageFileName = "";
    private String videoTime = "";
    private boolean imageUploaded = false;
    private boolean videoUploaded = false;
    private boolean uploadCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_video_upload);
        initViews();
        initVideoInfo();
    }

    /**
     * Both the back button and the title bar's back action route here. Confirming closes the
     * screen, while cancelling leaves it open.
     */
    private void showDiscardDialog() {
        ConfirmDialog discardDialog = new ConfirmDialog(this, "视频未上传，是否放弃上传！");
        discardDialog.show();
        discardDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void setCancelListener() {
        Dialog loadingDialog = getLoadingDialog();
        if (null != loadingDialog) {
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling does not stop a request already in flight. It only makes the next
                    // handler step end the chain.
                    uploadCancelled = true;
                }
            });
        }

    }

    private void initVideoInfo() {
        LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams) thumbnailLayout.getLayoutParams();
        // Sets the width and height to one third of the screen width, so the thumbnail is square.
        thumbParams.width = thumbParams.height = CommonUtils.getDisplayMetrics(this).widthPixels / 3;
        thumbnailLayout.setLayoutParams(thumbParams);

        videoUrl = getIntent().getStringExtra("videoUrl");
        videoTime = getIntent().getStringExtra("videoTime");
        // Closing the screen and returning early keeps the name derivation below from running on a
        // missing path.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.showToast("视频地址错误，请重新录制！");
            finish();
            return;
        }
        // The name runs from the last slash, which is kept, up to the last dot. For example,
        // "/sdcard/rec/abc.mp4" gives "/abc". The path must contain a dot after its last slash, or
        // substring throws.
        String fileName = videoUrl.substring(videoUrl.lastIndexOf("/"), videoUrl.lastIndexOf("."));
        // Any path that does not end in ".3gp" is named ".mp4", whatever its real extension.
        videoFileName = fileName + (videoUrl.endsWith(".3gp") ? ".3gp" : ".mp4");
        imageFileName = fileName + ".png";
        thumbnailBitmap = ImageUtils.getVideoFrame(videoUrl);
        thumbnailView.setImageBitmap(thumbnailBitmap);
    }

    private void initViews() {
        initTitleBar();
        setTitleText("上传视频");
        setTitleBarRight(true, "上传");
        thumbnailView = (ImageView) findViewSafely(R.id.iv_resumeVideoThumbnail);
        thumbnailLayout = (RelativeLayout) findViewSafely(R.id.rl_videoThumbnail);
        // Clicks are handled by onClick below, which plays the local video.
        thumbnailLayout.setOnClickListener(this);
    }

    @Override
    public void onBackClick() {
        showDiscardDialog();
    }

    private void saveResume() {
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "video");
        params.put("video_image_url", "http://video.example/" + imageFileName);
        params.put("video_url", "http://video.example/" + videoFileName);
        params.put("video_len", videoTime);

        // The URLs are built from the file names derived in initVideoInfo, so they match the names
        // the upload steps used.
        NetWorkRequest.request(UploadResumeVideoActivity.this, "save_resume", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When "success" is false or missing, no toast is shown and the finally block
                    // only closes the dialog.
                    if (jsonObject.optBoolean("success")) {
                        Intent intent = new Intent(UploadResumeVideoActivity.this, ShortVideoActivity.class);
                        // This brings an existing ShortVideoActivity instance to the front instead
                        // of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        ToastUtil.showToast("上传成功");
                        finish();
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    ToastUtil.showToast("上传失败，请稍后重试");
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        if (uploadCancelled) {
            // The new handler makes messages from the cancelled chain fail the target check in the
            // callback.
            uploadHandler = new Handler(uploadCallback);
        }
        uploadCancelled = false;
        showLoadingDialog("上传中...");
        // When both files went up in an earlier attempt that failed at the save step, only the
        // save request is resent.
        if (videoUploaded && imageUploaded) {
            saveResume();
        } else {
            FileUploadUtils.requestUploadToken(UploadResumeVideoActivity.this, uploadHandler);
        }
    }

    @Override
    public void showLoadingDialog(String message) {
        super.showLoadingDialog(message);
        // Every loading dialog shown through this override gets the listener that sets the cancel
        // flag.
        setCancelListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Results arriving after destruction no longer match the handler field and are dropped by
        // the callback.
        uploadHandler = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_videoThumbnail:
                // The path is checked because initVideoInfo finishes the screen without a path,
                // but a click may still arrive.
                if (!TextUtils.isEmpty(videoUrl)) {
                    CommonUtils.startActivity(this, PLVideoTextureActivity.class, "videoUrl", videoUrl);
                }
                break;
        }
    }
}
