/*
 * Runs one countdown tick on the UI thread: unless noAd is set it shows the remaining count with
 * the skip label, then decrements the activity's countdown, and once it finds zero it cancels the
 * timer and moves on through goNext(false).
 */
package com.lorrera.recruit.view;

class CountdownTickRunnable implements Runnable {

    final CountdownTask task;

    CountdownTickRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        WelcomeActivity activity = this.task.owner;
        if (!task.noAd) {
            this.task.owner.timeTextView.setText(activity.countdown + " 跳过");
        }

        if (this.task.owner.countdown > 0) {
            this.task.owner.countdown--;
        } else {
            this.task.owner.cancelTimer();
            this.task.owner.goNext(false);
        }

    }
}
