/*
 * Supplies app-level parameters to BasicParameterBridge: the shared context, a fresh TokenUploader
 * for push tokens, a channel chosen by app mode, a fixed key string, and debug and logging both
 * switched off.
 */
package com.app.lorrera.utils;

import android.content.Context;

import com.app.lorrera.net.AppContextHolder;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.component.push.PushManager;
import com.basic.init.BasicParameterBridge;
import com.lorrera.recruit.utils.AppPrefs;

/**
 * 应用级参数桥接
 */
public class AppConfig extends BasicParameterBridge {

    @Override
    public Context getContext() {
        return AppContextHolder.getContext();
    }

    /**
     * Whether the company app is running.
     */
    private boolean isCompanyAppRunning() {
        // true:招聘版，false:普通版
        return AppSwitchHelper.getInstance().isCompanyAppRunning();
    }

    @Override
    public PushManager.PushConfig getPushConfig() {
        // Each call creates a new TokenUploader, so no uploader state is shared between callers.
        return new TokenUploader();
    }

    @Override
    public String getChannel() {
        // In company mode the channel is the account token from AppPrefs; otherwise it is
        // CommonUtils' default channel.
        return isCompanyAppRunning() ? AppPrefs.getAccountToken() : CommonUtils.getDefaultChannel();
    }

    @Override
    public String getAppKey() {
        return "com.app.lorrera.fileProvider";
    }

    /**
     * 调试
     */
    @Override
    public boolean isDebug() {
        // Hard-coded, so debug mode is off in every build.
        return false;
    }

    @Override
    public boolean isLogEnabled() {
        return false;
    }
}
