/*
 * Shows one interview invitation loaded by its id and lets the seeker answer it. loadDetail
 * fetches the record and fills the fields through bindDetail, switching the loading view to
 * content or to a message, and a retry calls loadDetail again. Accepting sends answer 1 at once;
 * refusing asks for confirmation first and sends 2. A successful answer hides the buttons and sets
 * RESULT_OK. The screen stays open, and the result reaches the caller when it closes.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One interview invitation (extra "invite_id"): company, time, position, contact, address and
 * remark. While the invitation is unanswered the seeker accepts or refuses it here; the screen
 * then ends with RESULT_OK so the caller can redraw.
 */
public class InterviewNoteDetailActivity extends BaseActivity {
    private ImageView logoView;
    private TextView companyNameText;
    private TextView timeText;
    private TextView positionText;
    private TextView contactText;
    private TextView addressText;
    private TextView remarkText;
    /**
     * Holds the accept and refuse buttons; bindDetail and reply decide whether it shows.
     */
    private View replyLayout;

    /**
     * Sent with both the detail request and the answer.
     */
    private String inviteId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_note_detail);
        initTitleBar();
        setTitleText("面试详情");
        initLoadingViews();
        initLoadingFailViews();
        logoView = findViewSafely(R.id.iv_companyLogo);
        companyNameText = findViewSafely(R.id.tv_companyName);
        timeText = findViewSafely(R.id.tv_interviewTime);
        positionText = findViewSafely(R.id.tv_interviewPosition);
        contactText = findViewSafely(R.id.tv_interviewContact);
        addressText = findViewSafely(R.id.tv_interviewAddress);
        remarkText = findViewSafely(R.id.tv_interviewRemark);
        replyLayout = findViewSafely(R.id.ll_interviewReply);
        findClickableView(R.id.btn_acceptInterview, true);
        findClickableView(R.id.btn_refuseInterview, true);
        // Read once here; every later request sends this value.
        inviteId = getIntent().getStringExtra("invite_id");
        loadDetail();
    }

    private void loadDetail() {
        // Set here rather than by callers, so the first load and each retry both start from the
        // loading view.
        showLoadingState(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("invite_id", inviteId);
        NetWorkRequest.request(this, "get_invite_detail", params, result -> {
            try {
                JSONObject object = new JSONObject(result);
                // A success without a data object counts as a failure and shows the server's msg.
                if (object.optBoolean("success") && object.optJSONObject("data") != null) {
                    bindDetail(object.optJSONObject("data"));
                    showLoadingState(2);
                } else {
                    setLoadingState(3, object.optString("msg"));
                }
            } catch (JSONException e) {
                // Only JSON parse errors are caught here.
                setLoadingState(3, "对不起，没找到您要的信息！");
            }
        });
    }

    /**
     * The answer is kept as "result" (1 accepted, 2 refused); none or "0" waits for an answer.
     */
    private void bindDetail(JSONObject object) {
        ImageLoader.getInstance().loadImage(this, object.optString("logo_path"), logoView, R.mipmap.chat_user_default);
        companyNameText.setText(object.optString("company_name") + " 邀您面试");
        timeText.setText(object.optString("audition_time"));
        // optString yields "" for a missing key, so missing fields show as blank text; station
        // "Java" and salary "8k" give "Java  8k".
        positionText.setText(object.optString("station") + "  " + object.optString("salary"));
        contactText.setText(object.optString("audition_link_tel"));
        addressText.setText(object.optString("audition_address"));
        String remark = object.optString("audition_remark");
        // An empty remark hides its row instead of leaving a blank line.
        remarkText.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        remarkText.setText(remark);
        String state = object.optString("result");
        // A result of "1" or "2" hides the buttons; a missing result or "0" shows them.
        replyLayout.setVisibility(TextUtils.isEmpty(state) || "0".equals(state) ? View.VISIBLE : View.GONE);
    }

    private void reply(String answer) {
        // Only "1" counts as accepting; any other answer uses the refusing texts, here and in the
        // success toast.
        showLoadingDialog("1".equals(answer) ? "接收中..." : "拒绝中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("invite_id", inviteId);
        params.put("result", answer);
        NetWorkRequest.request(this, "reply_invite", params, result -> {
            // Dismissed before parsing, so each outcome closes the dialog.
            dismissLoadingDialog();
            try {
                JSONObject object = new JSONObject(result);
                if (object.optBoolean("success")) {
                    ToastUtil.showToast("1".equals(answer) ? "已接受面试邀请" : "已拒绝面试邀请");
                    // Hiding the buttons stops a second answer for the same invitation from this
                    // screen.
                    replyLayout.setVisibility(View.GONE);
                    setResult(Activity.RESULT_OK);
                } else {
                    ToastUtil.showToast(object.optString("msg"));
                }
            } catch (JSONException e) {
                ToastUtil.showToast("操作失败");
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_acceptInterview:
                reply("1");
                break;
            case R.id.btn_refuseInterview:
                // Refusing needs a confirmation, while accepting goes straight through; cancelling
                // the dialog sends nothing.
                ConfirmDialog dialog = new ConfirmDialog(this, "你确定要拒绝这次面试机会吗");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        reply("2");
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onLoadingFailClick() {
        loadDetail();
    }
}
