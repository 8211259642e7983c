/*
 * Keeps the set of job flags the user has ticked for batch delivery, and sends them in one
 * request. Call init first: it stores the activity, callback and source page, and binds the batch
 * button. bindCheckBox wires each list row's image to add or remove its flag, with login, resume
 * and 30-job checks. updateButton keeps the button text and visibility in step with the selection.
 * When the button is clicked, deliverSelected posts the flags and stores the success_jobs and
 * fail_jobs arrays from the response, then calls onDeliverSuccess. After that, the host is
 * expected to pass its job objects to handleDeliverResult, which marks delivered jobs, drops them
 * from the selection and offers to show the failures. release drops the activity, button layout,
 * callback and stored results.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.BatchDeliveryFailActivity;
import com.app.lorrera.activity.CreateResumeActivity;
import com.app.lorrera.activity.HomePageFragment;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.ResumeDeliverDialog;
import com.app.lorrera.widget.SListView;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历投递帮助类
 */
public class ResumeDeliveryHelper {

    /**
     * deliverSelected calls showLoading before each request and hideLoading after each response,
     * including on errors. onDeliverSuccess is called only when the response has success set to
     * true.
     */
    public interface DeliveryCallback {
        void showLoading(String content);

        void hideLoading();

        void onDeliverSuccess();
    }

    /**
     * 父Activity
     */
    private Activity activity;
    /**
     * 投递回调
     */
    private DeliveryCallback callback;
    /**
     * 批量投递布局
     */
    private LinearLayout batchLayout;
    /**
     * 来自页面
     */
    private String fromPage;
    /**
     * 批量投递按钮文字
     */
    private TextView batchTextView;
    /**
     * 选中的job_flag列表
     */
    private List<String> selectedJobFlags = new ArrayList<>();
    /**
     * 批量投递结果
     */
    private JSONArray successJobs, failJobs;

    /**
     * 初始化
     *
     * @param activity           父Activity
     * @param headerView         页面头部控件
     * @param slistView          页面主体控件
     * @param deliveryCallback   投递回调
     * @param deliveryFromSource 来源页面
     */
    public void init(Activity activity, View headerView, SListView slistView, final DeliveryCallback deliveryCallback, String deliveryFromSource) {
        // Must be called before any other method: bindViews and updateButton read activity and
        // fromPage, and a null fromPage would throw at equals.
        this.activity = activity;
        this.callback = deliveryCallback;
        this.fromPage = deliveryFromSource;
        this.bindViews(headerView);
    }

    /**
     * 初始化View
     *
     * @param headerView 页面头部View
     */
    private void bindViews(View headerView) {
        // Without a header view, the batch button is looked up in the activity's own layout.
        if (headerView == null) {
            batchLayout = activity.findViewById(R.id.ll_batchDelivery);
            batchTextView = activity.findViewById(R.id.tv_batchDelivery);
        } else {
            batchLayout = headerView.findViewById(R.id.ll_batchDelivery);
            batchTextView = headerView.findViewById(R.id.tv_batchDelivery);
        }
        //首页默认是隐藏，其他页面不隐藏
        batchLayout.setVisibility(fromPage.equals(HomePageFragment.class.getSimpleName()) ? View.GONE : View.VISIBLE);
        batchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored prompt preference is passed as the force flag, which becomes
                // must_apply=1 in the request.
                deliverSelected(UserPreferences.getJobDetailResumeNoFullPrompt());
            }

        });
    }

    /**
     * 更新一键投递button文字
     */
    private void updateButton() {
        int count = selectedJobFlags.size();
        // A non-empty selection always shows the button with the count, for example 3 gives
        // "一键投递(3)". An empty selection restores the per-page default visibility.
        if (count > 0) {
            batchLayout.setVisibility(View.VISIBLE);
            batchTextView.setText(MessageFormat.format("一键投递({0})", count));
        } else {
            batchTextView.setText("一键投递");
            batchLayout.setVisibility(fromPage.equals(HomePageFragment.class.getSimpleName()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 把job_flag从已选中职位列表中删除 并更新批量投递button
     *
     * @param jobFlag
     */
    public void removeJob(String jobFlag) {
        // Only the first matching entry is removed, and the button is refreshed only if something
        // was actually removed.
        if (!TextUtils.isEmpty(jobFlag) && selectedJobFlags.size() > 0) {
            if (selectedJobFlags.remove(jobFlag)) {
                updateButton();
            }
        }
    }

    /**
     * 更新ImageView CheckBox背景，并设置点击事件
     * @param checkBoxImage
     * @param deliverJobFlag
     * @param isHasDelivered
     * @param isTransfer
     */
    public void bindCheckBox(ImageView checkBoxImage, String deliverJobFlag,  boolean isHasDelivered, boolean isTransfer) {
        try {
            if (selectedJobFlags == null) {
                selectedJobFlags = new ArrayList<>();
            }
            // The view tag holds this row's selection state, which the click listener reads. Rows
            // already delivered, or with isTransfer set, keep tag false while showing the
            // home_box_selected image.
            checkBoxImage.setTag(false);

            if (isHasDelivered || isTransfer) {
                checkBoxImage.setImageResource(R.mipmap.home_box_selected);
            } else {
                // Selection is restored from the list, so a reused row shows the state of the job
                // it now holds.
                boolean isSelected = selectedJobFlags.contains(deliverJobFlag);
                checkBoxImage.setTag(isSelected);
                checkBoxImage.setImageResource(isSelected ? R.mipmap.home_box_on : R.mipmap.home_box_off);
            }
            checkBoxImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = (boolean) checkBoxImage.getTag();
                    // The 30-job limit is checked only when adding, so a job can still be unticked
                    // when the list is full.
                    if (!selected && selectedJobFlags.size() == 30) {
                        ToastUtil.showToast("批量投递最多选择30个职位");
                        return;
                    }
                    // Login and resume checks come before the per-job checks, so a user without
                    // either only sees the matching prompt.
                    if (TextUtils.isEmpty(UserPreferences.getUserId())) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, "请登录后进行投递", "去登录", "不用了");
                        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                LoginActivity.launch(activity);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        confirmDialog.show();
                        return;
                    }
                    if(!UserPreferences.getResumeFlag()){
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, "没有可投递的简历，请创建简历后进行投递", "创建简历", "不用了");
                        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CommonUtils.startActivity(activity, CreateResumeActivity.class);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        confirmDialog.show();
                        return;
                    }
                    if (isHasDelivered) {
                        ToastUtil.showToast("该职位已经投递过！");
                    } else if (isTransfer) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, "该企业存在招聘转招生职位，不能参与批量投递", "知道了");
                        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        confirmDialog.show();
                    } else {
                        // Image, list, tag and button are updated together, so the next tap reads
                        // the new state.
                        checkBoxImage.setImageResource(selected ? R.mipmap.home_box_off : R.mipmap.home_box_on);
                        if (selected) {
                            selectedJobFlags.remove(deliverJobFlag);
                        } else {
                            selectedJobFlags.add(deliverJobFlag);
                        }
                        checkBoxImage.setTag(!selected);
                        updateButton();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 处理一键投递的结果
     *
     * @param jobs
     */
    public void handleDeliverResult(List<JSONObject> jobs) {
        try {
            if (jobs == null || jobs.size() == 0) {
                return;
            }
            // Both counts come from the last deliverSelected response, and a missing array counts
            // as zero.
            int failCount = failJobs == null ? 0 : failJobs.length();// 批量投递失败数量
            int successCount = successJobs == null ? 0 : successJobs.length();// 批量投递成功数量
            if (failCount == 0) {
                ToastUtil.showToast("成功投递" + successCount + "个职位");
                updateButton();
            }
            List<String> failedPositions = new ArrayList<>();
            // One loop runs to the longer of the two arrays. Index i takes the i-th success flag
            // and the i-th failure, and each is matched against every job by job_flag. For
            // example, 2 successes and 1 failure give two passes, and the second pass only checks
            // a success.
            int maxCount = successCount > failCount ? successCount : failCount;
            for (int i = 0; i < maxCount; i++) {
                String successFlag = null;
                JSONObject failObject = null;

                if (i < successCount) {
                    successFlag = successJobs.optString(i);
                }
                if (i < failCount) {
                    failObject = failJobs.optJSONObject(i);
                }

                for (int j = 0; j < jobs.size(); j++) {
                    JSONObject object = jobs.get(j);
                    String jobFlag = object.optString("job_flag");
                    if (!TextUtils.isEmpty(successFlag) && jobFlag.equals(successFlag)) {
                        // The caller's job objects are changed in place, so the list that shows
                        // them sees is_applied=1.
                        object.put("is_applied", 1);
                    }

                    if (failObject != null && jobFlag.equals(failObject.optString("job_flag"))) {
                        object.put("failMessage", failObject.optString("fail_msg"));
                        // Each failed job is stored as JSON text that includes failMessage, for
                        // the failure screen.
                        failedPositions.add(object.toString());
                    }
                }

                if (!TextUtils.isEmpty(successFlag)) {
                    // Only delivered flags leave the selection; failed jobs stay ticked so they
                    // can be sent again.
                    selectedJobFlags.remove(successFlag);
                }
            }

            updateButton();
            if (failCount > 0) {
                String content = "你已成功投递" + successCount + "个职位，有" + failCount + "个职位投递失败";
                ConfirmDialog confirmDialog = new ConfirmDialog(activity, content, "查看失败职位", "继续投递");
                confirmDialog.show();
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {// 查看失败职位
                        Intent intent = new Intent(activity, BatchDeliveryFailActivity.class);
                        // The cast works because the list is an ArrayList, which is Serializable.
                        intent.putExtra("fail_position", (Serializable) failedPositions);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 批量投递已选职位
     *
     * @param forceDeliver 是否强制投递
     */
    private void deliverSelected(boolean forceDeliver) {
        // With nothing selected, only a toast is shown and no request is sent.
        if (selectedJobFlags.size() == 0) {
            ToastUtil.showToast("请选择需要投递的职位");
            return;
        }

        StringBuilder jobFlags = new StringBuilder();
        for (String id : selectedJobFlags) {
            // Every flag is followed by a comma, so a and b are sent as "a,b,".
            jobFlags.append(id).append(",");
        }

        callback.showLoading("投递中...");
        String url = "deliver_resume_more&job_flags=" + jobFlags + "&must_apply=" + (forceDeliver ? "1" : "0");
        NetWorkRequest.request(activity, url, null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // After release sets activity to null, the response is ignored. The finally
                    // block still runs, but after release callback is also null.
                    if (activity == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optBoolean("success")) {
                        // Stored for the later handleDeliverResult call.
                        successJobs = data.optJSONArray("success_jobs");
                        failJobs = data.optJSONArray("fail_jobs");
                        String messageContent = data.optString("success_msg");
                        if (!TextUtils.isEmpty(messageContent)) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity, messageContent, true);
                            confirmDialog.show();
                        }
                        if (callback != null) {
                            callback.onDeliverSuccess();
                        }
                    } else {
                        // When need_complete_resume is "1" and the prompt preference is off, a
                        // dialog offers to edit the resume. Cancelling it sends the same selection
                        // again with force set. When the preference is on, nothing is shown.
                        if (data != null && "1".equals(data.optString("need_complete_resume"))) {
                            if (!UserPreferences.getJobDetailResumeNoFullPrompt()) {
                                ResumeDeliverDialog dialog = new ResumeDeliverDialog(activity);
                                dialog.show();
                                dialog.setListener(new ResumeDeliverDialog.ResumeListener() {
                                    @Override
                                    public void onConfirm() {
                                        CommonUtils.startActivity(activity, ResumeEditActivity.class);
                                    }

                                    @Override
                                    public void onCancel() {
                                        deliverSelected(true);
                                    }
                                });
                            }
                        } else {
                            // Any other failure shows the server's msg.
                            ToastUtil.showToast(json.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                    // Parse errors, or a success response without data, end here with a generic
                    // failure toast.
                    ToastUtil.showToast("投递失败，请稍后重试");
                } finally {
                    if (callback != null) {
                        callback.hideLoading();
                    }
                }
            }
        });
    }

    /**
     * 离开页面，释放
     */
    public void release() {
        // selectedJobFlags and batchTextView are not cleared here.
        activity = null;
        batchLayout = null;
        callback = null;
        failJobs = null;
        successJobs = null;
    }

    /**
     * 清空已选职位
     */
    public void clearSelection() {
        // Clearing also resets the button to its per-page default.
        selectedJobFlags.clear();
        updateButton();
    }

}
