/*
 * Keeps one process-wide LoginManager that owns a LoginPageView and a LoginController built around
 * it, and fans page and login events out to four listener lists. start binds the page's back and
 * switch callbacks to the given activity, host and resultType, then opens the auth page with two
 * result callbacks: one is re-posted to the main thread for MainThreadResultListeners, the other
 * reaches ResultListeners on the thread that invokes it. Layout changes arrive through
 * onPageStateChanged because the constructor registers the manager as the page's state listener.
 * Listeners are called in registration order, and the class has no method to remove them.
 */
package com.lorrera.component.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.basic.onekeylogin.LoginController;

import java.util.ArrayList;
import java.util.List;

public class LoginManager implements LoginPageView.LoginViewStateListener {

    /**
     * Returning true marks the click as handled and stops later interceptors from seeing it; host
     * and resultType are the values last passed to start.
     */
    public interface ClickInterceptor {
        boolean onViewClick(Activity activity, View view, boolean host, int resultType);
    }

    public interface LayoutChangeListener {
        void onPageStateChanged(Context activity, LoginPageView pageView, boolean isCompanyMode);
    }

    public interface ResultListener {
        void onResult(Activity activity, int code, String msg, boolean host, int resultType);
    }

    public interface MainThreadResultListener {
        void onMainThreadResult(Activity activity, int code, String msg, boolean host, int resultType);
    }

    /**
     * Volatile so the unsynchronized read in getInstance never sees a reference to a half-built
     * instance.
     */
    private static volatile LoginManager instance;

    /**
     * Only callers that find no instance take the lock, and the second null check inside it keeps
     * two racing threads from each building a manager.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private final LoginController loginController;
    private final LoginPageView pageView;
    private Handler mainHandler;

    private List<ClickInterceptor> clickInterceptors;

    private List<LayoutChangeListener> layoutChangeListeners;

    private List<MainThreadResultListener> mainThreadResultListeners;

    private List<ResultListener> resultListeners;

    private LoginManager() {
        pageView = new LoginPageView();
        loginController = new LoginController(true, pageView);
        // Bound to the main looper, so posted results run on the UI thread whichever thread first
        // created the singleton.
        mainHandler = new Handler(Looper.getMainLooper());
        clickInterceptors = new ArrayList<>();
        layoutChangeListeners = new ArrayList<>();
        mainThreadResultListeners = new ArrayList<>();
        resultListeners = new ArrayList<>();
        // Registering here is what routes page mode switches through onPageStateChanged to the
        // layout listeners.
        pageView.setStateListener(this);
    }

    public void addResultListener(ResultListener listener) {
        resultListeners.add(listener);
    }

    public void addMainThreadResultListener(MainThreadResultListener listener) {
        mainThreadResultListeners.add(listener);
    }

    public void addClickInterceptor(ClickInterceptor interceptor) {
        clickInterceptors.add(interceptor);
    }

    public void addLayoutChangeListener(LayoutChangeListener listener) {
        layoutChangeListeners.add(listener);
    }

    public void finishAuthPage() {
        loginController.finishAuthPage();
    }

    public void setOneKeyEnabled(boolean enabled) {
        loginController.setEnabled(enabled);
    }

    public void setDebugMode(boolean enabled) {
        loginController.setDebugMode(enabled);
    }

    public LoginPageView getPageView() {
        return pageView;
    }

    private void dispatchDefaultResult(Activity activity, boolean host, int resultType) {
        // A back press reports the fixed code 1011 with an empty message, and only to
        // ResultListeners, not to main-thread listeners.
        notifyResultListeners(activity, 1011, "", host, resultType);
    }

    private void dispatchViewClick(Activity activity, boolean host, int resultType, View view) {
        // stop at the first interceptor that handles the click
        for (ClickInterceptor interceptor : clickInterceptors) {
            if (interceptor.onViewClick(activity, view, host, resultType)) {
                break;
            }
        }
    }

    private void dispatchResultOnMain(Activity activity, boolean host, int resultType, int code, String msg) {
        postMainThreadResult(activity, code, msg, host, resultType);
    }

    private void dispatchResult(Activity activity, boolean host, int resultType, int code, String msg) {
        notifyResultListeners(activity, code, msg, host, resultType);
    }

    private void notifyMainThreadListeners(Activity activity, int code, String msg, boolean host, int resultType) {
        for (MainThreadResultListener listener : mainThreadResultListeners) {
            listener.onMainThreadResult(activity, code, msg, host, resultType);
        }
    }

    private void notifyResultListeners(Activity activity, int code, String msg, boolean host, int resultType) {
        for (ResultListener listener : resultListeners) {
            listener.onResult(activity, code, msg, host, resultType);
        }
    }

    private void postMainThreadResult(Activity activity, int code, String msg, boolean host, int resultType) {
        // The lambda captures the arguments, so each post delivers the values from its own call to
        // every main-thread listener in registration order.
        mainHandler.post(() -> notifyMainThreadListeners(activity, code, msg, host, resultType));
    }

    @Override
    public void onPageStateChanged(Context activity, LoginPageView pageView, boolean isCompanyMode) {
        for (LayoutChangeListener listener : layoutChangeListeners) {
            listener.onPageStateChanged(activity, pageView, isCompanyMode);
        }
    }

    public void start(Activity activity, boolean host, int resultType) {
        // Each call replaces the page's back and switch listeners, so page clicks are reported
        // with the activity, host and resultType of the most recent start.
        pageView.setBackListener(() -> dispatchDefaultResult(activity, host, resultType));
        pageView.setSwitchListener(view -> dispatchViewClick(activity, host, resultType, view));
        // The first callback goes through the main handler to MainThreadResultListeners; the
        // second calls ResultListeners directly on whatever thread invokes it.
        loginController.openAuthPage(activity, host, resultType,
                (code, msg) -> dispatchResultOnMain(activity, host, resultType, code, msg),
                (code, msg) -> dispatchResult(activity, host, resultType, code, msg));
    }

    public boolean isCompanyMode() {
        return pageView.isCompanyMode();
    }
}
