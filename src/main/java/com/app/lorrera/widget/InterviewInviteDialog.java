/*
 * Shows an interview invitation as a modal dialog in one of two modes chosen by signInMode. In
 * invite mode the user can accept, refuse (after a confirmation dialog) or open the invite's
 * detail screen. In sign-in mode the detail button instead posts the current coordinates to
 * "invite_signed" and shows a SignInResultDialog. onCreate inflates the layout, looks up the views
 * and only then fills them from the invite JSON. Every network reply hides the shared loading
 * dialog and closes this dialog whatever the outcome.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.basic.location.GeoUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试邀请对话框
 */
public class InterviewInviteDialog extends BaseDialog implements View.OnClickListener {

    private ImageView logoView;
    private TextView companyNameText;
    private TextView interviewTimeText;
    private TextView positionText;
    private TextView contactText;
    private TextView addressText;
    private TextView signInText;
    private TextView showDetailText;
    private LinearLayout acceptButtonLayout;
    private LinearLayout signInLayout;
    /**
     * The invite JSON; every field is read with opt*, so missing keys show as empty text instead
     * of throwing.
     */
    private JSONObject invite;
    /**
     * Decides both the detail button's label and action and whether the sign-in or the accept
     * section is shown.
     */
    private boolean signInMode;
    private String inviteId = "";
    private Activity activity;
    private TextView remarkTitleText;
    private TextView remarkText;
    /**
     * Created lazily and reused; set back to null when hidden, so the next showLoading builds a
     * new one with its own message.
     */
    private LoadingDialog loadingDialog;

    public InterviewInviteDialog(Activity context, JSONObject invite, boolean signInMode) {
        super(context, R.style.basic_Alert_Dialog);
        activity = context;
        this.invite = invite;
        this.signInMode = signInMode;
    }

    /**
     * Needs initViews() to have run first, because it writes into the view fields that initViews
     * looks up.
     */
    private void fillData() {
        inviteId = invite.optString("invite_id");
        // The same button serves both modes; onShowDetail branches on signInMode in the same way.
        showDetailText.setText(signInMode ? "面试签到" : "查看面试详情");

        String inDistance = invite.optString("in_distance");

        if (signInMode) {
            // The sign-in hint appears only when the invite carries an "in_distance" value; "1"
            // selects the arrived-nearby message, and any other non-empty value selects the
            // enable-location message.
            signInLayout.setVisibility(TextUtils.isEmpty(inDistance) ? View.GONE : View.VISIBLE);
            if (TextUtils.equals(inDistance, "1")) {
                signInText.setText(CommonUtils
                        .fromHtml("您已到达面试地点附近，您可<font color=#ff6642>打卡</font>作为已面试凭证，以免引起投诉"));
            } else {
                signInText.setText(CommonUtils
                        .fromHtml("请开启<font color=#ff6642>定位权限</font>后，点击下方按钮<font color=#ff6642>面试签到</font>。若您不在签到位置附近，可在到达后在面试通知中签到"));

            }
        } else {
            // The accept and refuse buttons appear only in invite mode; initViews hid them by
            // default.
            acceptButtonLayout.setVisibility(View.VISIBLE);
        }

        // The default company image is used as the placeholder when the logo path is empty or
        // cannot be loaded.
        ImageLoader.getInstance().loadImage(activity, invite.optString("logo_path"), logoView, R.mipmap.company_default_img);

        companyNameText.setText(invite.optString("company_name") + " 邀您面试");
        interviewTimeText.setText(invite.optString("audition_time"));

        // HTML collapses plain spaces, so &nbsp; keeps the gap between position and salary.
        positionText.setText(CommonUtils.fromHtml("<font color=#0ddfce>" + invite.optString("station") + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + invite.optString("salary")));

        // Contact name and phone are joined with plain spaces, which a plain TextView keeps as
        // written.
        contactText.setText(invite.optString("audition_link_man") + "     " + invite.optString("audition_link_tel"));

        addressText.setText(invite.optString("audition_address"));

        // Both the remark and its title are hidden when there is no remark, so no empty heading is
        // left.
        String remark = invite.optString("audition_remark");
        if (TextUtils.isEmpty(remark)) {
            remarkText.setVisibility(View.GONE);
            remarkTitleText.setVisibility(View.GONE);
        } else {
            remarkTitleText.setVisibility(View.VISIBLE);
            remarkText.setVisibility(View.VISIBLE);
            remarkText.setText(remark);
        }
    }

    private void initViews() {
        // Width ratio 0.7, passed to the base dialog's setFullWidth.
        setFullWidth(0.7f);
        // Together with the back-key override in onKeyDown, this means only the dialog's own
        // buttons can close it.
        setCanceledOnTouchOutside(false);

        logoView = findViewById(R.id.iv_companyLogo);
        companyNameText = findViewById(R.id.tv_companyName);
        interviewTimeText = findViewById(R.id.tv_interviewTime);
        positionText = findViewById(R.id.tv_interviewPosition);
        contactText = findViewById(R.id.tv_interviewContact);
        addressText = findViewById(R.id.tv_interviewAddress);
        signInText = findViewById(R.id.tv_interviewSignIn);
        showDetailText = findViewById(R.id.tv_showInterviewDetail);
        acceptButtonLayout = findViewById(R.id.ll_acceptInterviewButton);
        signInLayout = findViewById(R.id.ll_interviewSignIn);
        remarkTitleText = findViewById(R.id.tv_interviewRemarkTitle);
        remarkText = findViewById(R.id.tv_interviewRemark);

        showDetailText.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_refuseInterview).setOnClickListener(this);
        findViewById(R.id.tv_acceptInterview).setOnClickListener(this);
        // Both action sections start hidden; fillData reveals the one that matches the mode.
        acceptButtonLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.GONE);
    }

    /**
     * Accepting sends result "1" at once; refusing first asks for confirmation and then sends
     * result "2". Either reply path closes this dialog.
     */
    private void replyInvite(boolean agree) {
        if (agree) {
            HashMap<String, String> data = new HashMap<>();
            data.put("invite_id", inviteId);
            data.put("result", "1");
            showLoading("接收中...");
            NetWorkRequest.request(activity, "reply_invite", data, new StringCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optBoolean("success")) {
                            ToastUtil.showToast("已同意面试");
                        } else {
                            ToastUtil.showToast(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        LogUtils.logError(e.getLocalizedMessage());
                    } finally {
                        hideLoading();
                        // dismiss() is in finally, so the dialog closes after success, after a
                        // server error message, and after an unparseable reply.
                        dismiss();
                    }
                }
            });
        } else {
            // Cancelling the confirmation does nothing, so the invite dialog stays open and the
            // user can still choose.
            ConfirmDialog dialog = new ConfirmDialog(activity, "你确定要拒绝这次面试机会吗");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("invite_id", inviteId);
                    data.put("result", "2");
                    showLoading("拒绝中...");
                    NetWorkRequest.request(activity, "reply_invite", data, new StringCallback() {
                        @Override
                        public void onResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optBoolean("success")) {
                                    ToastUtil.showToast("已拒绝面试");
                                } else {
                                    ToastUtil.showToast(jsonObject.optString("msg"));
                                }
                            } catch (JSONException e) {
                                LogUtils.logError(e.getLocalizedMessage());
                            } finally {
                                hideLoading();
                                dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * In sign-in mode this posts the device's current position; in invite mode it opens the detail
     * screen for inviteId and closes this dialog straight away.
     */
    private void onShowDetail() {
        if (signInMode) {
            //面试签到
            HashMap<String, String> data = new HashMap<>();
            // Longitude is sent as map_x and latitude as map_y.
            data.put("map_x", String.valueOf(GeoUtils.getCurrentLocation().getLongitude()));
            data.put("map_y", String.valueOf(GeoUtils.getCurrentLocation().getLatitude()));
            data.put("invite_id", inviteId);
            showLoading("签到中...");
            NetWorkRequest.request(activity, "invite_signed", data, new StringCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optBoolean("success")) {
                            new SignInResultDialog(activity, true, "").show();
                        } else {
                            new SignInResultDialog(activity, false, jsonObject.optString("msg")).show();
                        }
                    } catch (Exception e) {
                        LogUtils.logError(e.getLocalizedMessage());
                    } finally {
                        hideLoading();
                        // This dialog closes whether sign-in succeeded or failed; the result
                        // dialog shown above reports the outcome.
                        dismiss();
                    }
                }
            });
        } else {
            //查看面试详情
            CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", inviteId);

            dismiss();
        }
    }

    public void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * If a loading dialog already exists, it is shown again with the message it was created with,
     * and the new message is not applied.
     */
    public void showLoading(String message) {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity, message);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case corresponds to a view whose click listener was set in initViews.
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_acceptInterview:
                replyInvite(true);
                break;
            case R.id.tv_refuseInterview:
                replyInvite(false);
                break;
            case R.id.tv_showInterviewDetail:
                onShowDetail();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and fillData, which both look up views inside
        // it.
        setContentView(R.layout.dialog_inerview_note);
        initViews();
        fillData();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consuming the back key here keeps the dialog open until the user picks an action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
