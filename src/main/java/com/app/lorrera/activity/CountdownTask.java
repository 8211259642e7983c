/*
 * Fires on the Timer's background thread and posts one CountdownRunnable per tick to the
 * activity's UI thread, where the views and the count are updated.
 */
package com.app.lorrera.activity;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    final WelcomeActivity activity;
    final boolean hideSkip;

    CountdownTask(WelcomeActivity welcomeActivity, boolean flag) {
        this.activity = welcomeActivity;
        this.hideSkip = flag;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CountdownRunnable(this));
    }
}
