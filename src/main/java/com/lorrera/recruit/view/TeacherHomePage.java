/*
 * Shows one lecturer's profile page. onCreate binds the views, then reads the teacherId extra and
 * calls loadTeacherInfo, which requests "lecturer_info" with that id as resume_id. The response
 * callback parses the body and hands either the "data" object or null to showTeacherInfo. That
 * method shows the not-found state on null; otherwise it fills the head image and eight text
 * views. Retry runs the same request again, and the two row taps open other screens with the same
 * teacherId.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONObject;

public class TeacherHomePage extends com.lorrera.recruit.view.BaseActivity implements View.OnClickListener {

    private LinearLayout infoLayout;
    private ScrollView scrollView;
    private RoundedImageView headImage;

    private TextView nameView;
    private TextView introductionView;
    private TextView goodFieldView;
    private TextView goodIndustryView;
    private TextView qualificationsView;
    private TextView characteristicView;
    private TextView curriculumView;
    private TextView customerView;

    /**
     * Set once from the intent and then reused unchanged by every request, including retries, and
     * by both screens opened from onClick.
     */
    private String teacherId = "";

    /**
     * 获取从上个界面传过来的数据
     */
    private void loadTeacherFromIntent() {
        teacherId = getIntent().getStringExtra("teacherId");
        // Runs after initViews in onCreate, so every view and the loading layout are bound before
        // the first request changes loading state or fills fields.
        loadTeacherInfo();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        infoLayout = (LinearLayout) findViewById(R.id.ll_teacher_info);
        headImage = (RoundedImageView) findViewById(R.id.iv_teacher_head);

        nameView = (TextView) findViewById(R.id.tv_teacher_name);
        introductionView = (TextView) findViewById(R.id.tv_teacher_introduction);
        goodFieldView = (TextView) findViewById(R.id.tv_teacher_good_field);
        goodIndustryView = (TextView) findViewById(R.id.tv_teacher_good_industry);
        qualificationsView = (TextView) findViewById(R.id.tv_teacher_qualifications);
        characteristicView = (TextView) findViewById(R.id.tv_teacher_characteristic);
        curriculumView = (TextView) findViewById(R.id.tv_teacher_curriculum);
        customerView = (TextView) findViewById(R.id.tv_teacher_customer);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        findViewById(R.id.rl_act).setOnClickListener(this);
        findViewById(R.id.rl_class).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // 设置显示标题
        TextView text = (TextView) findViewById(R.id.tv_titleSearchMoreResume);
        text.setText("讲师主页");
        // Runs inside initViews, which onCreate calls before loadTeacherFromIntent, so it comes
        // before loadTeacherInfo's first setLoadingState call.
        initLoadingLayout();
    }

    @Override
    public void onLoadRetryClick() {
        // Re-issues the same request, with the same teacherId, before the base class handles the
        // retry tap.
        loadTeacherInfo();
        super.onLoadRetryClick();
    }

    /**
     * 获取讲师主页信息
     */
    public void loadTeacherInfo() {

        // showTeacherInfo is the only place that changes this state again; a response that does
        // not parse or lacks success true passes null to it.
        setLoadingState(1, scrollView, "");
        //请求网络接口
        NetWorkRequestUtils.request(this, "lecturer_info&resume_id=" + teacherId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    // optBoolean yields false when "success" is absent, so a body without that key
                    // takes the null path.
                    if (json.optBoolean("success")) {
                        // optJSONObject returns null when "data" is missing or is not an object,
                        // which also ends in the not-found state.
                        showTeacherInfo(json.optJSONObject("data"));
                    } else {
                        showTeacherInfo(null);
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    showTeacherInfo(null);
                }

            }
        });
    }


    /**
     * State 3 with a not-found message on null. Otherwise state 2, and infoLayout is made visible
     * before its fields are filled.
     */
    public void showTeacherInfo(JSONObject object) {

        try {

            if (object == null) {

                setLoadingState(3, scrollView, "对不起没有找到你要的信息!");
            } else {

                setLoadingState(2, scrollView, "");
                infoLayout.setVisibility(View.VISIBLE);

                String headImageUrl = object.optString("photo");
                // An empty or missing photo shows the default head image directly. The same
                // resource is also handed to the loader for the URL case.
                if (!TextUtils.isEmpty(headImageUrl)) {
                    ImageLoader.getInstance().display(this, headImageUrl, headImage, R.mipmap.enp_user_img);
                } else {
                    headImage.setImageResource(R.mipmap.enp_user_img);
                }

                // optString returns an empty string for absent keys, so a missing field shows
                // blank text rather than throwing.
                nameView.setText(object.optString("user_name"));
                introductionView.setText(object.optString("lecturer_desc"));
                goodFieldView.setText(object.optString("signory_names"));
                goodIndustryView.setText(object.optString("calling"));
                characteristicView.setText(object.optString("teach_features"));
                curriculumView.setText(object.optString("curriculum"));
                qualificationsView.setText(object.optString("qualifications"));
                customerView.setText(object.optString("customer_service"));

            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View v) {

        // super.onClick runs after whichever branch matched, including after finish() for the back
        // button.
        int id = v.getId();
        if (id == R.id.rl_act) {
            AppUtils.startActivityWithExtra(this, TeacherActActivity.class, "teacherId", teacherId);
        } else if (id == R.id.rl_class) {
            AppUtils.startActivityWithExtra(this, TeacherClassActivity.class, "teacherId", teacherId);
        } else if (id == R.id.iv_back) {
            finish();
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_teacher_homepage);

        //初始化视图
        initViews();

        //获取上个界面传过来的数据
        loadTeacherFromIntent();

    }

}
