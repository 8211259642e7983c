/*
 * Shows a picked image for cropping or confirmation, then either returns a compressed local file
 * or uploads it, reporting through the "image_data" result extra. loadImage reads the image Uri
 * and the caller's name from the intent, decodes and rotates the bitmap, and shows the crop
 * overlay only for resume-related callers. Tapping send compresses on a worker thread, cropping a
 * screen capture for resume callers. Message 258 then reaches the handler and starts
 * FileTransfer.uploadFile with that same handler, whose 257 branch handles the upload response.
 * The uploading flag blocks repeat uploads and back navigation while work is in progress.
 */
package com.app.lorrera.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileTransfer;
import com.app.lorrera.utils.ImageUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.CutHeadImageView;
import com.app.lorrera.widget.DragImageView;

import org.json.JSONObject;

public class EditPicturesActivity extends BaseActivity {
    private DragImageView dragImageView;
    private CutHeadImageView cutHeadView;
    private Bitmap bitmap;
    private Uri imageUri;
    /**
     * Set to true on the worker thread and cleared on the handler in both the failed-compression
     * and upload-response branches.
     */
    private boolean uploading = false;
    private boolean fromResumeFlag = false;
    private String comeFrom = "";
    /**
     * Computed once when the activity is created, so every compression in this instance writes to
     * the same file name.
     */
    private String savePath = AppPaths.imageDir + System.currentTimeMillis() + ".jpg";

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 257: upload response received
            if (msg.what == 257) {
                try {
                    String result = (String) msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        if (json.getBoolean("success")) {
                            JSONObject object = json.optJSONObject("data");
                            String url = object.optString("url");
                            ImageUtils.moveFile(url, savePath);
                            // Resume screens receive only the url, while other callers get the
                            // whole data object as a string.
                            if (fromResumeFlag) {

                                Intent intent = new Intent();
                                intent.putExtra("image_data", url);
                                setResult(RESULT_OK, intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("image_data", object.toString());
                                setResult(RESULT_OK, intent);
                            }
                            dismissDialogWithResult("上传成功", true, true);
                        } else {
                            dismissDialogWithResult("上传失败", false, false);
                        }
                    } else {
                        dismissDialogWithResult("上传失败", false, false);
                    }
                } catch (Exception e) {
                    dismissDialogWithResult("上传失败", false, false);
                    e.printStackTrace();
                } finally {
                    // Runs for every outcome of the upload response, including parse errors, so a
                    // new upload can start afterwards.
                    uploading = false;
                }
            }

            // 258: local compression finished, obj tells whether it succeeded
            if (msg.what == 258) {
                // compressed is true when compression succeeded, as sent by uploadImage, and only then
                // does the upload start.
                boolean compressed = (boolean) msg.obj;
                if (compressed) {
                    FileTransfer.uploadFile(savePath, comeFrom, handler);
                } else {
                    uploading = false;
                    dismissLoadingDialog();
                    ToastUtil.showToast("图片上传失败，请稍后重试！");
                }
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void initProgressDialog() {
        // The base dialog is made non-cancelable; its cancel listener only closes it when no
        // upload is running.
        Dialog progressDialog = getLoadingDialog();
        if (null != progressDialog) {
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onProgressCancel(dialog);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pictures);
        initViews();
        loadImage();
    }

    public void initViews() {
        cutHeadView = findViewById(R.id.cutHeadImageView);
        dragImageView = findViewSafely(R.id.iv_image);
        dragImageView.setDrawingCacheEnabled(true);
        dragImageView.buildDrawingCache();
        findClickableView(R.id.iv_back, true);
        findClickableView(R.id.btn_send, true);
    }

    /**
     * An empty image_data with RESULT_OK tells the caller that no image was produced, so callers
     * cannot rely on the result code alone.
     */
    private void cancelAndExit() {
        Intent intent = new Intent();
        intent.putExtra("image_data", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    // 裁剪bitmap位图
    private Bitmap cropBitmap() {

        DisplayMetrics metric = CommonUtils.getDisplayMetrics(this);
        Rect rect = cutHeadView.getCutRect();
        // The crop's top edge is taken as heightPixels minus the rect's bottom. With heightPixels
        // 1920, a rect bottom of 1400 and left/right of 180/900, the crop starts at (185, 525) and
        // is 714 by 714, a square inset from the overlay.
        int statusBarHeight = metric.heightPixels - Math.abs(rect.bottom);
        int width = Math.abs(rect.right) - Math.abs(rect.left);
        //获取屏幕画面Bitmap
        View tempView = getWindow().getDecorView();
        tempView.setDrawingCacheEnabled(true);
        tempView.buildDrawingCache();
        // The capture is of the whole window as drawn, so the cropped bitmap holds what is on
        // screen, not the decoded source bitmap.
        Bitmap tempBitmap = tempView.getDrawingCache();
        return Bitmap.createBitmap(tempBitmap, rect.left + 5, statusBarHeight + 5, width - 6, width - 6);
    }

    // 释放该Bitmap占用的内存空间
    private void recycleBitmap() {
        // Recycles only a live bitmap and nulls the field, so calling this twice is harmless.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        recycleBitmap();
    }

    private void uploadImage() {
        if (uploading) {
            return;
        }
        // For GossipReleaseActivity nothing is uploaded; the bitmap is compressed locally with 150
        // as the last argument and the file path is returned. If compression fails, the screen
        // stays open with no message.
        if (!TextUtils.isEmpty(comeFrom)) {
            if (comeFrom.equals(GossipReleaseActivity.class.getSimpleName())) {
                if (ImageUtils.compressBitmapToFile(bitmap, savePath, 150)) {
                    Intent intent = new Intent();
                    intent.putExtra("image_data", savePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return;
            }
        }
        showLoadingDialog("上传中...");
        // Compression runs off the main thread; its boolean result is handed back through the
        // handler as message 258.
        new Thread() {
            @Override
            public void run() {
                super.run();
                uploading = true;
                final boolean compressed;
                // Resume callers upload the on-screen crop, while all others upload the whole
                // decoded bitmap.
                if (fromResumeFlag) {
                    compressed = ImageUtils.compressBitmapToFile(cropBitmap(), savePath, 100);
                } else {
                    compressed = ImageUtils.compressBitmapToFile(bitmap, savePath, 100);
                }
                Message message = new Message();
                message.what = 258;
                message.obj = compressed;
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void showLoadingDialog(String message) {
        // The cancel behaviour is applied again each time a loading dialog is shown.
        super.showLoadingDialog(message);
        initProgressDialog();
    }

    private void onProgressCancel(DialogInterface dialog) {
        if (!uploading) {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing during an upload; otherwise the empty result is set before the default
        // back handling runs.
        if (!uploading) {
            cancelAndExit();
            super.onBackPressed();
        }
    }

    private void loadImage() {
        // The extra holds a parcelable Uri despite its name, and a missing one exits with an empty
        // result.
        imageUri = getIntent().getParcelableExtra("selectedImagePath");
        if (null == imageUri) {
            ToastUtil.showToast("图片获取失败,请检查相关权限是否开启!");
            cancelAndExit();
            return;
        }
        comeFrom = getIntent().getStringExtra("comeFromThatActivity");
        fromResumeFlag = isFromResumeScreen();
        cutHeadView.setVisibility(fromResumeFlag ? View.VISIBLE : View.GONE);
        int angle = ImageUtils.getImageRotation(this, imageUri);
        bitmap = ImageUtils.decodeBitmapFromUri(this, imageUri, 0, 0, true);
        if (null == bitmap) {
            ToastUtil.showToast("图片获取失败,请检查相关权限是否开启!");
            cancelAndExit();
            return;
        }
        // The bitmap is rotated only when the image reports a positive rotation.
        if (angle > 0) {
            bitmap = ImageUtils.rotateBitmap(bitmap, angle);
        }
        dragImageView.setImageBitmap(bitmap);
        dragImageView.setmActivity(this);
    }

    private boolean isFromResumeScreen() {
        // Four caller names count as resume screens: two string literals and the simple names of
        // two fragment classes. A null or empty comeFrom gives false.
        return !TextUtils.isEmpty(comeFrom) && (comeFrom.equals("ResumeBaseInfoActivity") ||
                comeFrom.equals("ResumeEditActivity") || comeFrom.equals(MyCenterFragment.class.getSimpleName()) ||
                MessageFragment.class.getSimpleName().equals(comeFrom));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_send:
                uploadImage();
                break;
            case R.id.iv_back:
                cancelAndExit();
                break;
        }
    }
}
