/*
 * Reads the extras of a returned Intent after a position is released. A "result" of "1" marks the
 * release in AppPrefs and then shows at most one follow-up. That follow-up is either the HR tip
 * dialog or link described by the "showHrDialog" JSON, or, when that extra is empty, a delayed
 * share dialog built from the "shareArray" JSON list.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lorrera.recruit.widget.MemberTipDialog;
import com.lorrera.recruit.widget.SharePositionDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className: ActivityResultUtils
 * @packageName: com.lorrera.recruit.utils
 * @package: com.lorrera.recruit.utils
 * @describe: Activity回调结果工具类
 */
public class ActivityResultUtils {

    /**
     * 处理Activity的Result回调
     *
     * @param activity
     * @param data
     * @return
     */
    public static boolean handleResult(Activity activity, Intent data) {
        if (activity == null || data == null) {
            return false;
        }

        String result = data.getStringExtra("result");
        // Any value other than the exact string "1", including a missing extra, returns false
        // before any preference is written.
        if (TextUtils.isEmpty(result) || !result.equals("1")) {
            return false;
        }
        // The flag is written before any JSON is parsed, so it stays set and true is still
        // returned when the extras are malformed and the catch below swallows the error.
        AppPrefs.setReleasePosition(true);
        String shareArray = data.getStringExtra("shareArray");
        String showHrDialog = data.getStringExtra("showHrDialog");

        try {
            // showHrDialog takes precedence: when it is present, shareArray is ignored entirely.
            if (!TextUtils.isEmpty(showHrDialog)) {
                JSONObject showHrDialogObject = new JSONObject(showHrDialog);

                // 1：弹窗提示；2：打开链接
                String showType = showHrDialogObject.optString("show_type");
                // show_type "1" shows the tip dialog only when show_hr_manage is true; "2" opens
                // the link inside hr_manage_tip; any other value shows nothing.
                if (TextUtils.equals("1", showType)) {
                    if (showHrDialogObject.optBoolean("show_hr_manage")) {
                        MemberTipDialog memberTipDialog = new MemberTipDialog(activity, showHrDialogObject.optJSONObject("hr_manage_tip"));
                        memberTipDialog.show();
                    }

                } else if (TextUtils.equals("2", showType)) {
                    // 打开链接
                    String link = showHrDialogObject.optJSONObject("hr_manage_tip").optString("link");
                    AppUtils.openUrl(activity, link, false);
                }

            } else if (!TextUtils.isEmpty(shareArray)) {
                JSONArray jsonArray = new JSONArray(shareArray);
                // 有返回数据则弹出分享
                if (jsonArray.length() > 0) {
                    // Handler() binds to the calling thread's looper. The dialog opens 1000 ms
                    // later and is skipped if the activity is finishing or destroyed by then.
                    // Example: ["a.png","b.png"] becomes a two-item list handed to
                    // SharePositionDialog.
                    new Handler().postDelayed(() -> {
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        List<String> imageLinks = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            imageLinks.add(jsonArray.optString(i));
                        }
                        SharePositionDialog sharePositionDialog = new SharePositionDialog(activity,imageLinks);
                        sharePositionDialog.show();
                    }, 1000);


                }
            }

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return true;
    }
}
