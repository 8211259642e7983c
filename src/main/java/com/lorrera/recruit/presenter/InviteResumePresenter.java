/*
 * Drives an invitation list. loadInvites fetches pages of "get_invite_list" into resumeList and
 * the index-aligned resumeMaps, and the view is redrawn after each change. Items can be deleted on
 * the server by position, have their status patched from a map keyed by resume id, or get an
 * interview result. For a result, showInterviewResultDialog opens a picker and
 * InterviewResultListener handles the choice; position 2 first opens a second picker for a reason,
 * then setInterviewResult sends both. init must run before any other call, since it creates the
 * picker helper and stores the activity and view that every method uses.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PickerDialogUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.TipView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteResumePresenter  {

    private Activity activity;

    private TipView view;

    /**
     * Created in init. The picker methods and listeners fail with a null reference if init has not
     * run.
     */
    PickerDialogUtils dialogUtils = null;

    private List<JSONObject> resumeList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> resumeMaps=new ArrayList<>();
    /**
     * Takes the default job name from the first page-1 response that has one. Once it is non-empty
     * it is never replaced.
     */
    private String jobName = "";

    public void init(Activity activity, TipView view) {
        this.activity = activity;
        this.view = view;
        dialogUtils = new PickerDialogUtils(activity);
    }

    /**
     * No confirmation is asked here; showInterviewResultDialog asks before calling this. position
     * must still match the item in both lists when the response arrives.
     */
    public void deleteInvite(final String resumeId, final int position){

        view.showLoading("删除中...");

        String  action="delete_resume&id="+resumeId+"&type=invite";
        NetWorkRequestUtils.request(activity, action, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    view.hideLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess){
                        ToastUtils.showToast("删除成功");
                        resumeList.remove(position);
                        resumeMaps.remove(position);
                        view.showItems(resumeList);

                        if (resumeList.size() == 0){
                            view.showErrorMessage(3, "暂无信息");
                        }
                    }else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }

                } catch (Exception e) {
                    view.hideLoading();
                    ToastUtils.showToast("删除失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    public String getJobName() {
        return jobName;
    }

    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    /**
     * Null params return without any request. The caller's map is changed in place with the paging
     * keys, so it keeps them after the call.
     */
    public void loadInvites(HashMap<String, String> params) {

        if (params == null) {
            return;
        }

        params.put("page_pageno", "" + view.getPageNo());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        NetWorkRequestUtils.request(activity, "get_invite_list", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Page 1 or lower restarts the list, and higher pages append to what earlier
                    // responses left.
                    if (view.getPageNo() <= 1) {
                        resumeList.clear();
                        resumeMaps.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        boolean isNextPage = jsonObject.optJSONObject("page").optBoolean("page_isnextpage");
                        // getJSONObject throws when "data" is missing, which sends control to the
                        // catch with an empty message.
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (view.getPageNo() == 1) {
                            view.setKeyword(jsonObject.optString("time"));
                            if (TextUtils.isEmpty(jobName)) {
                                jobName = data.optString("default_select_job_name");
                            }

                        }
                        JSONArray array = data.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject resume = array.optJSONObject(i);
                            resumeList.add(resume);

                            // Each map records "invite" as its source plus both ids, so a consumer
                            // can tell these entries apart from other lists.
                            HashMap<String, String> resumeMap = new HashMap<>();
                            resumeMap.put("resume_src", "invite");
                            resumeMap.put("resume_id", resume.optString("resume_id"));
                            resumeMap.put("invite_id", resume.optString("invite_id"));
                            resumeMaps.add(resumeMap);
                        }

                        view.updateItemStatus(array.length(), isNextPage);
                        view.showErrorMessage(resumeList.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showErrorMessage(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Always runs, so the view is redrawn with whatever the list holds after
                    // success, failure or a parse error.
                    view.showItems(resumeList);
                }

            }
        });
    }

    // 按简历ID更新列表中的状态
    public void updateStatus(HashMap<String, String> resumeStatusMap) {

        // For each entry, the first item whose resume_id equals the key is updated, and keys that
        // match nothing are ignored. The break ends the inner loop right after a removal, before
        // any shifted index is visited. For example, {"r1": "-1", "r2": "3"} removes r1 from both
        // lists and sets r2's status to the string "3".
        try {
            if (resumeStatusMap != null && resumeStatusMap.size() > 0) {
                for (Map.Entry<String, String> entry : resumeStatusMap.entrySet()) {
                    String resumeId = entry.getKey();
                    String status = entry.getValue();
                    for (int j = 0; j < resumeList.size(); j++) {
                        JSONObject jsonObject = resumeList.get(j);
                        if (jsonObject.optString("resume_id").equals(resumeId)) {
                            if (status.equals("-1")) {//只有当为-1时删除
                                resumeList.remove(j);
                                resumeMaps.remove(j);
                            } else {
                                jsonObject.put("status", status);
                            }

                            break;
                        }
                    }
                }
                // The redraw and the empty check run only when the map had entries. An empty list
                // here is reported with state 1, not the 3 used by the other methods.
                view.showItems(resumeList);
                if (resumeList.size() == 0) {
                    view.showErrorMessage(1,"暂无信息");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * value is the picker position and is sent to the server as value + 1. cancel_type is added
     * only for position 2, as cancelType + 1. For example, choosing position 2 and then reason 1
     * sends value=3 and cancel_type=2 and shows the warning tip. Any other result position passes
     * cancelType -1.
     */
    final void setInterviewResult(final String id, final int value, final int cancelType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("value", String.valueOf(value + 1));

        if (value == 2) {
            params.put("cancel_type", String.valueOf(cancelType +1));
        }

        view.showLoading("设置面试结果...");
        NetWorkRequestUtils.request(activity, "set_audition_result", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    view.hideLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess) {
                        if(cancelType==1 ){
                            view.showTip("已警告该求职者，后续爽约会影响其求职成功率");
                        }
                        ToastUtils.showToast("设置面试结果成功");
                        // The local item is found by its "id" field and gets status value + 1,
                        // stored as an int, so the list matches what was sent without a reload.
                        for (int i = 0; i < resumeList.size(); i++) {
                            JSONObject invite = resumeList.get(i);
                            if (invite.optString("id").equals(id)) {
                                invite.put("status", value + 1);
                                break;
                            }
                        }
                        view.showItems(resumeList);
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.hideLoading();
                    ToastUtils.showToast("设置面试结果失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. An empty or null phone shows a
     * toast instead.
     */
    public void callPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Intent playCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            activity.startActivity(playCall);
        } else {
            ToastUtils.showToast("暂无联系方式");
        }
    }

    /**
     * Status "9" offers to delete the invite instead of picking a result; confirming calls
     * deleteInvite with the given id and position. status must be non-null, since equals is called
     * on it.
     */
    public void showInterviewResultDialog(View view, String resumeId, String status, int position) {
        if (status.equals("9")) {
            CommonDialog dialog = new CommonDialog(activity, "对方已放弃,不能设置面试结果", 2);
            dialog.setButtonTexts("删除", "取消");
            dialog.show();
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    deleteInvite(resumeId,position);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // The tapped view and the resume id travel with the listener, so a follow-up reason
            // picker can anchor to the same view.
            dialogUtils.showSinglePicker("面试结果", AppConfig.interviewResults, view, new InterviewResultListener(view, resumeId));
        }
    }


    public void showStatusPicker(TextView view, PickerDialogUtils.OnConfirmListener onConfirmListener) {

        dialogUtils.showPickerWithCallback("状态", AppConfig.statusOptions, view, onConfirmListener);
    }

    /**
     * invite_src "1" selects the alternate list of time options. invite_src must be non-null.
     */
    public void showInterviewTimePicker(TextView view, PickerDialogUtils.OnConfirmListener onTimeConfirmListener,String invite_src) {

        dialogUtils.showPickerWithCallback("面试时间", invite_src.equals("1") ? AppConfig.inviteSourceTimes: AppConfig.interviewTimes, view, onTimeConfirmListener);
    }

    /**
     * Declared as an inner class so it can reach dialogUtils and setInterviewResult on the
     * presenter that created it.
     */
    class InterviewResultListener implements PickerDialogUtils.OnItemSelectedListener {

        final View view;

        final String resumeId;

        InterviewResultListener(View view, String resumeId) {
            this.view = view;
            this.resumeId = resumeId;
        }

        @Override
        public void onItemSelected(String content, int pos) {
            // An empty selection does nothing. Position 2 needs a reason first, and every other
            // position is sent right away with cancelType -1.
            if (!TextUtils.isEmpty(content)) {
                // 选择未参加面试时需再选择原因
                if (pos == 2) {
                    dialogUtils.showSinglePicker("未参加面试原因", AppConfig.absenceReasons, view, new CancelReasonListener());
                } else {
                    setInterviewResult(resumeId, pos, -1);
                }
            }
        }

        /**
         * Always sends result position 2 with the chosen reason position, reusing the enclosing
         * listener's resumeId. Unlike the outer listener, it does not check for empty content.
         */
        class CancelReasonListener implements PickerDialogUtils.OnItemSelectedListener {
            @Override
            public void onItemSelected(String content, int pos) {
                setInterviewResult(resumeId, 2, pos);
            }
        }
    }
}
