/*
 * Static wrapper around the one-key-login SDK's singleton client. init starts the client; on
 * result code 1022 it marks the wrapper initialized and prefetches the phone number. openAuthPage
 * applies a page config and opens the page, first initializing through AppContext when needed. The
 * initialized flag is the only shared state and, once set, is never cleared.
 */
package com.basic.onekeylogin;

import android.content.Context;
import android.util.Log;

import com.basic.app.AppContext;
import com.chuanglan.shanyan_sdk.a_2;
import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.chuanglan.shanyan_sdk.g.b_2;

public class OneKeyLoginSdk {
    private static final String TAG = "e";
    /**
     * 完成登录授权页面
     */
    public static void finishAuthPage() {
        a_2.b().a();
    }

    /**
     * 预获取电话号码
     *
     * @param callback 可为空
     */
    private static void prefetchPhoneNumber(final com.chuanglan.shanyan_sdk.f.c_2 callback) {
        // The callback, when given, runs before the code and result are logged; with null the
        // result is only logged.
        a_2.b().c((code, result) -> {
            if (callback != null) {
                callback.a(code, result);
            }
            Log.v(TAG, "预获取电话号码-code=" + code + "--result=" + result);
        });
    }

    private static boolean initialized;
    /**
     * 初始化第三方登录，返回码为1022时视为成功并预获取电话号码
     * @param initCallback 可为空
     */
    public static void init(Context context, final com.chuanglan.shanyan_sdk.f.d_2 initCallback) {
        a_2.b().d(context, "YOUR_SHANYAN_APP_ID", new com.chuanglan.shanyan_sdk.f.d_2() {
            @Override
            public void a(int code, String result) {
                // Any other code leaves initialized unchanged but is still passed on to
                // initCallback.
                if (code == 1022) {
                    initialized = true;
                    prefetchPhoneNumber(null);
                }

                if (initCallback != null) {
                    initCallback.a(code, result);
                }
                Log.v(TAG, "初始化第三方登录-code=" + code + "--result=" + result);
            }
        });
    }

    /**
     * 开启授权页
     *
     * @param config
     *            授权页面配置信息
     */
    public static void openAuthPage(b_2 config, final g_2 openCallback, final f_2 resultCallback) {
        // Applied before either branch, so the config is already in place when a deferred open
        // runs.
        a_2.b().f(config);

        // 未初始化时先初始化，成功后再打开授权页
        if (initialized) {
            a_2.b().e(false, openCallback, resultCallback);
        } else {
            // The page opens only if this init call reaches code 1022; otherwise neither
            // openCallback nor resultCallback is invoked from here.
            init(AppContext.getContext(), (code, result) -> {
                if (initialized) {
                    a_2.b().e(false, openCallback, resultCallback);
                }
            });
        }


    }

    /**
     * 设置Debug模式
     *
     * @param isDebug {@code true} on,or {@code false} off
     */
    public static void setDebugMode(boolean isDebug) {
        a_2.b().g(isDebug);
    }
}
