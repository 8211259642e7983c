/*
 * Decides whether to remind the user to turn on notifications, and shows the reminder as a dialog.
 * NoticeDispatcher reads a stored "time-count" record for the type and throttles by the record's
 * age and count. It then asks the server through get_device_token whether the dialog is needed,
 * shows it, and stores the updated record. The open button reports set_sysbroadcast_open, turns on
 * the chat-notify preference and opens the system settings when notifications are off.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.basic.device.DeviceUtils;
import com.basic.util.ErrorUtils;
import com.basic.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionNoticeDialog extends BaseDialog {

    /**
     * Text for tv_noticeMessage; when it is null or empty, the layout's default text stays.
     */
    private String message = null;

    public static class NoticeDispatcher {

        /**
         * 显示通知权限提示
         * 仅仅显示推送权限弹窗
         */
        public static void show(Activity activity, int type) {
            showForType(activity, type);
        }

        public static void showForType(Activity activity, int type) {
            if (activity == null) {
                return;
            }

            // Types 258, 257 and 259 each pick a stored record and a message; any other type shows
            // nothing. Types 257 and 259 read and write the same message record, so they throttle
            // together.
            if (type == 258) {
                tryShow(activity, type, UserPreferences.getChatPermissionNoticeTime(), "面试邀请、hr回复无法通知你");
            } else if (type == 257) {
                tryShow(activity, type, UserPreferences.getMessagePermissionNoticeTime(), "HR回复消息无法通知你");
            } else if (type == 259) {
                tryShow(activity, type, UserPreferences.getMessagePermissionNoticeTime(), "投递进度、面试邀请无法第一时间通知你");
            }

        }

        // 记录格式：上次显示时间-显示次数
        private static void tryShow(Activity activity, int type, String putRecord, String message) {
            // Nothing is shown when there is no stored record, or when the record does not split
            // on '-' into exactly two parts.
            if (TextUtils.isEmpty(putRecord)) {
                return;
            }

            String[] temp = putRecord.split("-");
            if (temp.length != 2) {
                return;
            }

            long date = ErrorUtils.parseLong(temp[0]);
            int cnt = ErrorUtils.parseInt(temp[1]);

            // A record older than 30 (in TimeUtils.isExpired's unit) is reset, so counting starts
            // again. After that, a count of 0 always passes. Otherwise the reminder is skipped
            // once it has been shown 3 times, or while the last showing is not yet 2 units old.
            // Example: a record T-2, with T between 2 and 30 units old, passes and produces now-3.
            if (TimeUtils.isExpired(date, 30)) {
                date = 0;
                cnt = 0;
            }

            if (cnt != 0 && (cnt >= 3 || !TimeUtils.isExpired(date, 2))) {
                return;
            }

            // The new record is built here, but it is stored only after the dialog is actually
            // shown.
            fetchAndShow(activity, type, message, System.currentTimeMillis() + "-" + (cnt + 1));
        }

        private static void recordShown(int type, String putRecord) {

            if (type == 258) {
                UserPreferences.setChatPermissionNoticeTime(putRecord);
            } else if (type == 257 || type == 259) {
                UserPreferences.setMessagePermissionNoticeTime(putRecord);
            }
        }

        private static void fetchAndShow(Activity activity, int type, String message, String putRecord) {
            NetWorkRequest.request(activity, "get_device_token", null, new StringCallback() {
                @Override
                public void onResult(String string) {
                    try {
                        JSONObject object = new JSONObject(string);
                        if (object.optBoolean("success")) {
                            // The dialog is skipped only when the server's need_show_dialog is not
                            // "1", notifications are enabled and chat notify is on. If any one of
                            // these fails, the dialog is shown.
                            if (!TextUtils.equals("1", object.getJSONObject("data").optString("need_show_dialog")) && CommonUtils.isNotificationEnabled() && UserPreferences.getChatNotify()) {
                                return;
                            }
                            PermissionNoticeDialog noticeDialog = new PermissionNoticeDialog(activity, message);
                            noticeDialog.show();

                            recordShown(type, putRecord);

                        } else {
                            // A failed response shows the server's msg and leaves the record
                            // unchanged, so the next call tries again.
                            ToastUtil.showToast(object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        LogUtils.logError(e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_permission_notice);
        setFullWidthWithGravity(0.7f, Gravity.CENTER);
        setCanceledOnTouchOutside(false);//设置点击Dialog外部任意区域不关闭Dialog
        TextView tv = (TextView) findViewById(R.id.tv_noticeMessage);

        findViewById(R.id.iv_openPermission).setOnClickListener(v -> onOpenClick(v));
        findViewById(R.id.tv_close).setOnClickListener(v -> onCloseClick(v));

        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
        }
    }

    private PermissionNoticeDialog(Activity activity, String message) {
        super(activity, R.style.basic_Alert_Dialog);
        this.message = message;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onOpenClick(View v) {
        openPermission();
        dismiss();
    }

    /**
     * 通知权限已开启时，不用跳转系统页
     */
    private void openPermission() {
        // The notification state is read before the request, so the callback shows a success toast
        // only when notifications were already enabled. When they are disabled, the user is sent
        // to the system settings instead.
        boolean isOpen = DeviceUtils.areNotificationsEnabled();
        NetWorkRequest.request(null, "set_sysbroadcast_open", null, new StringCallback() {
            @Override
            public void onResult(String string) {
                if (!isOpen) {
                    return;
                }
                ToastUtil.showToast("开启成功");
            }
        });

        if (!UserPreferences.getChatNotify()) {
            UserPreferences.setChatNotify(true);
        }
        if (!isOpen) {
            CommonUtils.openNotificationSettings();
        }
    }

}
