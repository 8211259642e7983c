/*
 * Wraps RxPermissions so a caller can ask for runtime permissions through a small builder and get
 * one callback with the outcome. A Request holds the permission names and a rationale flag.
 * request() answers at once with success when the list is empty or everything is already granted;
 * otherwise it subscribes to RxPermissions.request. Each subscription's Disposable goes into the
 * outer requester's CompositeDisposable, which is created lazily, so dispose() stops results that
 * are still pending. On denial the code either shows the settings dialog from PermissionUtils and
 * reports after it is dismissed, or reports the denied list directly.
 */
package com.basic.permission;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;
import com.basic.dialog.CommonDialog;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    // rx流管理
    protected CompositeDisposable disposables;

    public interface PermissionCallback {
        /**
         * On success isAllGranted is true and the list is empty. On denial the list is built when
         * the result is reported and holds only permissions still not granted at that moment; it
         * can be null if that check finds none.
         */
        void onResult(boolean isAllGranted, List<String> deniedPermissions);
    }

    private RxPermissions rxPermissions = null;
    private BasicActivity activity;

    public PermissionRequester(BasicActivity activity) {
        // The field is always null inside a constructor, so this check always passes and binds a
        // new RxPermissions to the given activity or fragment.
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(activity);
        }
        this.activity = activity;
    }

    public PermissionRequester(BasicFragment fragment) {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(fragment);
        }
        // The fragment's host is cast to BasicActivity, so a host of any other type throws
        // ClassCastException here.
        this.activity = (BasicActivity) fragment.getActivity();
    }

    /**
     * Checks each name against the current grant state and keeps the ungranted ones in input
     * order. It returns null, not an empty list, when the input is null, empty or fully granted.
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> result = null;
        if (null != permissions && permissions.length > 0) {
            for (String permission : permissions) {
                if (!PermissionUtils.isPermissionGranted(permission)) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(permission);
                }
            }
        }
        return result;
    }

    public class Request {
        /**
         * Defaults to true, so a denial opens the settings dialog unless the caller turns this
         * off.
         */
        boolean showRationale = true;
        String[] permissions = null;

        public Request setShowRationale(boolean showRationale) {
            this.showRationale = showRationale;
            return this;
        }

        public Request setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * When there is nothing to ask or everything is already granted, this reports success
         * synchronously without touching RxPermissions. Otherwise the result arrives later through
         * the observer.
         */
        public void request(final PermissionCallback callback) {
            if (permissions == null || permissions.length == 0) {
                if (callback != null) {
                    callback.onResult(true, new ArrayList<String>());
                }
                return;
            }
            // 所有权限都已经授权
            if (PermissionUtils.isAllPermissionsGranted(permissions)) {
                if (callback != null) {
                    callback.onResult(true, new ArrayList<String>());
                }
                return;
            }
            // 部分权限未授权
            rxPermissions.request(permissions)
                    .subscribe(new Observer<Boolean>() {
                        // Kept so that onNext can drop a result that arrives after the requester
                        // has been disposed.
                        Disposable disposable = null;

                        private void notifyResult(PermissionCallback listener) {
                            if (listener != null) {
                                // The denied list is computed when the dialog is dismissed, not
                                // when the denial arrived.
                                listener.onResult(false, outer().getDeniedPermissions(permissions));
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            this.disposable = disposable;
                            // Created lazily here, which also rebuilds the container after
                            // dispose() has cleared it.
                            if (outer().disposables == null) {
                                outer().disposables = new CompositeDisposable();
                            }
                            outer().disposables.add(disposable);
                        }

                        @Override
                        public void onNext(Boolean isGranted) {
                            // Skips the callback once dispose() has disposed this subscription.
                            if (null == disposable || disposable.isDisposed()) {
                                return;
                            }
                            // 授予权限
                            if (isGranted) {
                                if (callback != null) {
                                    callback.onResult(true, new ArrayList<String>());
                                }
                                return;
                            }
                            // 用户选择拒绝
                            if (showRationale) {
                                // The callback runs from the dialog's dismiss listener, after the
                                // user closes the settings prompt, and always reports isAllGranted
                                // false.
                                PermissionUtils.showPermissionSettingDialogWithListener(outer().activity,
                                        new CommonDialog.DismissListener() {
                                            @Override
                                            public void dismiss() {
                                                notifyResult(callback);
                                            }
                                        }, permissions);
                            } else {
                                if (callback != null) {
                                    callback.onResult(false, outer().getDeniedPermissions(permissions));
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        /**
         * Both this method and start() only forward to request(), so they behave the same.
         */
        public void setCallback(PermissionCallback callback) {
            request(callback);
        }

        public void start(PermissionCallback callback) {
            request(callback);
        }

        /**
         * Gives the anonymous observer a plain way to reach the requester's fields and private
         * helper.
         */
        final PermissionRequester outer() {
            return PermissionRequester.this;
        }
    }

    /**
     * Each call gives a fresh builder, and all builders share this requester's disposables.
     */
    public Request newRequest() {
        return new Request();
    }

    /**
     * Cancels every pending request started through this requester and drops the container.
     */
    public void dispose() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }
}
