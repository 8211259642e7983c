/*
 * Chat settings screen for one HR account, built from a ChatJobCompany passed in the intent. It
 * reads blacklist state from the NIM FriendService and loads profile, tags, remark and
 * not-interested state through PersonAccountPresenter, on create and on every resume. Four
 * switches share one onCheckedChanged handler. Any code-driven switch change goes through
 * setSwitchCheckedSilently so it does not send a request. The screen also opens the label/remark
 * editor (request 0x101, reloading on RESULT_OK), the HR profile page and job reporting. It can
 * delete the conversation and return result_need_finish.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.lorrera.R;
import com.app.lorrera.presenter.PersonAccountPresenter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.TextViewUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.chat.model.ChatJobCompany;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatBlackSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageView hrPortrait;
    private TextView hrName;
    private TextView stationText;
    private TextView noLabelRemarkTitle;
    private LinearLayout labelLayout;
    private LinearLayout remarkLayout;
    private TextView hrLabelText;
    private TextView hrRemarkText;
    private TextView uninterestedText;
    private Switch stickSwitch;
    private Switch blackListSwitch;
    private Switch weChatRemindSwitch;
    private Switch uninterestedSwitch;
    /**
     * Tag lists from the last settings response, passed as JSON strings to the label editor.
     */
    private JSONArray allTagArray;
    private JSONArray personTagArray;
    private ChatJobCompany hrInfo;
    private PersonAccountPresenter hrApi;
    private String companyAccountId;
    /**
     * Last blacklist state confirmed by NIM; a failed change rolls the switch back to this value.
     */
    private boolean inBlackList = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // The switch tag holds the bind link stored by onWeChatRemindLoaded. Turning on with a
            // link opens it in the browser; turning on without one re-queries the bind status.
            // Turning off asks the server to unbind.
            case R.id.switch_weChatRemind:
                String wechatTag = CommonUtils.getViewTag(weChatRemindSwitch);
                if (isChecked) {
                    if (!TextUtils.isEmpty(wechatTag)) {
                        CommonUtils.openBrowser(wechatTag);
                    } else {
                        loadWeChatRemind();
                    }
                } else {
                    hrApi.unbindWeixin(success -> onWeChatRemindDisabled(success));
                }
                break;
            case R.id.switch_uninterested:
                showLoadingDialog("正在设置不感兴趣");
                // The request sends the switch's new state; the loading dialog is closed in
                // onSettingSaved after a re-fetch.
                hrApi.setNotInterested(hrInfo.hrAccountId, uninterestedSwitch.isChecked(), success ->
                        onUninterestedSaved(success)
                );
                break;
            //置黑
            case R.id.switch_addToBlack:
                // The stick switch has a listener but no case here, so toggling it sends nothing.
                setBlackList(isChecked);
                break;
        }
    
    }

    /**
     * 加入或移出黑名单
     *
     */
    public void setBlackList(boolean isBlack) {
        // On success inBlackList follows the switch. On failure the switch is reset silently, so
        // the reset does not start the opposite request. Example: inBlackList false, adding fails,
        // the switch returns to off and removeFromBlackList is not called.
        if (isBlack) {
            NIMClient.getService(FriendService.class).addToBlackList(hrInfo.hrAccountId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            inBlackList = true;
                            ToastUtil.showToast(hrInfo.hrName + "加入黑名单成功");
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            setSwitchCheckedSilently(blackListSwitch, inBlackList);
                            ToastUtil.showToast(hrInfo.hrName + "加入黑名单失败");
                        }

                        @Override
                        public void onFailed(int i) {
                            setSwitchCheckedSilently(blackListSwitch, inBlackList);
                            ToastUtil.showToast(hrInfo.hrName + "加入黑名单失败");
                        }
                    });
        } else {
            NIMClient.getService(FriendService.class).removeFromBlackList(hrInfo.hrAccountId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            inBlackList = false;
                            ToastUtil.showToast(hrInfo.hrName + "解除黑名单成功");
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            setSwitchCheckedSilently(blackListSwitch, inBlackList);
                            ToastUtil.showToast(hrInfo.hrName + "解除黑名单失败");
                        }

                        @Override
                        public void onFailed(int i) {
                            setSwitchCheckedSilently(blackListSwitch, inBlackList);
                            ToastUtil.showToast(hrInfo.hrName + "解除黑名单失败");
                        }
                    });
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            //顶部hr信息
            case R.id.rl_topHrLayout:
                // companyAccountId is only known after bindHrInfo runs, so the profile page cannot
                // open before settings load.
                if (!TextUtils.isEmpty(companyAccountId)) {
                    CommonUtils.startActivity(this, HRInfoPageActivity.class, "key_company_account_id", companyAccountId);
                }
                break;
            //标签和备注
            case R.id.tv_setLabelRemarkTitle:
            case R.id.ll_hrLabelLayout:
            case R.id.ll_hrRemarkLayout:
                Intent intent = new Intent(this, ChatAddLabelAndRemarksActivity.class);
                // Null arrays are sent as "", which the editor treats as no tags.
                intent.putExtra("key_chat_history_label_data", allTagArray != null ? allTagArray.toString() : "");
                intent.putExtra("key_chat_label_data", personTagArray != null ? personTagArray.toString() : "");
                intent.putExtra("key_hr_account_id", hrInfo.hrAccountId);
                intent.putExtra("key_chat_hr_remark", hrRemarkText.getText());
                // 0x101 must match the check in onActivityResult, which reloads settings after the
                // editor saves.
                startActivityForResult(intent, 0x101);
                break;
            //举报职位
            case R.id.tv_delateHr:
                // Reporting needs a login token; without one the login screen opens instead.
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    LoginActivity.launch(this);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("company_id", hrInfo.companyId);
                    params.put("company_name", hrInfo.companyName);
                    params.put("job_name", hrInfo.jobName);
                    params.put("job_flag", hrInfo.jobFlag);
                    CommonUtils.startActivity(this, JobAndCompanyReportActivity.class, params);
                }
                break;
            //删除会话
            case R.id.btn_delete:
                // Removes the recent-contact entry for this P2P session and tells the caller
                // through result_need_finish that it can close too.
                RecentContact contact = NIMClient.getService(MsgService.class)
                        .queryRecentContact(hrInfo.hrAccountId, SessionTypeEnum.P2P);
                NIMClient.getService(MsgService.class).deleteRecentContact(contact);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result_need_finish", true);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_black_setting);
        initViews();
        initData();
        // Listeners are attached after initData, so switch states set during setup do not send
        // requests.
        bindSwitchListeners();
    }

    private void initViews() {
        initTitleBar();
        setTitleText("聊天设置");
        setTitleBarBackground(R.color.white);
        initStatusBar(R.color.white);
        hrPortrait = (ImageView) findViewSafely(R.id.iv_hrPortrait);
        hrName = (TextView) findViewSafely(R.id.tv_hrName);
        stationText = (TextView) findViewSafely(R.id.tv_station);//所属公司信息
        findClickableView(R.id.rl_topHrLayout, true);
        noLabelRemarkTitle = (TextView) findClickableView(R.id.tv_setLabelRemarkTitle, true);//设置标签和备注
        labelLayout = (LinearLayout) findClickableView(R.id.ll_hrLabelLayout, true);
        remarkLayout = (LinearLayout) findClickableView(R.id.ll_hrRemarkLayout, true);
        findClickableView(R.id.tv_delateHr, true);//举报职位
        findClickableView(R.id.btn_delete, true);
        hrLabelText = (TextView) findViewSafely(R.id.tv_hrLabel);
        hrRemarkText = (TextView) findViewSafely(R.id.tv_hrRemark);
        uninterestedText = (TextView) findViewSafely(R.id.tv_uninterestedInfo);
        stickSwitch = findViewById(R.id.switch_stick);
        weChatRemindSwitch = findViewById(R.id.switch_weChatRemind);
        uninterestedSwitch = findViewById(R.id.switch_uninterested);
        blackListSwitch = findViewById(R.id.switch_addToBlack);
    }

    private void initData() {
        // hrInfo must be present in the intent; every other method reads hrAccountId and the names
        // from it.
        hrInfo = getIntent().getParcelableExtra("key_target_hr_info");
        inBlackList = NIMClient.getService(FriendService.class).isInBlackList(hrInfo.hrAccountId);
        hrName.setText(hrInfo.hrName);
        // Intent data fills the header until the settings response arrives; bindHrInfo then
        // overwrites it.
        hrLabelText.setText(hrInfo.companyName);
        ImageLoader.getInstance().loadImage(this, hrInfo.hrAvatar, hrPortrait, R.mipmap.chat_user_default);
        setSwitchCheckedSilently(blackListSwitch, inBlackList);
        hrApi = new PersonAccountPresenter(this);
        loadSettings();
    }

    private void bindSwitchListeners() {
        stickSwitch.setOnCheckedChangeListener(this);
        weChatRemindSwitch.setOnCheckedChangeListener(this);
        uninterestedSwitch.setOnCheckedChangeListener(this);
        blackListSwitch.setOnCheckedChangeListener(this);
    }

    private void loadSettings() {
        // Settings and WeChat bind status are two separate requests and finish in any order.
        hrApi.fetchAccountSettings(hrInfo.hrAccountId, object -> onSettingsLoaded(object));
        loadWeChatRemind();
    }

    private void onSettingsLoaded(JSONObject object) {
        if (object != null) {
            bindHrInfo(object);
        } else {
            ToastUtil.showToast("设置数据拉取失败");
        }
        dismissLoadingDialog();
    }

    private void bindHrInfo(JSONObject object) {
        if (object == null) {
            return;
        }

        companyAccountId = object.optString("account_id");
        ImageLoader.getInstance().loadImage(this, object.optString("head_photo"),
                hrPortrait, R.mipmap.chat_user_default);
        hrName.setText(object.optString("user_name"));

        String hrCompanyName = object.optString("company_name");
        String hrStation = object.optString("station");
        // The dot separator is used only when both parts are present. Example: "Acme" and "HR"
        // give "Acme · HR"; "Acme" and "" give "Acme".
        String connector = !TextUtils.isEmpty(hrCompanyName) && !TextUtils.isEmpty(hrStation) ? " · " : "";
        String cardInfo = hrCompanyName + connector + hrStation;
        stationText.setText(cardInfo);

        allTagArray = object.optJSONArray("person_all_tag");//hr全量标签
        personTagArray = object.optJSONArray("person_to_account_tag");//hr已被人员添加的标签
        String hrRemark = object.optString("remark");//hr备注
        hrRemarkText.setText(hrRemark);
        // The label and remark rows appear when there is at least one tag or a remark. Otherwise a
        // single prompt title replaces them.
        if ((null != personTagArray && personTagArray.length() > 0) ||
                !TextUtils.isEmpty(hrRemark)) {
            noLabelRemarkTitle.setVisibility(View.GONE);
            labelLayout.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.VISIBLE);
            StringBuilder labelBuilder = new StringBuilder();
            for (int i = 0; null != personTagArray && i < personTagArray.length(); i++) {
                JSONObject itemObject = personTagArray.optJSONObject(i);
                String tagName = itemObject.optString("tag_name");
                labelBuilder.append(tagName);
                labelBuilder.append(",");
            }
            // Tags are joined with commas and the last comma is dropped. Example: [a,b] builds
            // "a,b," and shows "a,b". With a remark but no tags the label text is empty.
            if (labelBuilder.length() > 0) {
                //去掉末尾的逗号
                labelBuilder.deleteCharAt(labelBuilder.length() - 1);
            }
            hrLabelText.setText(labelBuilder.toString());
        } else {
            noLabelRemarkTitle.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
        }
        // Only the string "1" counts as not interested; any other value, or none, leaves the
        // switch off.
        setSwitchCheckedSilently(uninterestedSwitch, TextUtils.equals("1", object.optString("is_not_interested")));
        TextViewUtils.setTextOrHide(uninterestedText, object.optString("not_interest_text"));
    }

    private void onUninterestedSaved(Boolean success) {
        // Settings are fetched again whatever the save result, so the switch and text show what
        // the server now holds.
        hrApi.fetchAccountSettings(hrInfo.hrAccountId, object -> onSettingSaved(success, object));
    }

    private void onSettingSaved(Boolean success, JSONObject object) {
        if (object != null) {
            bindHrInfo(object);
        }
        // Success is reported only when both the save and the re-fetch succeeded.
        String message = success && object != null ? "设置成功" : "设置失败";
        ToastUtil.showToast(message);
        dismissLoadingDialog();
    }

    private void loadWeChatRemind() {
        hrApi.fetchWeixinBindStatus((status, tag) ->
                onWeChatRemindLoaded(status, tag), weChatRemindSwitch.isChecked());
    }

    /**
     * The switch is synced silently to the server's bind status. The link is stored as its tag for
     * the next time it is turned on.
     */
    private void onWeChatRemindLoaded(Boolean status, String bindLink) {
        boolean enable = status;
        if (enable != weChatRemindSwitch.isChecked()) {
            setSwitchCheckedSilently(weChatRemindSwitch, enable);
        }
        weChatRemindSwitch.setTag(bindLink);
    }

    private void onWeChatRemindDisabled(Boolean success) {
        // Failure leaves the switch off as the user set it; the next status load corrects it.
        if (success) {
            setSwitchCheckedSilently(weChatRemindSwitch, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x101 && resultCode == RESULT_OK) {
            loadSettings();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
    }

    /**
     * Does nothing when the state already matches. Otherwise it detaches the listener, sets the
     * state and reattaches the listener, so onCheckedChanged never sees code-driven changes.
     */
    private void setSwitchCheckedSilently(Switch switchView, boolean checked) {
        if (checked != switchView.isChecked()) {
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(checked);
            switchView.setOnCheckedChangeListener(this);
        }
    }
}
