/*
 * Runs the SDK's one-time startup from a BasicParameterBridge. It throws unless called in the
 * app's main process with a non-null context, and that context must be an Application for the
 * lifecycle registration cast to succeed. It publishes the bridge and the application context
 * first, then prepares storage, environment, device ID, lifecycle tracking, crash handling and
 * logging, and starts push last.
 */
package com.basic.init;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.basic.app.AppContext;
import com.basic.app.EnvironmentUtils;
import com.basic.component.push.PushManager;
import com.basic.device.CrashHandler;
import com.basic.device.DeviceUtils;
import com.basic.file.StoragePaths;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.Objects;

/**
 * basic sdk 统一配置类
 */
public class BasicSdkInitializer {
    /**
     * Handler bound to the main looper; it is null before init and replaced on every init call.
     */
    public static Handler mainHandler;

    public static void init(BasicParameterBridge basicParameterBridge) {
        Objects.requireNonNull(basicParameterBridge, "BasicParameterBridge instance is null");
        Context application = basicParameterBridge.getContext();
        if (application == null) {
            throw new RuntimeException("BasicConfigure init context is null");
        }
        if (!DeviceUtils.isMainProcess(application)) {
            // 只允许在主进程初始化
            throw new RuntimeException("please init the BasicConfigure in the app main process");
        }
        mainHandler = new Handler(Looper.getMainLooper());

        BasicParameterBridge.setInstance(basicParameterBridge);
        // 提供application, 使用方可以直接获取
        AppContext.init(application);
        StoragePaths.createDirs();

        EnvironmentUtils.init(basicParameterBridge.isDebug());
        DeviceUtils.getDeviceId();

        // 全局生命周期监听
        AppLifecycleObserver.register((Application) application);
        // 全局异常捕获
        CrashHandler.getInstance().init();

        // 日志
        PrettyFormatStrategy.Builder builder = PrettyFormatStrategy.newBuilder();
        builder.showThreadInfo(false); // (Optional) Whether to show thread info or not.
        // Each Logger entry shows one stack frame, with one extra frame skipped.
        builder.methodCount(1);
        builder.methodOffset(1);
        builder.tag("Basic"); // (Optional) Global tag for every log.
        PrettyFormatStrategy settings = builder.build();
        // Logger appends adapters rather than replacing them, so a second init would print every
        // message twice.
        Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(settings));

        PushManager.getInstance().init(basicParameterBridge.getPushConfig());
    }

}
