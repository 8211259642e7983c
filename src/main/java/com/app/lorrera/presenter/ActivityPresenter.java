/*
 * Base for presenters that keep the Activity they were created with, for subclasses to start
 * screens and requests from.
 */
package com.app.lorrera.presenter;

import android.app.Activity;

/**
 * Activity的Presenter的基类
 */
public class ActivityPresenter {
    protected Activity activity;

    public ActivityPresenter(Activity activity) {
        this.activity = activity;
    }
}
