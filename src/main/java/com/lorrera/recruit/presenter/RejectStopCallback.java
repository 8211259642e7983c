/*
 * Finishes the refusal of one stopped job's applications: it zeroes the pending count, removes
 * that job's row, rewrites the stopped-job header with the counts the server returned, and drops
 * the job's entries through removeJob. It reads the presenter, job id and row from the
 * RejectStopClickListener that created it.
 */
package com.lorrera.recruit.presenter;

import android.text.Html;
import android.text.Spanned;

import com.lorrera.recruit.utils.ToastUtils;

class RejectStopCallback implements NotReplyPresenter.RefuseCallback {
    private final RejectStopClickListener parent;

    RejectStopCallback(RejectStopClickListener rejectStopClickListener) {
        this.parent = rejectStopClickListener;
    }

    @Override
    public void onRefuseDone(String stop_job_num, String stop_job_apply_num) {
        parent.presenter.pageView.showPendingCount(0);
        ToastUtils.showToast("回绝成功");
        parent.presenter.pageView.getStopJobContainer().removeView(parent.itemView);
        String stopHeader = "您有<font color=#ff5105>" + stop_job_num + "</font>个停招职位<font color=#ff5105>" + stop_job_apply_num + "</font>份简历待回复";
        Spanned sp = Html.fromHtml(stopHeader);
        parent.presenter.pageView.getHeaderTextView().setText(sp);
        parent.presenter.removeJob(parent.job_id);
    }
}
