/*
 * Replaces the process-wide default uncaught-exception handler once init runs, keeping the
 * previous handler. A non-null throwable goes through handleException, which starts a looper
 * thread for restartApp; the crashing thread then waits three seconds and the process is killed.
 */
package com.basic.device;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.os.Process;

import com.basic.app.AppContext;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @SuppressLint("StaticFieldLeak")
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Map<String, String> infos = new HashMap<String, String>();
    private SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Call once; a second call would record this instance itself as defaultHandler.
     */
    public void init() {
        AppContext.getContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Delegation happens only when ex is null and a previous handler exists; every other case,
        // even with no previous handler, takes the kill branch.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.getLocalizedMessage();
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        collectDeviceInfo();
        saveCrashLog(ex);
        new Thread() {
            public void run() {
                // Looper.prepare gives this thread a message queue, and loop() then blocks, so the
                // thread stays alive until the process is killed.
                Looper.prepare();
                restartApp();
                Looper.loop();
            }
        }.start();

        return true;
    }

    private boolean restartApp() {
        return false;
    }

    private void collectDeviceInfo() {

    }

    private void saveCrashLog(Throwable ex) {

    }

}
