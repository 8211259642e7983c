/*
 * Shows the details of one interview invitation, fetched by the id passed in the launching intent.
 * onCreate finds the views, starts the request, then sets the loading state. The response callback
 * either fills the views through bindDetail and switches to the content state, or shows an error
 * state with the server's message or a fixed message when the body is not valid JSON.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewNoteDetailActivity extends BaseActivity {
    /**
     * 视图
     **/
    private ImageView logoView; //logo
    private TextView companyNameText; //公司名
    private TextView timeText; //面试时间
    private TextView positionText; //面试岗位
    private TextView contactText; //联系电话
    private TextView addressText; //面试地点
    private TextView remarkTitleText; //补充说明标题
    private TextView remarkText; //补充说明
    private RelativeLayout detailLayout; //详情布局

    /**
     * 数据
     **/
    private String inviteId = "";
    /**
     * Reused for each request. loadDetail clears it, so only invite_id is sent.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    private void readIntentAndLoad() {
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and that null is put into
        // requestParams unchanged.
        inviteId = intent.getStringExtra("invite_id");
        loadDetail();
    }

    private void loadDetail() {
        requestParams.clear();
        requestParams.put("invite_id", inviteId);
        // 网络请求
        NetWorkRequestUtils.request(this, "get_invite_detail", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A body with success true fills the views from its "data" object and shows
                    // state 2. Otherwise state 3 shows the server's "msg".
                    if (object.optBoolean("success")) {
                        JSONObject inviteObject = object.optJSONObject("data");
                        bindDetail(inviteObject);
                        setLoadingState(2, detailLayout, "");
                    } else {
                        setLoadingState(3, detailLayout, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed as JSON shows state 3 with a fixed message.
                    setLoadingState(3, detailLayout, "对不起,没找到你要的信息");
                }
            }
        });
    }

    /**
     * Copies the invitation fields into the views. optString returns "" for a missing key, so an
     * absent field shows as empty text. A null object makes the first call throw, which the catch
     * prints, and the views keep their old content.
     */
    private void bindDetail(JSONObject object) {
        try {
            ImageLoader.getInstance().display(this, object.optString("logo_path"), logoView, R.mipmap.enp_company_list_enterprise_img);
            companyNameText.setText(object.optString("company_name") + " 邀您面试");

            timeText.setText(object.optString("audition_time"));

            // The station name is coloured through an HTML font tag, followed by two spaces and
            // the salary.
            positionText.setText(AppUtils.fromHtml("<font color=#0ddfce>" + object.optString("station")
                    + "</font>  " + object.optString("salary")));
            contactText.setText(object.optString("audition_link_tel"));
            addressText.setText(object.optString("audition_address"));


            String remarkStr = object.optString("audition_remark");
            // An empty remark hides both the remark and its title, so no empty section is left on
            // screen.
            if (TextUtils.isEmpty(remarkStr)) {
                remarkText.setVisibility(View.GONE);
                remarkTitleText.setVisibility(View.GONE);
            } else {
                remarkTitleText.setVisibility(View.VISIBLE);
                remarkText.setVisibility(View.VISIBLE);
                remarkText.setText(remarkStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // finish is called after the base handler, so pressing back always closes this screen.
        finish();
    }

    public void initViews() {
        initLoadingLayout();
        initTitleBar("面试详情","",true,false,"");
        logoView = (ImageView) findView(R.id.iv_companyLogo);
        companyNameText = (TextView) findView(R.id.tv_companyName);
        timeText = (TextView) findView(R.id.tv_interviewTime);
        positionText = (TextView) findView(R.id.tv_interviewPosition);
        contactText = (TextView) findView(R.id.tv_interviewContact);
        addressText = (TextView) findView(R.id.tv_interviewAddress);
        remarkTitleText = (TextView) findView(R.id.tv_interviewRemarkTitle);
        remarkText = (TextView) findView(R.id.tv_interviewRemark);
        detailLayout = (RelativeLayout) findView(R.id.rl_interviewDetail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 页面设置
        setContentView(R.layout.enp_activity_interview_note_detail);
        // Views must be found before the request starts, since both the callback and the loading
        // state use detailLayout.
        initViews();

        // 读取页面传递过来的状态
        readIntentAndLoad();

        // 设置加载中状态
        setLoadingState(1, detailLayout, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
