/*
 * Asks the server whether a newer app version exists and shows an update dialog when it does. It
 * sends device details to check_version and compares CommonUtils.getVersionCode with the returned
 * vercode and forcever. It records the outcome in MainActivity.updateState, which also gates later
 * checks. A response with success false does nothing, and the callback is not invoked.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.os.Build;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.widget.AppUpdateDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {

    public interface UpdateCallback {
        void onResult(boolean hasUpdate);
    }

    public static void checkUpdate(final Activity activity, final UpdateCallback callback) {

        // A updateState of 2 blocks any new check. This method itself only ever writes 1 or 0.
        if (MainActivity.updateState == 2) {
            ToastUtil.showToast("app正在更新");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone_brand_detail", Build.DEVICE);
        params.put("phone_model", Build.MODEL);
        params.put("phone_version", Build.DISPLAY + "(" + Build.VERSION.RELEASE + ")");

        NetWorkRequest.request(activity, "check_version", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when success is missing; the catch below then resets
                    // updateState to 0.
                    if (json.getBoolean("success")) {
                        JSONObject data = json.getJSONObject("data");
                        String downloadUrl = data.optString("downurl");
                        int currentVersion = CommonUtils.getVersionCode();
                        // Missing values default to "0", and non-numeric text throws
                        // NumberFormatException, which the catch below handles.
                        int remoteVersion = Integer.valueOf(data.optString("vercode", "0"));
                        int minVersion = Integer.valueOf(data.optString("forcever", "0"));

                        // The callback and updateState are touched only when a callback is given. The
                        // dialog shows either way.
                        if (currentVersion < remoteVersion) {
                            if (callback != null) {
                                callback.onResult(true);
                                MainActivity.updateState = 1;
                            }
                            // Forced when below the minimum: with current 10, vercode 12 and
                            // forcever 11 the update is forced, but with forcever 0 it is not.
                            boolean force = currentVersion < minVersion;
                            // A forced dialog shows forceinfo; an optional one shows info.
                            new AppUpdateDialog(activity, force, downloadUrl, data.optString(force ? "forceinfo" : "info")).show();
                        } else if (callback != null) {
                            callback.onResult(false);
                            MainActivity.updateState = 0;
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    // Any parse error resets updateState to 0, even when no callback was given.
                    MainActivity.updateState = 0;
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }
}
