// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.NIMClient): hands out the services of
// the in-process message store (see NimStore); there is no IM server here.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    /**
     * With login info the account is logged in at once, as an auto login.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        if (info != null) {
            NimStore.getInstance().login(info);
        }
    }

    /**
     * Every service interface is served by the one store.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (!clazz.isInstance(NimStore.getInstance())) {
            throw new IllegalArgumentException("no such service: " + clazz.getName());
        }
        return (T) NimStore.getInstance();
    }

    /**
     * Status-bar notifications of new messages; the store only keeps the switch.
     */
    public static void toggleNotification(boolean on) {
        NimStore.getInstance().notificationOn = on;
    }

    /** The logged-in account, or null. */
    public static String getCurrentAccount() {
        return NimStore.getInstance().account;
    }
}
