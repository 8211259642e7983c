/*
 * Static helpers for Android runtime permissions. They provide fixed permission arrays per
 * feature, grant checks against the application context, and two dialogs that send the user to
 * system settings. Grant checks treat every release below Android M as granted, because
 * permissions there are given at install time. showPermissionSettingDialogWithListener picks a
 * message by permission group, shows a CommonDialog that can't be closed by an outside touch, and
 * on OK opens this app's details page in Settings. PermissionRequester calls it after a denial and
 * waits on its dismiss listener.
 */
package com.basic.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.basic.app.AppContext;
import com.basic.tools.basic.BasicActivity;
import com.basic.dialog.CommonDialog;
import com.basic.device.DeviceUtils;
import com.lorrera.basic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
    public static String[] getCalendarPermissions() {
        return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    }

    public static String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    public static String[] getCameraAndAudioPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }

    /**
     * On Q and later storage permissions count as absent, matching getStoragePermissions, which
     * returns null there. Below Q, either external-storage permission counts.
     */
    public static boolean containsStoragePermission(List<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        return permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Reports only whether the GPS provider is switched on, not whether location permission is
     * granted. A missing LocationManager counts as disabled.
     */
    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) AppContext.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Any result other than PERMISSION_DENIED counts as granted.
     */
    public static boolean isPermissionGranted(@NonNull final String permission) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(AppContext.getContext(), permission) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * A null or empty list counts as all granted, so a request for nothing goes ahead. The loop
     * stops at the first permission that is not granted.
     */
    public static boolean isAllPermissionsGranted(String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    public static String[] getLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static String[] getAudioPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    /**
     * Returns null and shows nothing when the source, the list or the resolved activity is
     * missing; otherwise it returns the dialog after showing it. DeviceUtils.toActivity turns the
     * source object into the BasicActivity.
     */
    public static CommonDialog showPermissionSettingDialogWithListener(Object sourceObj, final CommonDialog.DismissListener dismissListener, String... permissions) {
        if (sourceObj == null || permissions == null || permissions.length == 0) {
            return null;
        }
        final BasicActivity activity = DeviceUtils.toActivity(sourceObj);
        if (activity == null) {
            return null;
        }
        final List<String> permissionList = Arrays.asList(permissions);
        String msg = "";
        // Storage comes first: any storage permission selects the storage message. Otherwise the
        // first match in the order camera, microphone, location, calendar, phone state wins, so a
        // camera-plus-audio request gets the camera text. Any other group leaves the message
        // empty.
        if (!permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (permissionList.contains(Manifest.permission.CAMERA)) {
                msg = activity.getResources().getString(R.string.basic_request_camera_setting);
            } else if (permissionList.contains(Manifest.permission.RECORD_AUDIO)) {
                msg = activity.getResources().getString(R.string.basic_request_microphone_setting);
            } else if (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                    || permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                msg = activity.getResources().getString(R.string.basic_request_location_setting);
            } else if (permissionList.contains(Manifest.permission.READ_CALENDAR)
                    || permissionList.contains(Manifest.permission.WRITE_CALENDAR)) {
                msg = activity.getResources().getString(R.string.basic_request_calendar_permission_msg);
            } else if (permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
                msg = activity.getResources().getString(R.string.basic_request_phone_permission_msg);
            }
        } else {
            // 存储权限
            msg = activity.getResources().getString(R.string.basic_request_storage_setting);
        }
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setOkText("去设置");
        // With no outside-touch cancel and no close button, the user has to choose cancel or OK.
        dialog.setCancelOnOutsideTouch(false);
        dialog.setShowClose(false);
        dialog.setMessage(msg);
        dialog.setCancelListener(new CommonDialog.CancelListener() {
            @Override
            public void onCancel() {
                // containsStoragePermission is false on Q and later, so the cache is cleared only
                // on older releases.
                if (containsStoragePermission(permissionList)) {
                    activity.getToolsComponent().clearCache();
                }
            }

            @Override
            public void onOk() {
                // Opens this app's details page in system Settings, where the user can grant the
                // permission by hand. The request code lets the activity recognise the return in
                // onActivityResult.
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", activity.getApplication().getPackageName(), null));
                activity.startActivityForResult(localIntent, 60606);
            }
        });
        // showPermissionSettingDialog passes null here, and the value is handed to the dialog as
        // given.
        dialog.setDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    public static CommonDialog showPermissionSettingDialog(Object sourceObj, String... permissions) {
        return showPermissionSettingDialogWithListener(sourceObj, null, permissions);
    }

    /**
     * Unlike the permission dialog, this opens the system location-source settings, for when the
     * location service itself is off (see isGpsEnabled). It takes no dismiss listener and returns
     * nothing.
     */
    public static void showLocationSettingDialog(Object sourceObj) {
        final BasicActivity activity = DeviceUtils.toActivity(sourceObj);
        if (activity == null) {
            return;
        }
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setCancelOnOutsideTouch(false);
        dialog.setOkText("去设置");
        dialog.setShowClose(false);
        dialog.setMessage("开启位置服务,获取精准定位");
        dialog.setCancelListener(new CommonDialog.CancelListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    public static String[] getPhoneStatePermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    public static String[] getStoragePermissions() {
        // Returns null, not an empty array, on Q and later. PermissionRequester.Request treats a
        // null list as nothing to ask and reports success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * The order is camera and audio (only when the flag is set), then phone state, fine location
     * and coarse location. For example, false gives three entries and true gives five.
     */
    public static String[] getAllPermissions(boolean hasCameraAndRecord) {
        List<String> permissions = new ArrayList<>();
        if (hasCameraAndRecord) {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissions.toArray(new String[0]);
    }
}
