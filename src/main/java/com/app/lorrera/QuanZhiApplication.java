/*
 * Application entry that sets up shared contexts, the HTTP request queues and third-party SDKs
 * when the app process starts. Most setup runs only in the main process, while the chat SDK is
 * initialised in every process the app starts.
 */
package com.app.lorrera;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.alibaba.security.realidentity.RPVerify;
import com.app.lorrera.net.AppContextHolder;
import com.app.lorrera.net.ClientHolder;
import com.app.lorrera.net.LoginHelper;
import com.app.lorrera.service.LogService;
import com.app.lorrera.utils.AppConfig;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.ChannelManager;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.NimChatManager;
import com.app.lorrera.utils.RequestQueueFactory;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.basic.component.push.PushConfig;
import com.basic.init.BasicSdkInitializer;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.notification.NotificationSwitch;
import com.basic.onekeylogin.OneKeyLoginSdk;
import com.basic.thirdparty.ThirdPartyRegistrar;
import com.basic.device.DeviceUtils;
import com.bumptech.glide.request.target.ViewTarget;
import com.lorrera.recruit.support.HttpClientHolder;
import com.lorrera.recruit.utils.FilePaths;

public class QuanZhiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Secondary processes skip the context holders, request queues, login helpers and
        // verification, so code running there cannot rely on any of them.
        boolean isMainProcess = DeviceUtils.isMainProcess(this);
        if (isMainProcess) {
            AppContextHolder.setContext(this);
            com.lorrera.recruit.support.AppContextHolder.setContext(this);
            BasicSdkInitializer.init(new AppConfig());
            initLibraries();

            NotificationSwitch.getInstance().register(this);
            // Glide stores its request under this id instead of the view's plain tag, leaving
            // setTag free for app code.
            ViewTarget.setTagId(R.id.glide_view_tag_id);
            OneKeyLoginSdk.init(this, null);
            // Receives one login helper for each module: the app's own and the recruit module's.
            AppSwitchHelper.getInstance().init(this,
                    new LoginHelper(),
                    new com.lorrera.recruit.support.LoginHelper());
            com.lorrera.recruit.utils.LoginHelper.getInstance();
            LoginManager.getInstance();
            RPVerify.init(this);

        }
        // Runs in every process, after the main-process setup where that applies.
        NimChatManager.getInstance().initSdk(this);
    }

    /**
     * The first exception skips every later step, such as directories, push, maps, statistics and
     * the upload service, and is logged.
     */
    private void initLibraries() {
        try {
            // NetWorkRequest sends through the primary client, so this must run before any
            // request. Only the primary client and the recruit module's main client get the
            // lorrera_https resource; the other two get 0.
            ClientHolder.setPrimaryClient(new RequestQueueFactory().newRequestQueue(this, null, true, R.raw.lorrera_https));
            ClientHolder.setSecondaryClient(new RequestQueueFactory().newRequestQueue(this, null, true, 0));
            HttpClientHolder.setClient(new RequestQueueFactory().newRequestQueue(this, null, true, R.raw.lorrera_https));
            HttpClientHolder.setBackupClient(new RequestQueueFactory().newRequestQueue(this, null, true, 0));

            AppPaths.ensureDirectories();
            FilePaths.createDirs();
            // Push, channel, map SDK, third-party registration and page statistics all start here,
            // after the directories exist.
            PushConfig.init(this);
            ChannelManager.getInstance().init(getApplicationContext());
            SDKInitializer.initialize(this);

            ThirdPartyRegistrar.register(this);
            StatService.autoTrace(getApplicationContext());
            Intent intent = new Intent();
            intent.setClass(this, LogService.class);
            this.startService(intent);
        } catch (Exception e) {
            Log.e("QuanZhiApplication", "SDK initialisation failed", e);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
