/*
 * Runs one countdown tick on the UI thread: it shows the seconds left on the skip label unless
 * hideSkip is set, counts down while above one, and at one stops the timer and moves on.
 */
package com.app.lorrera.activity;

class CountdownRunnable implements Runnable {

    final CountdownTask task;

    CountdownRunnable(CountdownTask countdownTask) {
        this.task = countdownTask;
    }

    @Override
    public void run() {
        CountdownTask task = this.task;
        if (!task.hideSkip)
            task.activity.skipView.setText(task.activity.countdownSeconds + " 跳过");
        if (task.activity.countdownSeconds > 1) {    // 正常倒计时阶段
            task.activity.countdownSeconds--;
        } else {
            task.activity.cancelTimer();
            task.activity.goNext(false);
        }
    }
}
