/*
 * Shows a bottom popup that prompts the user to ask for an interview result, based on the first
 * entry of a JSON array. The constructor inflates the view, then bindData fills in the title and
 * keeps invite_id only when the array has exactly one entry. On submit, an empty inviteId opens
 * InterviewNoteActivity; otherwise requestResult sends the id under a loading dialog and, on
 * success, opens ChatActivity with the returned rong_id. Whenever the request callback runs, it
 * closes both the loading dialog and the popup.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 面试结果登记弹框
 */
public class InterviewSignPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    /**
     * An array of invite objects, of which only index 0 is read for display.
     */
    private JSONArray data;

    /**
     * Left empty when more than one invite is present, which sends submit to InterviewNoteActivity
     * instead of the network request.
     */
    private String inviteId;

    private TextView tvUserName;
    private TextView tvHintMessage;
    private TextView tvSubmit;
    private ImageView ivClose;

    /**
     * Created on demand by showLoading and set back to null by dismissLoading, so the next
     * showLoading call builds a new dialog.
     */
    private LoadingDialog loadingDialog = null;  //加载等待框

    public InterviewSignPopup(Activity activity,JSONArray data) {
        super();
        this.activity = activity;
        this.data = data;
        initView();
        bindData();
    }

    private void bindData() {
        // With a null or empty array the popup dismisses itself during construction, before any
        // labels are filled.
        if(data == null || data.length() == 0){
            dismiss();
            return;
        }
        JSONObject info = data.optJSONObject(0);
        tvUserName.setText(info.optString("title"));
        tvHintMessage.setText(CommonUtils.fromHtml("想知道昨天的面试结果吗？赶快向HR<font color=#0fd5c7>获取面试结果</font>吧~"));
        // With two or more entries inviteId stays empty; for example, two pending invites make
        // submit open InterviewNoteActivity.
        this.inviteId = (data.length() > 1) ? "" : info.optString("invite_id");
    }

    /**
     * 加载视图
     */
    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_home_page_interview_sign, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.popup_anim_style);

        tvUserName = (TextView) contentView.findViewById(R.id.tv_userName);
        tvHintMessage = (TextView) contentView.findViewById(R.id.tv_hintMessage);
        tvSubmit = (TextView) contentView.findViewById(R.id.tv_submit);
        ivClose = (ImageView) contentView.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close: {
                dismiss();
                break;
            }
            case R.id.tv_submit: {
                if(TextUtils.isEmpty(inviteId)){
                    CommonUtils.startActivity(activity, InterviewNoteActivity.class);
                    dismiss();
                }else{
                    // A non-empty inviteId means exactly one invite, so its result is requested
                    // directly.
                    requestResult();
                }

                break;
            }
        }
    }

    private void requestResult() {
        HashMap<String,String> params = new HashMap<>();
        params.put("invite_id",inviteId);
        showLoading("获取中...");
        NetWorkRequest.request(activity, "ask_for_invite_result", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.optBoolean("success")){
                       // A successful response is expected to carry data.rong_id, which becomes
                       // the chat target; a missing data object throws, and the catch logs it.
                       JSONObject  data = json.optJSONObject("data");
                       CommonUtils.startActivity(activity, ChatActivity.class, "im_targetUserId", data.optString("rong_id"));
                    } else {
                        ToastUtil.showToast(json.optString("msg"));
                    }
                }catch (Exception e){
                    LogUtils.logError(e.getLocalizedMessage());
                }finally {
                    // The finally block closes the loading dialog and the popup whether the
                    // request succeeded, failed or returned text that could not be parsed.
                    dismissLoading();
                    dismiss();
                }

            }
        });
    }

    /**
     * 关闭加载框
     */
    public void dismissLoading(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showPopup(){
        // Anchored at the bottom of the decor view, and sized by initView to fill the window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 显示加载框
     * @param msg 显示内容
     */
    public void showLoading(String msg){
        // A new message is only used when the dialog is created; an existing dialog is shown again
        // as it is.
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(activity, msg);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }else {
            loadingDialog.show();
        }
    }

}
