/*
 * Listener for the refuse icon on one stopped-job row; it keeps the presenter, job id and row
 * view, and on click refuses that job with a RejectStopCallback that reads these fields.
 */
package com.lorrera.recruit.presenter;

import android.view.View;

class RejectStopClickListener implements View.OnClickListener {
    final NotReplyPresenter presenter;
    final String job_id;
    final View itemView;

    RejectStopClickListener(NotReplyPresenter notReplyPresenter, String job_id, View itemView) {
        this.presenter = notReplyPresenter;
        this.job_id = job_id;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        presenter.refuseJobs(job_id, new RejectStopCallback(this));
    }
}
