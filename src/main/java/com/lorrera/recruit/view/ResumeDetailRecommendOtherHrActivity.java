/*
 * Shows colleagues' accounts, passed as a JSON array string in the "data" Intent extra, lets the
 * user tick any of them, and sends the resume named by "resume_id" to the ticked accounts. Each
 * row keeps its selected flag as a Boolean view tag, and toggleSelect mirrors that flag in
 * selectedAccounts, so the list holds the ids of ticked rows in the order they were ticked. The
 * title bar's right button joins those ids with commas and sends them, or shows a dialog when none
 * is ticked. initViews must run before loadRecommendList, which uses the container, scroll view
 * and share button that initViews finds.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.CommonDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeDetailRecommendOtherHrActivity extends BaseActivity {

    private LinearLayout container;
    private List<String> selectedAccounts;
    private String resumeId;
    private TextView shareButton;
    private ScrollView scrollView;

    private void loadRecommendList() {
        String data = getIntent().getStringExtra("data");
        resumeId = getIntent().getStringExtra("resume_id");
        // The share button is hidden before the list loads; sending goes through onTitleRightClick
        // instead.
        shareButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data)) {
            try {
                container.removeAllViews();
                JSONArray array = new JSONArray(data);
                // State 2 is set as soon as the string parses as an array, even an empty one, so
                // an empty array gives a blank list rather than the no-accounts message.
                setLoadingState(2, scrollView, "");
                for (int i = 0; i < array.length(); i++) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.enp_activity_recommend_other_hr_item, null);
                    // optJSONObject returns null for an element that is not an object. The
                    // optString call on it then throws, the catch below shows the no-accounts
                    // message, and rows added before that element stay in the container.
                    JSONObject user = array.optJSONObject(i);
                    String userId = user.optString("account_id");
                    TextView userName = (TextView) itemView.findViewById(R.id.tv_peopleName);
                    RoundedImageView userImg = (RoundedImageView) itemView.findViewById(R.id.iv_header);
                    ImageView selectImg = (ImageView) itemView.findViewById(R.id.iv_hrSelect);
                    // The tag starts false so the first tap selects the row; toggleSelect flips it
                    // on each later tap.
                    itemView.setTag(false);
                    itemView.setOnClickListener(v -> {
                        toggleSelect(selectImg, userId, v);
                    });
                    userName.setText(user.optString("user_name"));
                    ImageLoader.getInstance().display(this, user.optString("head_photo"), userImg, R.mipmap.enp_user_img_);
                    container.addView(itemView);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
                setLoadingState(3, scrollView, "没有其他直聘账号");
            }
        } else {
            setLoadingState(3, scrollView, "没有其他直聘账号");
        }
    }

    private void initViews() {
        selectedAccounts = new ArrayList<>();
        initLoadingLayout();
        initTitleBar("转发给同事", "确定", true, true, "#ffffff");
        container = (LinearLayout) findViewById(R.id.ll_peopleArea);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        shareButton = (TextView) findViewById(R.id.tv_shareResume);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void toggleSelect(ImageView selectImg, String accountId, View v) {
        if (!(boolean) v.getTag()) {
            selectImg.setImageResource(R.mipmap.enp_other_hr_selected);
            selectedAccounts.add(accountId);
            v.setTag(true);
        } else {
            selectImg.setImageResource(R.mipmap.enp_other_hr_unselected);
            // remove(Object) drops only the first equal id, which matches the single add this row
            // made.
            selectedAccounts.remove(accountId);
            v.setTag(false);
        }
    }

    private void sendToOtherHr(String accountId) {
        showLoadingDialog(this, "加载中...");
        // The resume id and the comma list are placed in the request name itself, and no parameter
        // map is sent.
        NetWorkRequestUtils.request(this, "send_resume_to_other&resume_id=" + resumeId + "&account_list=" + accountId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        ToastUtils.showToast("推荐成功");
                        dismissLoadingDialog();
                        finish();
                    } else {
                        ToastUtils.showToast(result.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("转给其他直聘帐号失败");
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed on every path, so after a failure the screen stays
                    // open with the selection intact.
                    dismissLoadingDialog();
                }
            }
        });
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onTitleRightClick() {
        if (selectedAccounts.size() > 0) {
            String accountIds = "";
            for (int i = 0; i < selectedAccounts.size(); i++) {
                // Every id is followed by a comma, so ids a and b give "a,b," with a trailing
                // comma.
                accountIds += selectedAccounts.get(i) + ",";
            }
            sendToOtherHr(accountIds);
        } else {
            new CommonDialog(this, "请至少选择一个直聘帐号", 1).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_recommend_hr);
        initViews();
        loadRecommendList();
    }
}
