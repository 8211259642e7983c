/*
 * Shows the score passed in the intent parameters and the derived beaten-percentage, closing at
 * once when the score reads as -1. Its button opens the job search page and finishes this one.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.basic.util.ErrorUtils;

import java.util.HashMap;

/**
 *
 * 类描述：简历得分很高的页面
 */
public class ResumeRankGoodResume extends BaseActivity implements View.OnClickListener {
    private TextView failTextView;
    private TextView scoreTextView;

    private void showScore(){
        HashMap<String,String> resumeMap = CommonUtils.getIntentParams(this);
        // -1 is the fallback value and is treated as no score.
        int totalScore = ErrorUtils.parseIntOrDefault(CommonUtils.getMapValue(resumeMap, "resumeTotalScore"), -1);
        if(totalScore == -1){
            finish();//分数错误的时候就直接结束
            return;
        }

        // Same integer formula as the low-score page. For example, the top score of 96 gives (91 /
        // 5) * 4 + 7 = 18 * 4 + 7 = 79.
        int strengthPercent =  (((totalScore -5)/5)*4) + 7;
        failTextView.setText(Html.fromHtml( "恭喜你，击败了星禾"+"<font color=#ff564e>"+strengthPercent+"%</font>"+"的求职者"));

        scoreTextView.setText(Html.fromHtml("简历得分" +"<font color='#ff564e'>" + totalScore +"分" +"</font>"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_rank_good_resume);
        initViews();
        // Runs after initViews, because it writes into the text views found there.
        showScore();
    }
    private void initViews(){
        initTitleBar();
        failTextView = (TextView) findViewById(R.id.tv_fail);
        scoreTextView = (TextView) findViewById(R.id.tv_showScore);
        findClickableView(R.id.btn_searchJob, true);
        setTitleText("测测竞争力");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_searchJob:
                // Finishing leaves the job search page in place of this result page on the back
                // stack.
                CommonUtils.startActivity(this, GroupSearchActivity.class);
                finish();
                break;
        }
    }
}
