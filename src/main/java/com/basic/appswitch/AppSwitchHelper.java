/*
 * Process-wide singleton that holds the two login roles, a LoginProvider and a
 * ThirdPartyAuthorizer, plus a saved flag for whether the company app is the one running. init
 * must run first. It stores both roles, opens a private SharedPreferences file and loads the flag
 * from it, with false as the default. Until then the two getters and setCompanyAppRunning throw
 * IllegalStateException.
 */
package com.basic.appswitch;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSwitchHelper {
    private static final AppSwitchHelper INSTANCE = new AppSwitchHelper();
    private SharedPreferences sharedPrefs;
    private ThirdPartyAuthorizer companyApp;
    private LoginProvider jobSeekerApp;
    private boolean companyAppRunning = false;

    private AppSwitchHelper() {

    }

    public static AppSwitchHelper getInstance() {
        return INSTANCE;
    }

    public ThirdPartyAuthorizer getCompanyApp() {
        if (companyApp == null) {
            throw new IllegalStateException("companyApp为空，请先调用init方法");
        }
        return companyApp;
    }

    public LoginProvider getJobSeekerApp() {
        if (jobSeekerApp == null) {
            throw new IllegalStateException("jobSeekerApp为空，请先调用init方法");
        }
        return jobSeekerApp;
    }

    public boolean isCompanyAppRunning() {
        return companyAppRunning;
    }

    public void init(Context app, LoginProvider jobSeekerApp, ThirdPartyAuthorizer companyApp) {
        this.jobSeekerApp = jobSeekerApp;
        this.companyApp = companyApp;
        sharedPrefs = app.getSharedPreferences("sp_switch_app_helper", Context.MODE_PRIVATE);
        // Restores the value saved by an earlier setCompanyAppRunning call, so the flag survives a
        // process restart.
        companyAppRunning = sharedPrefs.getBoolean("whichAppRunFlag", false);
    }

    public void setCompanyAppRunning(boolean flag) {
        if (sharedPrefs == null) {
            throw new IllegalStateException("请先调用init方法");
        }
        // Returning early on an unchanged value avoids a redundant preferences write.
        if (companyAppRunning == flag) {
            return;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("whichAppRunFlag", flag);
        // apply writes to disk asynchronously, while the field below updates memory at once, so
        // isCompanyAppRunning reflects the change immediately.
        editor.apply();
        companyAppRunning = flag;
    }

}
