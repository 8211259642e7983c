/*
 * Shows an image loaded from the "url" extra. The button first saves that image to the app
 * directory and the system gallery, if it has loaded. It then launches the app installed as
 * com.tencent.mm, or shows a dialog when that package is missing. Opening the screen sets
 * SystemSettingActivity.weChatUnbindPending to true.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.ImageUtils;
import com.app.lorrera.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 微信开启步骤
 */
public class WeChatPublicServiceActivity extends BaseActivity {

    /**
     * Stays null until the loader delivers a non-null bitmap. While it is null the button skips
     * saving and only tries to launch the app.
     */
    private Bitmap qrBitmap = null;

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_public_service);
        initView();
    }

    private void initView() {
        // When the url extra is missing or empty, no image is loaded.
        String path = getIntent().getStringExtra("url");
        initTitleBar();
        setTitleText("微信开启步骤");
        // Set every time the screen opens, before any button is pressed.
        SystemSettingActivity.weChatUnbindPending = true;
        ImageView qrCodeView = (ImageView) findViewById(R.id.iv_QRCode);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qrBitmap != null){
                    String appDir = AppPaths.appDir;
                    String fileName = "示例公众号.jpg";
                    String targetPath = appDir + File.separator + fileName;
                    // The bitmap is written as JPEG under appDir. Only if that succeeds is the
                    // file inserted into MediaStore and announced by a media scan broadcast.
                    boolean isSuccess = ImageUtils.saveBitmapAsJpeg(qrBitmap, targetPath);
                    if(isSuccess){
                        try {
                            MediaStore.Images.Media.insertImage(getContentResolver(),
                                    targetPath, "示例公众号.png", null);
                            //通知媒体库扫描该文件
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(targetPath));
                            intent.setData(uri);
                            sendBroadcast(intent);
                            // Reached only when insertImage succeeds; a FileNotFoundException
                            // skips the broadcast and the toast.
                            ToastUtil.showToast("图片已保存到："+appDir);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The package's launch intent supplies only the component, which goes into a new
                // MAIN/LAUNCHER intent with NEW_TASK. This screen then finishes.
                if(CommonUtils.isAppInstalled("com.tencent.mm")){
                    PackageManager packageManager = getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                    //创建包名对应的Intent
                    Intent mainIntent = new Intent("android.intent.action.MAIN");
                    mainIntent.addCategory("android.intent.category.LAUNCHER");//添加种类
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//添加启动模式
                    mainIntent.setComponent(intent.getComponent());  // ComponentName实例
                    startActivity(mainIntent);
                    finish();
                } else {
                    showMessageDialog("未检测到微信,请安装后绑定");
                }
            }
        });
        if(!TextUtils.isEmpty(path)){
            ImageLoader.getInstance().loadImageCallbackOnly(this, path, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        qrBitmap = bitmap;
                        // The bitmap is kept for the button and shown in the image view; a null
                        // result changes neither.
                        qrCodeView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
