// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo): reads the logged-in QQ user's profile;
// with QQ not installed there is no login, so it reports an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onError(new UiError(Tencent.ERROR_QQ_NOT_INSTALLED, "no QQ login", null)));
        }
    }
}
