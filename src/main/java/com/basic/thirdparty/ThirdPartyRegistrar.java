/*
 * Creates the WeChat and QQ SDK clients from the configured app IDs and stores them in public
 * static fields, which stay null until register runs.
 */
package com.basic.thirdparty;

import android.content.Context;

import com.basic.config.AppIds;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ThirdPartyRegistrar {
    /**
     * 微信
     */
    public static IWXAPI wxApi;
    public static Tencent tencentApi;

    public static void register(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, AppIds.wxAppId);
        wxApi.registerApp(AppIds.wxAppId);
        // QQ
        tencentApi = Tencent.createInstance(AppIds.qqAppId, context);
    }
}
