/*
 * Bridge methods that page JavaScript calls to open native screens, start uploads, sharing,
 * payment and verification, or hand a result back to the screen that opened the web page. Every
 * method works on the X5WebViewActivity given to the constructor. Some start another Activity.
 * Some set upload fields on the activity before UploadUtils runs. The result methods set RESULT_OK
 * data and then finish the page.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.MoneyManageActivity;
import com.lorrera.recruit.view.PLVideoTextureActivity;
import com.lorrera.recruit.view.TeacherHomePage;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.BindCompanyDialog;
import com.lorrera.recruit.widget.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//js和android的接口交互类
public class WebJsInterface {
    /**
     * Every bridge method starts screens from this activity, sets results on it or finishes it.
     */
    private X5WebViewActivity activity;

    public WebJsInterface(X5WebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void chat(String targetUserId, String targetUserName, String targetUserHead, String cardInfo) {  //视频互动点击咨询详情界面客服聊天
        try {
            // Only the id and name are required; the head image may be empty. An unparsable
            // cardInfo just leaves the cardInfo entry out, and the chat still opens.
            if (!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)) {
                Map<String, String> param = new HashMap<>();
                param.put("im_targetUserId", targetUserId);
                param.put("im_targetUserName", targetUserName);
                param.put("im_targetUserHead", targetUserHead);
                param.put("chatCardType", "1");
                try {
                    JSONObject cardJsonObject = new JSONObject(cardInfo);
                    // chatCardType is stored both in the map and inside the card JSON.
                    cardJsonObject.put("chatCardType", "1");
                    param.put("cardInfo", cardJsonObject.toString());
                } catch (Exception e1) {
                    e1.getLocalizedMessage();
                }
                Intent intent = new Intent(activity, ChatActivity.class);
                // The cast is needed because putExtra takes a Serializable; param is created as a
                // HashMap, so the cast always succeeds.
                intent.putExtra("param_map", (HashMap<String, String>) param);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void notifyActivity(boolean isSuccess, String message) {
        if (activity != null) {
            activity.notifyVerifyResult(isSuccess, message);
        }
    }

    @JavascriptInterface
    public void rpVerify(final String key) {//实名认证接口
        // The verification result comes back through notifyActivity, which drops it if activity is
        // null.
        RealIdentityUtils.postStartVerification(activity, key, (success, message) -> notifyActivity(success, message));
    }

    @JavascriptInterface
    public void studyWeChatPay(String orderId) {
        // The order id is appended as a query fragment: 42 gives hr_weixin_pay&order_id=42, which
        // startVerify receives.
        String para = "hr_weixin_pay&order_id=" + orderId;
        activity.startVerify(para);
    }

    @JavascriptInterface
    public void share(String title, String content, String thumb, String url, String shareType) {
        // Share type 3 means video: the dialog is given type 2, and the video case is passed
        // separately through isVideo.
        boolean isVideo = TextUtils.equals("3", shareType);//是否是分享视频
        if (TextUtils.equals("3", shareType)) {
            shareType = "2";
        }
        ShareDialog shareDialog = new ShareDialog(activity, shareType, title, thumb, content, url);
        shareDialog.showAndMaybeShare(isVideo);
    }

    @JavascriptInterface
    public void openPdf(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http and https URLs reach ACTION_VIEW; other schemes, or a URL with no scheme
            // (getScheme returns null), are dropped.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void commonUploadImage(String token) {
        // uploading is false for the plain image uploads and true for the poster upload; it and
        // the token are set before uploadPhoto starts.
        activity.uploading = false;
        activity.uploadToken = token;
        UploadUtils.uploadPhoto(activity, activity);
    }

    @JavascriptInterface
    public void commonUploadImage(String token, String sessionId) {
        // Same as the one-argument form but also stores the session id; the one-argument form
        // leaves any earlier session id in place.
        activity.uploadSessionId = sessionId;
        activity.uploading = false;
        activity.uploadToken = token;
        UploadUtils.uploadPhoto(activity, activity);
    }

    @JavascriptInterface
    public void commonUploadPosterImage(String token) {
        activity.uploading = true;
        activity.uploadToken = token;
        UploadUtils.uploadPhoto(activity, activity);
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Uri uri = Uri.parse("tel:" + phone);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void commonReturn(String params) {
        // An empty value or "0" finishes without setting a result, so the caller gets whatever
        // result was set before, by default RESULT_CANCELED.
        if (!TextUtils.isEmpty(params) && !params.equals("0")) {
            Intent intent = new Intent();
            intent.putExtra("result", params);
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }

    @JavascriptInterface
    public void isBindCompnyAccount(String code) {
        // Code "0" also sets UrlConfig.isAppInForeground and asks for login with the
        // UNBIND_COMPANY value; any other code passes the dialog's class name as the value.
        if (code.equals("0")) {
            UrlConfig.isAppInForeground = true;
            LoginStarter.launchWithKeyValue(activity, "BindCompanyAccount", "UNBIND_COMPANY");
        } else {
            LoginStarter.launchWithKeyValue(activity, "BindCompanyAccount", BindCompanyDialog.class.getSimpleName());
        }
    }

    //视频播放
    @JavascriptInterface
    public void playH5Video(
            String videoId,
            int perfectInfo,
            long playTime,
            int classId,
            int chapterId,
            int videoWareId) {
        // Only videoId is checked; the numeric ids and play time are passed on unchanged.
        if (!TextUtils.isEmpty(videoId)) {
            Intent intent = new Intent(activity, PLVideoTextureActivity.class);
            intent.putExtra("videoUrl", videoId);
            intent.putExtra("isPerfectInfo", perfectInfo);
            intent.putExtra("currentPlayTime", playTime);
            intent.putExtra("classId", classId);
            intent.putExtra("chapterId", chapterId);
            intent.putExtra("coursewareId", videoWareId);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void setChatNotify(String params) {
    }

    @JavascriptInterface
    public void loginCommonOut() {
        // Clears the stored login, then opens login with request code 872 and finishOnResult set
        // to true.
        AppPrefs.logout();
        ToastUtils.showToast("您的账号在别处登录");
        LoginStarter.launchLoginForResult(activity, true, 872);
    }

    @JavascriptInterface
    public void posterReturnData(String posterArray) {
        // Follows the same pattern as commonReturn: an empty string finishes without a result.
        if (posterArray != null && posterArray.length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("posterArray", posterArray.toString());
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }

    @JavascriptInterface
    public void sharePosterPicture(String params) {
        ShareDialog shareDialog = new ShareDialog(activity, params);
        shareDialog.show();
    }

    @JavascriptInterface
    public void moneyManager() {
        AppUtils.startActivity(activity, MoneyManageActivity.class);
    }

    @JavascriptInterface
    public void personChat(String targetUserId, String targetUserName, String targetUserHead, String cardId) {//视频互动点击联系主播聊天
        try {
            if (!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)) {
                Map<String, String> param = new HashMap<>();
                param.put("im_targetUserId", targetUserId);
                param.put("im_targetUserName", targetUserName);
                param.put("im_targetUserHead", targetUserHead);
                JSONObject cardJsonObject = new JSONObject();
                cardJsonObject.put("chatCardType", "2");
                cardJsonObject.put("activity_id", cardId);
                param.put("cardInfo", cardJsonObject.toString());
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("param_map", (HashMap<String, String>) param);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @JavascriptInterface
    public void perfectPersonInfo(int zt) {
    }

    @JavascriptInterface
    public void goLecturerInfoActivity(String lecturerId) {//讲师个人主页
        if (!TextUtils.isEmpty(lecturerId)) {
            Intent intent = new Intent(activity, TeacherHomePage.class);
            intent.putExtra("teacherId", lecturerId);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void goLearnActivity(String xx) {
        // Broadcasts MAIN_ACTION with CHANGE_FRAGMENT_VALUE 3 to any registered receiver, then
        // closes this page; an empty argument does nothing.
        if (!TextUtils.isEmpty(xx)) {
            Intent intent = new Intent();
            intent.setAction("MAIN_ACTION");
            intent.putExtra("CHANGE_FRAGMENT_VALUE", 3);
            activity.sendBroadcast(intent);
            activity.finish();
        }
    }

    @JavascriptInterface
    public void registerCompanySuccess(String userId, String timestamp) {
        // Stores a value built from the user id, the current time and the page's timestamp, then
        // starts login without finishing this page.
        AppPrefs.setLoginUserInfo("sda" + userId + "#" + System.currentTimeMillis() + timestamp);
        LoginStarter.launchLogin(activity, false);
    }

    @JavascriptInterface
    public void releasePosition(String jobInfo, String type, String showHrDialog) {
        Log.d("dbg", "releasePosition showHrDialog = " + showHrDialog + " shareArray = " + type + " result = " + jobInfo);
        Intent intent = new Intent();
        intent.putExtra("result", jobInfo);
        intent.putExtra("shareArray", type);
        intent.putExtra("showHrDialog", showHrDialog);
        // Always sets RESULT_OK, even when the arguments are null.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @JavascriptInterface
    public void resumeDetailMark(String mark) {
        if (!TextUtils.isEmpty(mark)) {
            Intent intent = new Intent();
            intent.putExtra("mark", mark);
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }
}
