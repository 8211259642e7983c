/*
 * Drives the not-matching list on top of ResumePager, passing it "apply" and "apply_id". load
 * hands the caller's filters to get_refuse_apply. onPage keeps refuseCount from apply_status_data
 * and pushes all four counts, plus the tab count, to the TabView. refuseCount is the only state
 * kept here: server counts replace it, and each removal lowers it by one, whether through
 * onRemoved or deleteResume.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.TabView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Paged list of the applications marked as not matching (get_refuse_apply), 15 a page. resumes
 * and resumeMaps are filled in step, so a row's index opens the same resume in the slider.
 */
public class NotMatchPresenter extends ResumePager<TabView> {
    /**
     * Last known number of not-matching applications.
     */
    private int refuseCount = 0;

    public NotMatchPresenter() {
        super("apply", "apply_id");
    }

    public void attach(Activity activity, TabView view) {
        setView(activity, view, view::showItems, view::updateItemStatus);
    }

    public void release() {
        // After release, the delete answer is dropped, because its callback checks for a null
        // view.
        view = null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load(HashMap<String, String> params) {
        request("get_refuse_apply", params);
    }

    @Override
    protected void onPage(JSONObject data) {
        JSONObject counts = data.optJSONObject("apply_status_data");
        if (counts != null) {
            refuseCount = counts.optInt("refuse_num");
            view.setCounts(counts.optInt("invite_num"), counts.optInt("not_reply_num"), refuseCount, counts.optInt("automatic_num"));
        }
        // Runs even when apply_status_data is missing, and then shows the last count kept.
        view.showTab(refuseCount);
        // The default job name is shown only for the first page, so paging further does not repeat
        // the message.
        if (view.getPageNo() == 1) view.showMessage(data.optString("default_select_job_name"));
    }

    @Override
    protected void onRemoved() {
        // Lowers the count before showing it and shows 0 if it falls below zero; for example, 5
        // becomes 4.
        view.showTab(--refuseCount < 0 ? 0 : refuseCount);
    }

    /**
     * Asks first; on success the row at position goes and the not-matching count drops by one.
     */
    public void deleteResume(final String id, final int position) {
        CommonDialog dialog = new CommonDialog(activity, "确定要删除此简历？", 2);
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                view.showLoading("删除中...");
                // The id and the apply type travel in the api string, not in params.
                NetWorkRequestUtils.request(activity, "delete_resume&id=" + id + "&type=apply", null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (view == null) return;
                        view.dismissLoadingDialog();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("success")) {
                                ToastUtils.showToast("删除成功");
                                // Both lists lose the same index so they keep matching row for
                                // row. position must still be that row's index when the answer
                                // arrives.
                                resumes.remove(position);
                                resumeMaps.remove(position);
                                view.showTab(--refuseCount < 0 ? 0 : refuseCount);
                                view.showItems(resumes);
                                // An emptied list switches to state 3 with 暂无信息.
                                if (resumes.isEmpty()) view.showErrorMessage(3, "暂无信息");
                            } else {
                                ToastUtils.showToast(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast("删除失败");
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    public void updateResumeList(HashMap<String, String> changes) {
        applyChanges(changes);
    }
}
