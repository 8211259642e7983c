/*
 * Static helpers that read device identity and state and reach system services, using
 * AppContext.getContext() where no context is passed. Identifiers follow fallback chains:
 * getDeviceId joins getSerialNumber and getAndroidId and, when that text is unusable, uses a token
 * persisted through PreferenceUtils; getChannelName caches the PackerNg channel the same way. The
 * serial and IMEI reads check the phone-state permissions first and return "" rather than
 * throwing.
 */
package com.basic.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.basic.app.AppContext;
import com.basic.debug.log.Logger;
import com.basic.permission.PermissionUtils;
import com.basic.tools.basic.BasicActivity;
import com.mcxiaoke.packer.helper.PackerNg;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceUtils {

    private static final String TAG = "";

    public static void copyToClipboard(String content) {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // getSystemService can return null, in which case nothing is copied and no error is
        // reported.
        if (clipboard != null) {
            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText("Label", content);
            // Set the clipboard's primary clip.
            clipboard.setPrimaryClip(clip);
        }
    }

    public static int dpToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results half up: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获取渠道名称，优先读取本地保存的值
     */
    public static String getChannelName() {
        String appChannelName = "";
        try {
            Context context = AppContext.getContext();
            // 首先读取本地保存的值
            appChannelName = PreferenceUtils.getChannelName();
            // An empty stored value counts as not cached, so each call with nothing stored asks
            // PackerNg again and stores whatever it returns.
            if (TextUtils.isEmpty(appChannelName)) {
                // 读取不到值时，再次读取channelName并且保存本地
                appChannelName = PackerNg.getChannel(context);
                PreferenceUtils.setChannelName(appChannelName);
                Log.d(TAG, "dev getChannelName: appChannelName = " + appChannelName);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
        return appChannelName;
    }

    public static String getDeviceId() {
        String deviceToken = getSerialAndAndroidId();
        // Both comparisons are case-insensitive whole-string matches; for example a null serial
        // joined with an empty Android ID produces the text "null", which lands here.
        if (TextUtils.isEmpty(deviceToken)
                || TextUtils.equals(deviceToken.toLowerCase(), "null")
                || TextUtils.equals(deviceToken.toLowerCase(), "unknown")) {
            deviceToken = PreferenceUtils.getDeviceToken();
            if (TextUtils.isEmpty(deviceToken)) {
                // A random UUID followed by the current millisecond time, persisted so every later
                // call that reaches this branch returns the same token until the preferences are
                // cleared.
                deviceToken = UUID.randomUUID().toString() + System.currentTimeMillis();
                PreferenceUtils.setDeviceToken(deviceToken);
            }
        }
        return deviceToken;
    }

    @SuppressLint("MissingPermission")
    @SuppressWarnings("all")
    public static String getImei() {
        // From Android 10 (Q) on the method returns "" without trying, as it also does when any
        // phone-state permission is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        } else if (!PermissionUtils.isAllPermissionsGranted(PermissionUtils.getPhoneStatePermissions())) {
            return "";
        } else {
            TelephonyManager telephonyManager =
                    (TelephonyManager) AppContext.getContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) return "";

            try {
                // getImei(int) is looked up reflectively and called for slots 0 and 1; any
                // exception, such as the method being absent, falls through to getDeviceId()
                // below.
                Method method =
                        telephonyManager.getClass().getMethod("getImei", int.class);

                String imei1 = (String) method.invoke(telephonyManager, 0);
                String imei2 = (String) method.invoke(telephonyManager, 1);
                // With two IMEIs the lexicographically smaller one is returned, so the result does
                // not depend on slot order; when slot 1 is empty, slot 0's value is returned as
                // is, even if it is empty or null.
                if (TextUtils.isEmpty(imei2)) return imei1;
                if (TextUtils.isEmpty(imei1)) return "";
                return imei1.compareTo(imei2) > 0 ? imei2 : imei1;
            } catch (Exception e) {
                e.printStackTrace();
            }

            String imei = "";
            try {
                imei = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.getLocalizedMessage();
                imei = "";
            }
            return imei;
        }
    }

    @SuppressWarnings("all")
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaceList =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaceList) {
                // Only the interface named wlan0, in any letter case, is considered; the first
                // match ends the loop, and no match returns "".
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPlaceholder() {
        return "";
    }

    private static String getSerialAndAndroidId() {
        // Plain string concatenation, so a null serial becomes the text "null" in the result;
        // trim() applies only to the Android ID.
        return getSerialNumber() + getAndroidId().trim();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("all")
    public static String getSerialNumber() {
        boolean isAllPermissionsGranted = PermissionUtils.isAllPermissionsGranted(PermissionUtils.getPhoneStatePermissions());
        String serial = "";
        try {
            // Build.getSerial needs the phone-state permission on P and later, hence the check;
            // without it, any level above N falls back to Build.SERIAL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isAllPermissionsGranted) {
                serial = Build.getSerial();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                serial = Build.SERIAL;
            } else {
                // At N and below the serial comes from the hidden SystemProperties.get, called
                // reflectively with the ro.serialno key; the Class object passed as receiver is
                // ignored because the method is static.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", new Class[]{
                        String.class
                });
                serial = (String) get.invoke(c, new Object[]{
                        "ro.serialno"
                });
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return serial;
    }

    public static String getAndroidId() {
        return Settings.System.getString(AppContext.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 判断application是否运行在主进程上
     *
     * @param context 上下文
     * @return 运行在主进程上~
     */
    public static boolean isMainProcess(@NonNull Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            String packageName = context.getPackageName();
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                // An app's main process runs under a name equal to the package name by default, so
                // matching both this pid and that name identifies it; other processes of the app
                // carry different names, and a null activity service also yields false.
                if (processInfo.pid == pid && TextUtils.equals(packageName, processInfo.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查应用包名是否已安装
     *
     * @param packageName 应用包名
     * @return true:安装 false:未安装
     */
    public static boolean isPackageInstalled(@NonNull String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // caught here as false; the flag only affects what the discarded result would contain.
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (Exception e) {
            Logger.logError(TAG, e);
            return false;
        }
    }

    /**
     * 判断消息通知是否启用
     */
    public static boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, only an app-level importance of IMPORTANCE_NONE counts as disabled;
            // earlier versions rely on the compat library's own check.
            return NotificationManagerCompat.from(AppContext.getContext()).getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled();
        }
    }

    /**
     * 从对象获取当前上下文BasicActivity
     *
     * @param object Activity or Fragment
     * @return null or BasicActivity
     */
    @SuppressWarnings("all")
    public static BasicActivity toActivity(@NonNull Object object) {
        BasicActivity baseActivity = null;
        if (object instanceof Fragment) {
            // The cast throws ClassCastException when the host activity is not a BasicActivity; a
            // detached fragment returns null from getActivity, which casts to null, and any other
            // object type also gives null.
            baseActivity = (BasicActivity) ((Fragment) object).getActivity();
        } else if (object instanceof Activity) {
            baseActivity = (BasicActivity) object;
        }
        return baseActivity;
    }

    /**
     * 将px值转换为dp值，保证尺寸大小不变
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same half-up rounding as dpToPx: 28 px at density 2.75 gives 10.18 + 0.5, truncated to
        // 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
