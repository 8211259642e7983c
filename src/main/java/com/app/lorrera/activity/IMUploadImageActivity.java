/*
 * Shows a picked image full screen with pinch zoom, saves a JPEG copy and returns its path under
 * "imagePath". onCreate reads the Uri, decodes and EXIF-rotates the bitmap, shows it, then posts
 * saveTask to the handler. saveTask writes the file and sends message 0x101, which is 257, back.
 * The send tap and that message meet through two flags, and whichever comes second finishes with
 * the path. Cancel or a failed load finishes with an empty path, also under RESULT_OK.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.ImageUtils;
import com.basic.file.BitmapUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class IMUploadImageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;

    private Bitmap previewBitmap;

    private String imagePath = "";

    /**
     * sendPending records a send tap made before the file exists; imageReady records that the file
     * has been written.
     */
    private boolean sendPending = false;
    private boolean imageReady = false;

    private Uri imageUri;

    /**
     * The handler is created on the main thread, so handleMessage and the posted saveTask both run
     * there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if(what ==257){
                handler.removeCallbacks(saveTask);
                imageReady = true;
                if(sendPending){
                    Intent intent = new Intent();
                    intent.putExtra("imagePath", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            // A timestamped name keeps each save distinct, and quality 100 is passed to the
            // compressor.
            imagePath = AppPaths.imageDir +"/"+ System.currentTimeMillis() + "imThumb.jpg";
            ImageUtils.compressBitmapToFile(previewBitmap, imagePath, 100);
            Message m = new Message();
            m.what = 0x101;
            handler.sendMessage(m);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ry_photo_change);
        initViews();
        loadImage();
    }

    private void loadImage() {
        if(imageUri == null){
            ToastUtil.showToast("无法获取图片,请检查相关权限是否开启!");
            finishWithEmptyResult();
            return;
        }
        int degree = 0;
        try {
            degree = BitmapUtils.readExifRotation(this,imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            previewBitmap = BitmapUtils.decodeUri(this, imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(previewBitmap == null){
            ToastUtil.showToast("无法获取图片,请检查相关权限是否开启!");
            finishWithEmptyResult();
            return;
        }

        // Only a positive EXIF angle rotates the image. A failed read leaves degree at 0 and the
        // image as decoded.
        if(degree > 0){
            previewBitmap = BitmapUtils.rotate(previewBitmap, degree);
        }
        imageView.setImageBitmap(previewBitmap);
        // Posted rather than run inline, so the save happens after onCreate returns and the
        // preview is already set.
        handler.post(saveTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory and drops the reference, so nothing later touches the recycled
        // bitmap.
        if(previewBitmap != null && !previewBitmap.isRecycled()){
            previewBitmap.recycle();
            previewBitmap = null;
            System.gc();
        }
    }

    public void initViews() {
        imageUri = (Uri) getIntent().getParcelableExtra("selectedImagePath");
        findViewSafely(R.id.rl_top).getBackground().setAlpha(110);
        findViewSafely(R.id.rl_bottom).getBackground().setAlpha(110);

        findClickableView(R.id.cancel, true);
        findClickableView(R.id.send, true);

        imageView = (ImageView) findViewSafely(R.id.iv_image);
        new PhotoViewAttacher(imageView);
    }

    /**
     * The empty path, still under RESULT_OK, tells the caller that no image was taken.
     */
    public void finishWithEmptyResult(){
        Intent intent = new Intent();
        intent.putExtra("imagePath", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Removes a save that has not started yet before returning an empty path.
                handler.removeCallbacks(saveTask);
                finishWithEmptyResult();
                break;
            case R.id.send:
                if(imageReady){
                    Intent intent = new Intent();
                    intent.putExtra("imagePath", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    sendPending = true;
                }
                break;
            default:
                break;
        }
        super.onClick(v);
    }

}
