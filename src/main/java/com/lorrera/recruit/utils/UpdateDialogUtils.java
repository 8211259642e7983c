/*
 * Asks the server for the latest app version once per process. When a newer version code comes
 * back, it shows an update dialog whose confirm action starts the download through
 * checkLoginAndVisible. checkVersion sends device details with the "check_version" request and
 * hands the "data" object to handleVersionInfo, which can also be called directly with its own
 * tips flag. UrlConfig.updateChecked keeps later calls from asking again.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.os.Build;

import com.lorrera.recruit.widget.UpdateAppDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialogUtils {

    public static void checkVersion(Activity activity) {
        // The flag is set only on a response with success true, so a failed or rejected check is
        // retried on the next call.
        if (!UrlConfig.updateChecked) {
            Map<String, String> params = new HashMap<>();
            params.put("phone_brand_detail", Build.DEVICE);
            params.put("phone_model", Build.MODEL);
            // The build display id, followed by the release in parentheses.
            String phoneVersion = Build.DISPLAY + "(" + Build.VERSION.RELEASE + ")";
            params.put("phone_version", phoneVersion);
            NetWorkRequestUtils.request(activity, "check_version", params, new NetWorkRequestUtils.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            UrlConfig.updateChecked = true;
                            JSONObject content = jsonObject.getJSONObject("data");
                            // "0" keeps the up-to-date toast hidden for this automatic check.
                            handleVersionInfo(content, activity, "0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    public static void handleVersionInfo(final JSONObject content, final Activity activity, String isShowTips) {
        if (content != null) {
            try {
                final String downloadUrl = content.getString("downurl");
                int currVersionCode = AppUtils.getVersionCode();
                String vercode = content.getString("vercode");
                int newVersionCode = Integer.valueOf(vercode);
                String forcever = content.getString("forcever");
                // An empty forcever becomes 0, which never forces an update. Example: current code
                // 5, vercode "7" and forcever "6" give a new version that is forced; forcever ""
                // gives an optional one.
                int forceverInt = Integer.valueOf(forcever.equals("") ? "0" : forcever);
                String forceinfo = content.getString("forceinfo");
                String info = content.getString("info");
                if (currVersionCode < newVersionCode) {
                    boolean isForce = currVersionCode < forceverInt;
                    //1、currVersionCode < newVersionCode 有新版本
                    //2、currVersionCode < forceverInt  强制更新
                    //3、currVersionCode >= forceverInt  不强制更新
                    String contentMsg = isForce ? forceinfo : info;
                    //点击下载，显示dialog,  加载apk
                    UpdateAppDialog dialog = new UpdateAppDialog(activity, isForce, contentMsg);
                    dialog.show();
                    dialog.setUpdateListener(new UpdateAppDialog.UpdateListener() {
                        @Override
                        public void onUpdate() {
                            // The constructor shows the progress dialog and starts the download
                            // itself, so the instance need not be kept.
                            new checkLoginAndVisible(activity, downloadUrl, isForce);
                        }
                    });
                } else {
                    // Only a caller passing "1" is told that there is no newer version.
                    if (isShowTips.equals("1")) {
                        ToastUtils.showToast("未发现新版本，当前是最新版本");
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                // A missing field or a non-numeric code ends handling with no dialog and no
                // message.
                e.getLocalizedMessage();
            }
        }

    }
}
