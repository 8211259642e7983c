/*
 * Hands each BasicActivity or BasicFragment one cached tool handle, kept in a static map keyed by
 * the host. The config observes the host's lifecycle. On resume it compares the current channel
 * with the last one and reports any change to the host. On destroy it releases the permission
 * requester and the instance-keyed entries, and drops the host from the map. A static method sends
 * location updates to every mapped host.
 */
package com.basic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.basic.app.InputState;
import com.basic.init.AppLifecycleObserver;
import com.basic.init.BasicParameterBridge;
import com.basic.location.LocationInfo;
import com.basic.permission.PermissionRequester;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;
import com.basic.tools.glide.BasicPictureHandle;
import com.basic.tools.glide.PicturePicker;
import com.basic.tools.network.NetworkStateMonitor;
import com.basic.util.KeyedCache;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

/**
 * 工具配置
 */

public class BasicToolsConfig implements LifecycleObserver {

    private BasicActivity hostActivity;

    /**
     * Only getTools calls this, after checking the type, so lifecycle is set before the observer
     * is added.
     */
    private BasicToolsConfig(Object object) {
        if (object instanceof BasicActivity) {
            activity = (BasicActivity) object;
            // The hash, a random UUID and the clock form the key that onDestroy passes to
            // NetworkStateMonitor and KeyedCache.
            instanceId = activity.hashCode() + UUID.randomUUID().toString() + System.currentTimeMillis();
            lifecycle = activity.getLifecycle();
            hostActivity = activity;
        } else if (object instanceof BasicFragment) {
            fragment = (BasicFragment) object;
            instanceId = fragment.hashCode() + UUID.randomUUID().toString() + System.currentTimeMillis();
            lifecycle = fragment.getLifecycle();
            hostActivity = (BasicActivity) fragment.getActivity();
        }
        lifecycle.addObserver(this);
        if (hostActivity != null) {
            InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    /**
     * An entry lives from the host's first getTools call until that host's ON_DESTROY.
     */
    private static HashMap<Object, ToolsHandle> handles = new HashMap<>();

    /**
     * The same host always gets the same handle, so one config and one observer exist per host.
     * Null throws NullPointerException and any other type throws IllegalArgumentException.
     */
    public static ToolsHandle getTools(Object object) {
        Objects.requireNonNull(object, "tool config activity or fragment instance is null");
        if (!(object instanceof BasicFragment || object instanceof BasicActivity)) {
            throw new IllegalArgumentException("tool config activity or fragment instance Illegal");
        }
        ToolsHandle toolsHandle = handles.get(object);
        if (toolsHandle != null) {
            return toolsHandle;
        }

        BasicToolsConfig basicTools = new BasicToolsConfig(object);
        toolsHandle = basicTools.new ToolsHandle();
        handles.put(object, toolsHandle);
        return toolsHandle;
    }

    private String instanceId;

    private InputState inputState;

    private PermissionRequester permissionRequester;

    private BasicFragment fragment;

    private Lifecycle lifecycle;

    private BasicActivity activity;

    public class ToolsHandle {

        public BasicToolsConfig getConfig() {
            return BasicToolsConfig.this;
        }

        public void clearCache() {
            AppLifecycleObserver.getInstance().finishAllActivities();
        }

        /**
         * Nothing is cached here; each call asks PicturePicker again for the host this config
         * holds.
         */
        public synchronized BasicPictureHandle getPictureHandle() {
            BasicPictureHandle handle = null;
            if (activity != null) {
                handle = PicturePicker.createHandle(activity);
            } else if (fragment != null) {
                handle = PicturePicker.createHandle(fragment);
            }
            return handle;
        }

        /**
         * One requester per config is reused, and each call returns a new request from it. After
         * onDestroy nulls it, a later call builds another.
         */
        public synchronized PermissionRequester.Request getPermissionRequest() {
            if (permissionRequester == null) {
                if (fragment != null) {
                    permissionRequester = new PermissionRequester(fragment);
                } else if (activity != null) {
                    permissionRequester = new PermissionRequester(activity);
                }
            }
            return permissionRequester != null ? permissionRequester.newRequest() : null;
        }

        public PermissionRequester.Request newRequest() {
            return getPermissionRequest();
        }

    }

    /**
     * Ignored unless the address is non-empty; then each mapped activity or fragment gets
     * onLocationChanged.
     */
    public static void dispatchMessage(LocationInfo locationInfo) {
        if (locationInfo != null && !TextUtils.isEmpty(locationInfo.getAddress())) {
            if (handles != null && handles.size() != 0) {
                for (Object object : handles.keySet()) {
                    if (object instanceof BasicActivity) {
                        ((BasicActivity) object).onLocationChanged(locationInfo);
                    } else if (object instanceof BasicFragment) {
                        ((BasicFragment) object).onLocationChanged(locationInfo);
                    }
                }
            }
        }
    }

    /**
     * On the first call the previous value is taken as the current channel. The state is then only
     * set to 0 for empty or 1 for non-empty, with no callback.
     */
    private void notifyStateChange() {
        String ch = BasicParameterBridge.getInstance().getChannel();
        String preCh = inputState == null ? ch : inputState.text;
        if (inputState == null) {
            inputState = new InputState();
            inputState.text = TextUtils.isEmpty(ch) ? "" : ch;
        }
        boolean notify = false;
        // Codes are 0 or 1 for unchanged, 4 for cleared, 3 for newly set and 2 for switched.
        // Example: stored "a" and current "b" give state 2 and text "b". A null channel against
        // stored "" matches no branch and leaves the state as it was.
        if (TextUtils.equals(ch, preCh)) {
            inputState.state = TextUtils.isEmpty(inputState.text) ? 0 : 1;
        } else if (!TextUtils.isEmpty(preCh) && TextUtils.isEmpty(ch)) {
            notify = true;
            inputState.state = 4;
        } else if (TextUtils.isEmpty(preCh) && !TextUtils.isEmpty(ch)) {
            notify = true;
            inputState.state = 3;
        } else if (!TextUtils.isEmpty(preCh) && !TextUtils.isEmpty(ch) && !TextUtils.equals(preCh, ch)) {
            notify = true;
            inputState.state = 2;
        }

        if (notify) {
            // Stored before the callbacks so the next resume compares against it.
            inputState.text = TextUtils.isEmpty(ch) ? "" : ch;
            if (fragment != null) {
                fragment.onChannelChanged(inputState);
            }
            if (activity != null) {
                activity.onChannelChanged(inputState);
            }
        }
    }


    /**
     * Removing the host from the map lets a later getTools build a fresh config for it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        if (permissionRequester != null) {
            permissionRequester.dispose();
        }
        NetworkStateMonitor.getInstance().removeListeners(instanceId);
        KeyedCache.getInstance().removeByKey(instanceId);
        if (fragment != null) {
            handles.remove(fragment);
        }
        if (activity != null) {
            handles.remove(activity);
        }
        hostActivity = null;
        permissionRequester = null;
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        notifyStateChange();
    }

    /**
     * No lifecycle event triggers this; results reach PicturePicker only when a caller forwards
     * them here.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        PicturePicker.dispatchActivityResult(requestCode, resultCode, data);
    }
}
