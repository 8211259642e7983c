/*
 * Application entry point that, in the main process only, stores the application context in
 * AppContextHolder and then runs a fixed sequence of setup steps: directories, HTTP manager, two
 * request queues, third-party SDKs and the LogService. The IM manager is initialised afterwards in
 * every process.
 */
package com.lorrera.recruit;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.basic.device.DeviceUtils;
import com.basic.onekeylogin.OneKeyLoginSdk;
import com.basic.thirdparty.ThirdPartyRegistrar;
import com.lorrera.recruit.support.AppContextHolder;
import com.lorrera.recruit.support.HttpClientHolder;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.HttpManager;
import com.lorrera.recruit.utils.ImManager;
import com.lorrera.recruit.utils.RequestQueueFactory;
import com.lorrera.recruit.service.LogService;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

/**
 * 应用入口。仅当 {@link DeviceUtils#isMainProcess} 返回 true 时初始化全局 Context 与各 SDK。
 */
public class RecruitApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (DeviceUtils.isMainProcess(this)) {
            // This must come before initSdks, because the HTTP manager setup and the LogService
            // intent both read the context back from AppContextHolder.
            AppContextHolder.setContext(this);
            initSdks();
        }
        ImManager.getInstance().init(this);
    }

    private void initSdks() {
        // Any exception stops the remaining steps and is logged, so later SDKs may stay
        // uninitialised.
        try {
            FilePaths.createDirs();
            HttpManager.getInstance().init(AppContextHolder.getContext());

            // The primary queue is built with the raw resource R.raw.lorrera_https, and the backup
            // queue below passes 0 in that place.
            HttpClientHolder.setClient(new RequestQueueFactory().getRequestQueue(this, null, true, R.raw.lorrera_https));
            HttpClientHolder.setBackupClient(new RequestQueueFactory().getRequestQueue(this, null, true, 0));

            SDKInitializer.initialize(this);
            ZXingLibrary.initDisplayOpinion(getApplicationContext());

            ThirdPartyRegistrar.register(this);

            StatService.autoTrace(getApplicationContext());
            OneKeyLoginSdk.init(this, null);

            // The service starts last, so it runs only if every earlier step succeeded.
            Intent intent = new Intent();
            intent.setClass(AppContextHolder.getContext(), LogService.class);
            startService(intent);
        } catch (Exception e) {
            Log.e("RecruitApplication", "SDK initialisation failed", e);
        }
    }
}
