/*
 * Abstract source of the settings read at startup: context, app key, push config, debug and log
 * switches, and channel. BasicSdkInitializer.init stores the supplied object as the static
 * instance, and getInstance throws NullPointerException if it is called before that.
 */
package com.basic.init;

import android.content.Context;

import com.basic.component.push.PushManager;

import java.util.Objects;

/**
 * {@link BasicSdkInitializer#init(BasicParameterBridge)}
 * {@link PushManager#init(PushManager.PushConfig)}
 */
public abstract class BasicParameterBridge {
    public abstract Context getContext();

    public abstract String getAppKey();

    public abstract PushManager.PushConfig getPushConfig();

    public abstract boolean isDebug();

    public abstract String getChannel();

    public abstract boolean isLogEnabled();

    private static BasicParameterBridge instance;

    public static BasicParameterBridge getInstance() {
        Objects.requireNonNull(instance, "BasicParameterBridge instance is null");
        return instance;
    }

    public static BasicParameterBridge setInstance(BasicParameterBridge in) {
        BasicParameterBridge.instance = in;
        return instance;
    }
}
