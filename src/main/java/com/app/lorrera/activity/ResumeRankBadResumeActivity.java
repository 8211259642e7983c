/*
 * Shows the resume score, a beaten-percentage line, and one row for each missing section flagged
 * in the intent parameters. Each row has a button that opens the matching edit page. itemKeys,
 * itemTitles, itemDescriptions and itemScores are parallel arrays indexed by section, and the same
 * index picks the request code in openFixPage, from 257 to 260. When an edit page returns
 * RESULT_OK, onActivityResult drops that section's flag, raises the stored score for work or
 * education, and showFailItems rebuilds the list. Once no rows remain, it opens the high-score
 * page and finishes.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.basic.util.ErrorUtils;

import java.util.HashMap;

/**
 *
 * 类描述：简历得分低的页面
 */
public class ResumeRankBadResumeActivity extends BaseActivity {
    private TextView failTextView;
    private TextView scoreTextView;
    private LinearLayout itemContainer;// 通过代码加载Item
    private HashMap<String, String> resumeData = new HashMap<>();
    private String[] itemKeys = new String[]{"completeBasic", "completeJobIntent", "completeWork", "completeEdu"};
    private String[] itemTitles = new String[]{"基本资料没填写", "求职意向没填写", "工作经历没填写", "教育经历没填写"};
    private String[] itemDescriptions = new String[]{"基本资料不完整，怎么显示出诚意", "求职意向没填写，不知道你想找什么工作", "工作经历没填写，会给企业留下不好的印象哦", "教育培训经历没填写，企业可很看重哦"};
    /**
     * Only work and education show a penalty, matching the 20 and 10 points they carry in the
     * score.
     */
    private String[] itemScores = new String[]{"", "", "-20分", "-10分"};
    /**
     * The score last shown by showFailItems; onActivityResult adds to it after work or education
     * is filled in.
     */
    private int totalScore = 0;

    private void loadResumeData() {
        // Replaces the initial empty map with the intent parameters passed in by the ranking page.
        resumeData = CommonUtils.getIntentParams(this);
        showFailItems();
    }

    private void initViews() {
        initTitleBar();
        setTitleText("测测竞争力");
        failTextView = (TextView) findViewById(R.id.tv_fail);
        scoreTextView = (TextView) findViewById(R.id.tv_showScore);
        itemContainer = (LinearLayout) findViewById(R.id.addItemAra);
        itemContainer.removeAllViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_rank_bad_resume);
        initViews();
        loadResumeData();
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

    public void showFailItems() {
        // -1 is the fallback value and is treated as no score, which closes the page.
        int resumeTotalScore = ErrorUtils.parseIntOrDefault(CommonUtils.getMapValue(resumeData, "resumeTotalScore"), -1);
        totalScore = resumeTotalScore;
        if (resumeTotalScore == -1) {//没有总分，为解析错误是就结束该页面
            finish();
            return;
        }
        //竞争力百分比：从7%开始，每5分增加4%
        int strengthPercent = (((resumeTotalScore - 5) / 5) * 4) + 7;
        failTextView.setText(Html.fromHtml("恭喜你，击败了星禾" + "<font color=#ff564e>" + strengthPercent + "%</font>" + "的求职者"));
        scoreTextView.setText(Html.fromHtml("简历得分" + "<font color='#ff564e'>" + totalScore + "分" + "</font>"));
        itemContainer.removeAllViews();//加加载item项前先移除所有Item项
        // 显示待完成Item填项
        for (int i = 0; i < itemTitles.length; i++) {
            // Rows appear in array order, only for sections whose key is present.
            if (resumeData != null && resumeData.containsKey(itemKeys[i])) {
                View item = LayoutInflater.from(this).inflate(R.layout.activity_resume_rank_bad_resume_item, itemContainer, false);
                TextView title = (TextView) item.findViewById(R.id.title);
                TextView content = (TextView) item.findViewById(R.id.et_content);
                TextView code = (TextView) item.findViewById(R.id.code);
                Button add = (Button) item.findViewById(R.id.add);
                title.setText(itemTitles[i]);
                content.setText(itemDescriptions[i]);
                code.setText(itemScores[i]);
                // The copy of i gives the click lambda a fixed index for its row.
                final int itemIndex = i;
                add.setOnClickListener(view -> openFixPage(itemIndex, view));
                itemContainer.addView(item);
            }
        }
        // The map passed on still carries resumeTotalScore, including any points added in
        // onActivityResult.
        if (itemContainer.getChildCount() <= 0) {//当所有项填写都完整的时候跳转到好简历页面
            CommonUtils.startActivity(this, ResumeRankGoodResume.class, resumeData);
            finish();
        }
    }

    /**
     * The basic and intention pages receive the section JSON stored during ranking; the work and
     * education pages get an empty string.
     */
    private void openFixPage(int index, View v) {
        if (index == 0) {//基本信息页面
            CommonUtils.startActivityForResult(this, ResumeBaseInfoActivity.class,
                    "ResumeBaseInfoData", CommonUtils.getMapValue(resumeData, itemKeys[index]),
                    257);
        } else if (index == 1) {
            CommonUtils.startActivityForResult(this, ResumeJobIntentionActivity.class,
                    "ResumeJobIntentionData", CommonUtils.getMapValue(resumeData, itemKeys[index]),
                    258);
        } else if (index == 2) {
            CommonUtils.startActivityForResult(this, ResumeWorkActivity.class,
                    "resumeWorkData", "",
                    259);
        } else if (index == 3) {
            CommonUtils.startActivityForResult(this, ResumeEduActivity.class,
                    "resumeEduData", "",
                    260);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == RESULT_OK) {//基本信息填写完毕
            // After the flag is removed, showFailItems redraws the list without this row.
            resumeData.remove(itemKeys[0]);//移除数据，重新刷新Item页
            showFailItems();
        } else if (requestCode == 258 && resultCode == RESULT_OK) {
            resumeData.remove(itemKeys[1]);
            showFailItems();
        } else if (requestCode == 259 && resultCode == RESULT_OK) {
            // Adds the 20 points work contributes to the score. For example, 38 becomes 58, which
            // is shown as (53 / 5) * 4 + 7 = 47%.
            resumeData.put("resumeTotalScore", String.valueOf(totalScore + 20));//设置目前的简历总分
            resumeData.remove(itemKeys[2]);
            showFailItems();
        } else if (requestCode == 260 && resultCode == RESULT_OK) {
            // Adds the 10 points education contributes, the same weight it has in the score
            // calculation.
            resumeData.put("resumeTotalScore", String.valueOf(totalScore + 10));//设置目前的简历总分
            resumeData.remove(itemKeys[3]);
            showFailItems();
        }
    }
}
