/*
 * Shares a title, description, target URL and image to QQ, Qzone or WeChat, chosen by an int flag,
 * while one loading dialog is shown. shareByType calls onShareStart, shows the dialog, builds the
 * platform request and hands it to the SDK held by ThirdPartyRegistrar. Once the request is handed
 * off, it calls onShareEnd and dismisses the dialog. Flags 1 and 2 send a QQ link share, with 2
 * adding Qzone auto-open. Flags 3 and 4 send a WeChat web page after its thumbnail loads, and 5
 * and 6 send a WeChat image, so both WeChat paths finish inside an image callback.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.basic.thirdparty.ThirdPartyRegistrar;
import com.lorrera.recruit.widget.LoadingDialog;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 统一分享工具
 */
public class ShareHelper {

    /**
     * Null when no dialog is shown. showDialog creates one only when this is null and
     * dismissDialog resets it, so each helper holds at most one.
     */
    private LoadingDialog dialog = null;

    /**
     * Left null by the no-argument constructor, which sets no fields.
     */
    private Activity activity;

    //分享图片的默认网址
    private static String DEFAULT_SHARE_IMAGE_URL = "http://assets.recruit.example/img/m/share_logo.jpg";

    //分享的标题
    private String title = "";

    //分享内容的图片地址
    private String imageUrl = "";

    //分享的描述信息
    private String description = "";

    //分享的目标网址
    private String targetUrl = "";

    /**
     * 构造方法，各属性默认为空
     */
    public ShareHelper() {

    }

    /**
     * 构造方法
     *
     * @param activity    当前所在页面
     * @param title       标题
     * @param imageUrl    图片地址
     * @param description 描述信息
     * @param targetUrl   目标地址
     */
    public ShareHelper(Activity activity, String title, String imageUrl,
                       String description, String targetUrl) {
        this.activity = activity;
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = description;
        this.targetUrl = targetUrl;
    }

    private void sendToWeChat(WXMediaMessage msg, int flag, ShareCallback callback, Bitmap thumbBitmap) {
        if (thumbBitmap != null) {
            // 32 * 1024 is 32768 bytes. A thumbnail still larger after compression is left off and
            // the message is sent without one, as it is when the bitmap is null.
            byte[] thumbData = BitmapUtils.compressToSize(thumbBitmap, 32 * 1024);
            if (thumbData.length <= 32 * 1024) {
                msg.thumbData = thumbData;
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share";
        req.message = msg;
        // Flag 3 goes to a chat session; any other flag reaching here, which is 4, goes to the
        // timeline.
        req.scene = flag == 3 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        ThirdPartyRegistrar.wxApi.sendReq(req);

        // onShareEnd follows the handoff to WeChat, not the user finishing the share there.
        if (callback != null) {
            callback.onShareEnd();
        }
        dismissDialog();
    }

    /**
     * 隐藏提交对话框
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 分享操作
     *
     * @param flag 分享标识
     */
    public void share(int flag) {
        shareByType(flag, null);
    }

    /**
     * 根据类型分享
     *
     * @param flag 类型
     * @param cb   回调
     */
    public void shareByType(int flag, ShareCallback cb) {
        if (cb != null) {
            cb.onShareStart();
        }

        showDialog();
        // A flag outside 1 to 6 matches no case, so nothing after showDialog runs here.
        switch (flag) {
            case 1:
            case 2:
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                if (flag == 2) {
                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                }
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, TextUtils.isEmpty(imageUrl) ? DEFAULT_SHARE_IMAGE_URL : imageUrl);

                // The listener methods are empty, so a QQ result, error or cancel is not reported
                // to cb.
                ThirdPartyRegistrar.tencentApi.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

                if (cb != null) {
                    cb.onShareEnd();
                }
                dismissDialog();
                break;
            case 3:
            case 4:
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = targetUrl;
                WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                wxMediaMessage.title = title;
                wxMediaMessage.description = description;

                // The thumbnail loads asynchronously, and the WeChat request is built and sent
                // inside this callback, which may receive a null bitmap.
                ImageLoader.getInstance().loadImageWithCallback(activity, TextUtils.isEmpty(imageUrl) ? DEFAULT_SHARE_IMAGE_URL : imageUrl, thumbBitmap -> {
                    sendToWeChat(wxMediaMessage, flag, cb, thumbBitmap);
                });
                break;
            case 5:
            case 6:
                // Passes this helper's activity and imageUrl; shareImage closes the dialog shown
                // above.
                shareImage(activity, flag, imageUrl, cb);
                break;
        }
    }

    /**
     * Flag 5 shares to a chat session, anything else to the timeline. If the image cannot be
     * loaded, a toast is shown, the dialog closes and cb.onShareEnd is not called.
     */
    public void shareImage(Activity context, int flag, String imageUrl, ShareCallback cb) {
        ImageLoader.getInstance().loadImageWithCallback(context, TextUtils.isEmpty(imageUrl) ? DEFAULT_SHARE_IMAGE_URL : imageUrl, banner -> {
            if (banner == null) {
                ToastUtils.showToast("图片获取失败");
                dismissDialog();
                return;
            }

            WXImageObject imageObject = new WXImageObject(banner);
            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = imageObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "img";
            req.message = wxMediaMessage;
            req.scene = flag == 5 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            ThirdPartyRegistrar.wxApi.sendReq(req);

            if (cb != null) {
                cb.onShareEnd();
            }
            dismissDialog();
        });
    }

    /**
     * 显示提交对话框
     */
    public void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(activity, "分享中...");
            dialog.show();
            // Touching outside the dialog cancels it.
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    public interface ShareCallback {
        void onShareStart();

        void onShareEnd();
    }
}
