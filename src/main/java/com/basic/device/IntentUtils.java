/*
 * Starts external activities: the dialer, the WeChat app, an app-store details page for this app,
 * and a WeChat mini-program through the wxApi held by ThirdPartyRegistrar. Failures mostly end
 * silently or in a toast rather than reaching the caller as an exception.
 */
package com.basic.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.basic.app.AppContext;
import com.basic.component.push.PushConfig;
import com.basic.thirdparty.ThirdPartyRegistrar;
import com.basic.util.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

@SuppressWarnings("all")
public class IntentUtils {

    public static void dial(Activity activity, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return;
        if (activity == null) return;

        Uri uri = Uri.parse("" + phoneNumber);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(intent);
    }

    public static void openWeChat(Context context, String weixinNumber) {
        if (TextUtils.isEmpty(weixinNumber)) return;

        try {
            // The id is copied and the toast shown before any launch attempt, so the user keeps
            // the id even if the app cannot be opened.
            DeviceUtils.copyToClipboard(weixinNumber);
            ToastUtils.showToast("成功复制微信号");

            String WechatPackage = "com.tencent.mm";
            if (DeviceUtils.isPackageInstalled(WechatPackage)) {
                PackageManager packageManager = context.getPackageManager();
                Intent openWechat = packageManager.getLaunchIntentForPackage(WechatPackage);
                context.startActivity(openWechat);
            } else {
                ToastUtils.showToast("");
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast("");
        }
    }

    /**
     * 跳转到默认的应用市场
     */
    public static void openDefaultMarket() {
        String defaultMarketPackageName = getManufacturerPackage();
        openMarket(defaultMarketPackageName);
    }

    private static String getManufacturerPackage() {
        String manufacturerPackageName = "";
        String channelName = PushConfig.channel;
        // PushConfig.channel must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (channelName) {
            case "xiaomi":
                manufacturerPackageName = "";
                break;
            case "huawei":
                manufacturerPackageName = "";
                break;
            case "vivo":
                manufacturerPackageName = "";
                break;
            case "oppo":
                manufacturerPackageName = "";
                break;
            case "meizu":
                manufacturerPackageName = "";
                break;
            default:
                manufacturerPackageName = "";
                break;
        }
        return manufacturerPackageName;
    }

    /**
     * 检查是否安装微信
     */
    public static boolean isWeChatInstalled() {
        return ThirdPartyRegistrar.wxApi.isWXAppInstalled();
    }

    /**
     * 启动第三方应用市场
     */
    @SuppressWarnings("all")
    public static void openMarket(String packageName) {
        Context context = AppContext.getContext();
        String appPackageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market URI always names this app's own package; packageName only restricts which
        // store app may handle it, and leaving it empty lets any matching store respond.
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        PackageManager packageManager = context.getPackageManager();
        // Starting only after resolveActivity finds a handler avoids ActivityNotFoundException;
        // with no matching store the method does nothing.
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 拉起微信小程序
     *
     * @param path 小程序页面路径
     */
    public static void launchMiniProgram(String path) {
        // An empty path is ignored and no request is sent.
        if (TextUtils.isEmpty(path)) return;

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = ""; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        ThirdPartyRegistrar.wxApi.sendReq(req);
    }
}
