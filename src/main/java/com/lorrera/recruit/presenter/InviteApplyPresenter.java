/*
 * Manages the list of resumes received through invitations and applications: it loads them page by
 * page from "get_invite_apply", deletes one after confirmation, drops those that a result map
 * marks "-1", and opens a status picker. Two parallel lists share state: resumes holds each raw
 * row and resumeMaps holds a matching map of source, resume id and apply id at the same index, so
 * every add or remove touches both. inviteCount starts from the server's invite_num and drops by
 * one on each removal, and the new value is passed to view.removeResume. attach must run first, as
 * it sets the view, activity and picker.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PickerDialogUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.ResumeActionView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteApplyPresenter {

    private Activity activity;
    private ResumeActionView view;
    /**
     * Raw rows in display order; index i matches index i of resumeMaps.
     */
    private List<JSONObject> resumes;
    /**
     * Created in attach and null before that, so showStatusFilter depends on attach having run.
     */
    private PickerDialogUtils filter = null;
    /**
     * One map per row, each with resume_src fixed to apply plus that row's resume_id and apply_id.
     */
    private ArrayList<HashMap<String, String>> resumeMaps;

    /**
     * Set from invite_num by each successful load that carries apply_status_data, and lowered by
     * one per deleted or removed row.
     */
    private int inviteCount = 0;

    {
        resumes = new ArrayList<>();
        resumeMaps = new ArrayList<>();
    }

    /**
     * Empties only resumes, leaving resumeMaps and inviteCount as they were.
     */
    public void clearResumes(){
        resumes.clear();
    }

    public boolean hasResumes(){
        return resumes.size() > 0;
    }

    /**
     * position must still index the same row of resumes when the server answers, because the row
     * is removed by index from both resumes and resumeMaps.
     */
    public void deleteResume(final String resumeId, final int position){
        // Nothing is sent until the user confirms; the cancel branch does nothing.
        CommonDialog dialog = new CommonDialog(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                view.showProgress("删除中...");
                // The id goes into the action string with type=apply, and no extra parameter map
                // is passed.
                String params = "delete_resume&id="+resumeId+"&type=apply";
                NetWorkRequestUtils.request(activity, params, null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // Dismissed first so the progress dialog closes whether parsing
                            // succeeds or throws.
                            view.dismissLoadingDialog();
                            JSONObject json = new JSONObject(result);
                            if(json.optBoolean("success")){
                                ToastUtils.showToast("删除成功");
                                resumes.remove(position);
                                resumeMaps.remove(position);
                                // For example with inviteCount 5, one deletion makes it 4, and
                                // that value is passed to removeResume.
                                inviteCount = inviteCount -1;
                                view.removeResume(inviteCount);
                                view.showResumes(resumes);
                                if(resumes.size()==0) view.showErrorMessage(3, "暂无信息");
                            }else{
                                // A server refusal keeps the row and toasts the server's msg.
                                ToastUtils.showToast(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            view.dismissLoadingDialog();
                            ToastUtils.showToast("删除失败");
                            e.getLocalizedMessage();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * For each entry whose value is "-1", finds the first resume whose resume_id equals the key
     * and removes it from both lists, lowering inviteCount and refreshing the view; other values
     * are skipped. For example {"12":"-1","15":"0"} removes only the row with resume_id 12. A key
     * with no matching row changes nothing, and any exception inside, such as a null value in the
     * map, ends the method quietly.
     */
    public void removeRejectedResumes(HashMap<String, String> resultMap){
        try{
            if(resultMap!=null && resultMap.size()>0){
                Iterator iterator = resultMap.entrySet().iterator();
                while (iterator.hasNext()){
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                    String resumeId = entry.getKey();
                    String status = entry.getValue();
                    if(status.equals("-1")){
                        for(int i=0;i<resumes.size();i++){
                            JSONObject object = resumes.get(i);
                            if(object.optString("resume_id").equals(resumeId)){
                                --inviteCount;
                                view.removeResume(inviteCount);
                                resumes.remove(i);
                                resumeMaps.remove(i);
                                view.showResumes(resumes);
                                // Stops after the first match, so duplicate resume ids lose only
                                // one row per entry.
                                break;
                            }
                        }
                        // Checked after each "-1" entry, even one that matched no row.
                        if(resumes.size()==0) view.showErrorMessage(3, "暂无信息");
                    }
                }
            }
        }catch(Exception e){
            e.getLocalizedMessage();
        }
    }

    /**
     * Returns the list field itself, so the caller sees later removals, and any change it makes
     * shows up in this presenter.
     */
    public ArrayList<HashMap<String, String>> getResumeMaps(){
        return resumeMaps;
    }

    /**
     * 与Activity绑定
     * @param activity  activity
     * @param view      ResumeActionView
     */
    public void attach(Activity activity,ResumeActionView view){
        this.activity = activity;
        this.view = view;
        filter = DataFactory.getInstance().createPickerDialogUtils(activity);
    }

    /**
     * The caller's map is modified: the three paging keys are put into it before the request.
     */
    public void loadInviteApplies(HashMap<String, String> requestParams){
        if (requestParams == null) return;
        requestParams.put("page_pageno", view.getPageNo() + "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getKeyword());
        NetWorkRequestUtils.request(activity, "get_invite_apply", requestParams, new NetWorkRequestUtils.ResponseCallback() {

            @Override
            public void onResponse(String result) {
                try {
                    // Both parallel lists are emptied together before parsing, keeping their
                    // indices aligned.
                    if (view.getPageNo() <= 1){
                        resumes.clear();
                        resumeMaps.clear();
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        JSONObject page = json.optJSONObject("page");
                        boolean isNextPage = page.optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            String time = json.optString("time");
                            view.setKeyword(time);
                        }
                        JSONObject dataObj = json.optJSONObject("data");
                        JSONArray items = dataObj.optJSONArray("list");
                        // Each row adds one entry to each list, so the pairing by index holds
                        // across pages.
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject o = items.optJSONObject(i);
                            resumes.add(o);

                            HashMap<String,String> map = new HashMap<>();
                            map.put("resume_src","apply");
                            map.put("resume_id", o.optString("resume_id"));
                            map.put("apply_id", o.optString("apply_id"));
                            resumeMaps.add(map);
                        }
                        JSONObject data = dataObj.optJSONObject("apply_status_data");
                        if (data != null) {
                            // Each count defaults to "0" when its key is absent; a non-numeric
                            // value throws and lands in the catch.
                            inviteCount = Integer.valueOf(data.optString("invite_num", "0"));
                            int newMsgs = Integer.valueOf(data.optString("not_reply_num", "0"));
                            int refuseMsgs = Integer.valueOf(data.optString("refuse_num", "0"));
                            int robotMsgs = Integer.valueOf(data.optString("automatic_num", "0"));
                            view.setCounts(inviteCount, newMsgs, refuseMsgs, robotMsgs);
                        }
                        // Runs even without apply_status_data, passing the count kept from an
                        // earlier load or removal.
                        view.removeResume(inviteCount);
                        view.updateResumeStatus(items.length(), isNextPage);
                        view.showErrorMessage(resumes.size() > 0 ? 2 : 3, "暂无信息");
                        // Only page 1 shows the default job name from data.
                        if(view.getPageNo() == 1) view.showMessage(dataObj.optString("default_select_job_name"));
                    } else {
                        view.showErrorMessage(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs after every outcome, so the view always gets the current list.
                    view.showResumes(resumes);
                }
            }
        });
    }

    /**
     * 显示简历的状态筛选菜单
     * @param v 状态文本控件
     */
    public void showStatusFilter(TextView v, PickerDialogUtils.OnConfirmListener listener) {
        // Uses the picker made in attach with the fixed status items from AppConfig; the choice is
        // delivered to listener.
        filter.showPickerWithCallback("状态", AppConfig.inviteStatusItems, v, listener);
    }
}
