/*
 * Shows a bottom share sheet that sends a web link with title, description and image to QQ, QQ
 * Zone, WeChat chat or WeChat Moments, plus an optional extra item that is handed back to the
 * caller. onCreate inflates the layout and wires every item to onClick, which checks for the
 * target app where it does and calls share with a platform number from 1 to 4. share shows a
 * loading dialog, builds the request for that platform and hands it to the SDK held by
 * ThirdPartyRegistrar. The loading dialog closes after the hand-off, when this sheet loses window
 * focus, or when the sheet is dismissed.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.basic.thirdparty.ThirdPartyRegistrar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 分享弹窗
 *
 */

public class ShareDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    /**
     * The five-argument constructor passes an empty flag, which keeps that item hidden.
     */
    private String shareFlag;//为1时显示iv_gossip分享项
    private String title, imageUrl, description, targetUrl;
    private LoadingDialog loadingDialog = null;

    public ShareDialog(Activity activity, String title, String imageUrl, String description, String targetUrl) {
        this(activity, title, imageUrl, description, targetUrl, "");
    }

    public ShareDialog(Activity activity, String title, String imageUrl, String description, String targetUrl, String shareFlag) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = description;
        this.targetUrl = targetUrl;
        this.shareFlag = shareFlag;
    }

    private void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 分享到第三方平台
     *
     * @param sharePlatform 1:QQ;2:QQ空间;3:微信;4:朋友圈
     */
    private void share(final int sharePlatform) {
        showLoading();
        // Used for every platform whenever imageUrl is empty.
        String defaultImageUrl = "http://assets.sharesite.example/img/app/newlogo.png";//默认分享图
        if (sharePlatform == 1 || sharePlatform == 2) {
            //参数配置
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            if (sharePlatform == 2) {
                //分享到QQ空间，则配置分享到QQ空间
                params.putInt("cflag", 1);
            }
            params.putString("title", title);                                  // 标题
            params.putString("summary", description);                          // 摘要
            params.putString("targetUrl", targetUrl);                                     // 内容地址
            params.putString("imageUrl", TextUtils.isEmpty(imageUrl) ? defaultImageUrl : imageUrl);     // 网络图片地址
            //分享到QQ或者QQ空间
            ThirdPartyRegistrar.tencentApi.shareToQQ(activity, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                }

                @Override
                public void onError(UiError uiError) {
                    ToastUtil.showToast("未检测到QQ,请安装后分享!");
                }

                @Override
                public void onCancel() {
                }
            });
            // Closed as soon as shareToQQ returns; the listener reacts only to errors, with a
            // toast.
            dismissLoading();
        } else if (sharePlatform == 3 || sharePlatform == 4) {
            WXWebpageObject objWx = new WXWebpageObject();
            objWx.webpageUrl = targetUrl;
            final WXMediaMessage message = new WXMediaMessage(objWx);
            message.title = title;
            message.description = description;
            // The WeChat request is built and sent inside the image callback so the thumbnail can
            // be attached first. A null bitmap sends the message without a thumbnail, and the
            // loading dialog stays up until the callback runs.
            ImageLoader.getInstance().loadImageCallbackOnly(activity, TextUtils.isEmpty(imageUrl) ? defaultImageUrl : imageUrl, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        message.setThumbImage(bitmap);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "share";
                    req.message = message;
                    // Platform 3 goes to a chat session and 4 to the Moments timeline.
                    req.scene = sharePlatform == 3 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    ThirdPartyRegistrar.wxApi.sendReq(req);
                    dismissLoading();
                }
            });
        }
    }

    private void showLoading() {
        // Only one loading dialog exists at a time; a second share while it is alive adds nothing
        // new.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity, "分享中...");
            // The loading dialog does not take window focus, so the share sheet keeps focus until the share app opens.
            loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            loadingDialog.show();
            // An outside tap cancels only the loading overlay, so a share that never returns can
            // be left behind without closing the sheet.
            loadingDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void dismiss() {
        // Overridden so that closing the sheet by any path, including the extra item and cancel,
        // also closes its loading dialog.
        super.dismiss();
        dismissLoading();
    }

    public void initViews() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        TextView tvQQ = (TextView) findViewById(R.id.iv_qq);
        TextView tvWeChat = (TextView) findViewById(R.id.iv_weChat);
        TextView tvQQZone = (TextView) findViewById(R.id.iv_qqZone);
        TextView tvWeChatMoments = (TextView) findViewById(R.id.iv_weChatMoments);
        TextView tvGossip = (TextView) findViewById(R.id.iv_gossip);

        tvQQ.setOnClickListener(this);
        tvQQZone.setOnClickListener(this);
        tvWeChat.setOnClickListener(this);
        tvWeChatMoments.setOnClickListener(this);
        tvGossip.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the item's space in the layout while it is hidden.
        tvGossip.setVisibility(shareFlag.equals("1") ? View.VISIBLE : View.INVISIBLE);
    }

    private ShareCallback shareCallback;

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.iv_gossip:
                // Logged-in users trigger the caller's callback, and others are sent to login; the
                // sheet closes in both cases.
                if (!TextUtils.isEmpty(UserPreferences.getUserId())) {
                    if (null != shareCallback) {
                        shareCallback.onShare();
                    }
                } else {
                    LoginActivity.launch(activity);
                }
                dismiss();
                break;
            case R.id.iv_qq:
                // QQ and both WeChat items check that the app is installed before sharing; QQ Zone
                // calls share directly, where the listener's onError shows the missing-app toast.
                if (CommonUtils.isAppInstalled("com.tencent.mobileqq")) {
                    share(1);
                } else
                    ToastUtil.showToast("未检测到QQ,请安装后分享");
                break;
            case R.id.iv_qqZone:
                share(2);
                break;
            case R.id.iv_weChat:
                if (CommonUtils.isAppInstalled("com.tencent.mm")) {
                    share(3);
                } else
                    ToastUtil.showToast("未检测到微信,请安装后分享");
                break;
            case R.id.iv_weChatMoments:
                if (CommonUtils.isAppInstalled("com.tencent.mm")) {
                    share(4);
                } else
                    ToastUtil.showToast("未检测到微信,请安装后分享");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_share);
        setFullWidthWithGravity(0.4f, Gravity.BOTTOM);
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires when another window, such as the opened share app, takes focus; this clears any
        // loading overlay still showing.
        if (!hasFocus) {
            dismissLoading();
        }
    }

    /**
     * Implemented by the caller to handle the extra share item; onClick calls it only when a user
     * id is stored.
     */
    public interface ShareCallback {
        void onShare();
    }

}
