/*
 * Shows a picked image full-screen with zoom, rotated by its EXIF orientation, then writes it as a
 * JPEG under FilePaths.imageDir and returns that file's path as the "ImagePath" extra. The write
 * is queued on the handler after the image is displayed. If send is tapped before the write
 * finishes, mNeedSend is set, and the 0x101 message returns the path once the file exists. Cancel,
 * back, a missing URI or a failed decode return an empty "imagePath" extra instead.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.basic.file.BitmapUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.ToastUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class IMUploadImageActivity  extends BaseActivity implements View.OnClickListener {
    // 头部布局
    private RelativeLayout mTopArea;
    // 预览图片容器
    private ImageView iv_image;
    private Bitmap bitmap;
    private Uri photoUri;
    private String photoPath="";
    /**
     * mThumbed becomes true once the file is written, and mNeedSend records a send tap that came
     * before that.
     */
    private boolean mThumbed=false,mNeedSend=false;
    private android.os.Handler handler = new android.os.Handler(){public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Sent by postThumb after saving; it drops any still-queued postThumb, then finishes
            // if send was already tapped.
            case 0x101:
                handler.removeCallbacks(postThumb);
                mThumbed=true;
                if(mNeedSend){
                    returnImagePath();
                }
                break;
        }
    }};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_ry_upload_image);
        initViews();
        // initViews must run first because it reads photoUri and binds iv_image.
        loadImage();
    }

    private void loadImage(){
        if(photoUri==null){
            ToastUtils.showToast("无法获取图片,请检查相关权限是否开启!");
            returnEmptyResult();
            return;
        }
        // Stays 0, meaning no rotation, when the EXIF data cannot be read.
        int orientation=0;
        try {
            orientation= BitmapUtils.readExifRotation(this,photoUri);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            bitmap = BitmapUtils.decodeUri(this, photoUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(bitmap==null){
            ToastUtils.showToast("无法获取图片,请检查相关权限是否开启!");
            returnEmptyResult();
            return;
        }
        if(orientation>0){
            bitmap= BitmapUtils.rotate(bitmap,orientation);
        }
        iv_image.setImageBitmap(bitmap);
        // Posted rather than run here so the preview can show before the file is written; the
        // handler belongs to the main thread, so the write runs there.
        handler.post(postThumb);
    }
    Runnable postThumb = new Runnable() {
        @Override
        public void run() {
            // The name is timestamped, for example imageDir + "/1234imThumb.jpg", so each save
            // creates a new file.
            photoPath=   FilePaths.imageDir+"/"+System.currentTimeMillis()+"imThumb.jpg";
            com.lorrera.recruit.utils.BitmapUtils.saveBitmapToFile(bitmap,photoPath);
            // 放到文件夹里
            android.os.Message msg = new android.os.Message();
            msg.what = 0x101;
            handler.sendMessage(msg);
        }
    };

    private synchronized void returnImagePath(){
        if(photoPath!=null){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ImagePath", photoPath);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    public void returnEmptyResult(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("imagePath","");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnEmptyResult();
        super.onBackPressed();
    }

    public void initViews() {
        photoUri= getIntent().getParcelableExtra("choosephoto");
        mTopArea = (RelativeLayout) findViewById(R.id.toparea);
        // Drawable alpha runs from 0 to 255, so 110 leaves the header about 43% opaque.
        mTopArea.getBackground().setAlpha(110);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        iv_image = (ImageView) findViewById(R.id.iv_image);

        // Adds pinch zoom and panning to the preview.
        new PhotoViewAttacher(iv_image);
        System.currentTimeMillis();
    }


    @Override
    public void onClick(final View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.send) {// 发送
            if(mThumbed){
                returnImagePath();
            }else{
                mNeedSend=true;
            }
        } else if (id == R.id.cancel) {
            // Removing the queued task before it runs means no file gets written.
            handler.removeCallbacks(postThumb);
            returnEmptyResult();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixels; it must not be drawn after this.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }


}
