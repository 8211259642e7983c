/*
 * Timer task that, on every tick of the timer's background thread, posts a CountdownTickRunnable
 * carrying its noAd flag to the owning activity's UI thread.
 */
package com.lorrera.recruit.view;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    final WelcomeActivity owner;
    final boolean noAd;

    CountdownTask(WelcomeActivity owner, boolean noAd) {
        super();
        this.owner = owner;
        this.noAd = noAd;
    }

    @Override
    public void run() {
        owner.runOnUiThread(new CountdownTickRunnable(this));
    }
}
