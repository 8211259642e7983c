/*
 * Shows a summary dialog with a title giving the expected hire count and recent applicants, plus
 * twelve horizontal bars whose widths scale with counts from the JSON passed in. onCreate inflates
 * the layout and binds the views in initViews. showHireInfo then fills the title and asks
 * animateBars to size the bars once the bar container has been laid out. The first five bars take
 * experience counts and the last seven take degree counts, each scaled against its own maximum so
 * the largest count fills the container width.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliverySuccessDialog extends BaseDialog {

    private TextView titleText;//标题
    private RelativeLayout middleLayout;//柱子的父布局
    private TextView closeText;//关闭按钮

    //柱子ID
    private int[] middleIds = new int[]{
            R.id.tv_middle_01, R.id.tv_middle_02, R.id.tv_middle_03, R.id.tv_middle_04,
            R.id.tv_middle_05, R.id.tv_middle_06, R.id.tv_middle_07, R.id.tv_middle_08,
            R.id.tv_middle_09, R.id.tv_middle_10, R.id.tv_middle_11, R.id.tv_middle_12
    };
    //显示人数ID
    private int[] rightIds = new int[]{
            R.id.tv_right_01, R.id.tv_right_02, R.id.tv_right_03, R.id.tv_right_04,
            R.id.tv_right_05, R.id.tv_right_06, R.id.tv_right_07, R.id.tv_right_08,
            R.id.tv_right_09, R.id.tv_right_10, R.id.tv_right_11, R.id.tv_right_12
    };

    //柱子数组
    private TextView[] middleTexts = new TextView[middleIds.length];
    //显示人数数组
    private TextView[] rightTexts = new TextView[rightIds.length];

    /**
     * Server payload read by both showHireInfo and animateBars; when it is null, neither the title
     * nor the bars are filled.
     */
    private JSONObject data = null;

    public DeliverySuccessDialog(Context context, JSONObject data) {
        super(context, R.style.basic_Alert_Dialog);
        this.data = data;

    }

    private void showHireInfo() {
        try {
            // Returning here leaves the layout's default title and never registers the bar sizing
            // listener.
            if (null == data) return;
            // The font tags become colored spans once passed through Html.fromHtml, so only the
            // two numbers are highlighted.
            String newTitle = "该职位预计招聘<font color=#fc932b>" + data.optString("hire_num") + "</font>人," +
                    "近两周已有<font color=#fc932b>" + data.optString("apply_num") + "</font>人投递";
            Spanned spanned = Html.fromHtml(newTitle);
            titleText.setText(spanned);
            animateBars();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    private void initViews() {
        middleLayout = findViewById(R.id.rl_middle_01);
        titleText = findViewById(R.id.tv_title);
        closeText = findViewById(R.id.tv_close);

        // Both id arrays hold twelve entries in matching order, so one index binds a bar and its
        // count label together.
        for (int i = 0; i < middleIds.length; i++) {
            middleTexts[i] = findViewById(middleIds[i]);
            rightTexts[i] = findViewById(rightIds[i]);
        }

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void animateBars() {
        // The bar widths depend on the container's measured width, which is only known after
        // layout, so the sizing waits for the next global layout pass.
        middleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener is removed first so the sizing runs once; otherwise every later
                    // layout pass, including those caused by these width changes, would run it
                    // again.
                    middleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int maxWidth = middleLayout.getMeasuredWidth();

                    // 浮点除法，单位值不会被截断
                    double expUnitValue = (double) maxWidth / data.optInt("experience_max_num");
                    // Width 300 with a max of 7 gives 42.86, so the longest bar reaches
                    // the full width.
                    double degreeUnitValue = (double) maxWidth / data.optInt("degree_max_num");

                    JSONArray expArray = data.optJSONArray("experience_distribution");
                    JSONArray degreeArray = data.optJSONArray("degree_distribution");

                    for (int i = 0; i < middleIds.length; i++) {
                        int count;
                        double simpleArea;
                        // Indices 0–4 read experience_distribution[0..4] and indices 5–11 read
                        // degree_distribution[0..6] through k = i - 5. The arrays therefore need
                        // at least five and seven entries; otherwise getInt throws and the bars
                        // after that point keep their layout widths.
                        if (i <= 4) {
                            count = expArray.getInt(i);
                            simpleArea = expUnitValue * count;
                        } else {
                            int k = i - 5;
                            count = degreeArray.getInt(k);
                            simpleArea = degreeUnitValue * count;
                        }

                        // The width is truncated to whole pixels. With width 300, max 7 and count
                        // 3, 128.57 becomes 128 and the bar is set to 129.
                        int mScale = (int) simpleArea;
                        rightTexts[i].setText(count + "人");//显示人数

                        // Zero counts hide the bar but keep its space so the rows stay aligned.
                        // The +1 is added only when the truncated width is positive.
                        middleTexts[i].setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
                        middleTexts[i].getLayoutParams().width = mScale == 0 ? 0 : mScale + 1;
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delivery_resume_success_layout);
        setFullWidth(0.7f);
        initViews();
        // This must follow initViews, since showHireInfo writes to titleText and middleLayout.
        showHireInfo();
    }
}
