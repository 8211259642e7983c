/*
 * Offers two ways to reach a messaging account: a button that copies an account name to the
 * clipboard and opens WeChat's launcher activity when the app is installed, and a long press on a
 * bundled QR code image that saves it as a PNG under FilePaths.baseDir. initViews sets the title
 * and the HTML-styled hint texts and then wires both listeners, so onCreate must set the content
 * view first for the lookups to find their views.
 */
package com.lorrera.recruit.view;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.BitmapUtils;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.ToastUtils;

import java.io.File;

public class ReleasePartTimeActivity extends BaseActivity {
    private void initButtons() {
        findViewById(R.id.btn_openWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is copied before the launch so the user can paste it into the app's
                // search. When WeChat is not installed, only a toast is shown.
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    AppUtils.copyToClipboard(  "示例公众号");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // FLAG_ACTIVITY_NEW_TASK starts WeChat in its own task rather than on top of
                    // this screen's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast("请安装微信后再试");
                }
            }
        });

        findViewById(R.id.iv_saveQrCodeImage).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.enp_part_time_public_qrcode);
                String baseDir = FilePaths.baseDir;
                boolean success = BitmapUtils.saveBitmapToFile(bitmap, baseDir + File.separator + "示例公众号二维码.png");
                // A failed save shows nothing. Returning false leaves the long press unconsumed,
                // so the view may still deliver a regular click after it.
                if(success) {
                   ToastUtils.showToast("二维码已保存到："+baseDir);
                }
                return false;
            }
        });
    }

    private void initViews() {
        initTitleBar("发布兼职", "", true, true, "");
        TextView noticeText = (TextView) findView(R.id.tv_notice);
        TextView tvOpenWeChat = (TextView) findView(R.id.tv_openWeChat);
        noticeText.setText(AppUtils.fromHtml("你也可以<font color=#426fe6>保存下方二维码</font>，微信中长按识别添加公众号"));
        tvOpenWeChat.setText(AppUtils.fromHtml("如未跳转至微信，请<font color=#426fe6>打开微信</font>，搜索<font color=#426fe6>已复制的微信号</font>"));
        initButtons();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_release_part_time);
        initViews();
    }
}
