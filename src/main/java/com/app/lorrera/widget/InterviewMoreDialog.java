/*
 * Lists up to three interview invitations in three fixed rows and links to their details.
 * bindViews looks up the rows and wires the clicks, then fillInterviews fills them from
 * inviteArray, so that order in onCreate matters. Each row keeps its invite_id as the view tag,
 * which onClick reads back to open InterviewNoteDetailActivity; the more link opens
 * InterviewNoteActivity instead. count is supplied by the caller separately from the array length,
 * and it only decides what is shown or hidden.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterviewMoreDialog extends BaseDialog implements View.OnClickListener {
    private int count;
    private Activity activity;
    private TextView moreText, companyNameOne, positionSalaryOne, timeOne, companyNameTwo, positionSalaryTwo, timeTwo,
            companyNameThree, positionSalaryThree, timeThree;
    private RelativeLayout interviewOneLayout, interviewTwoLayout, interviewThreeLayout;
    private View lineTwo, lineBottom;
    private JSONArray inviteArray;

    public InterviewMoreDialog(Activity activity, JSONArray inviteArray, int count) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
        this.inviteArray = inviteArray;
        this.count = count;
    }


    /**
     * 显示面试情况
     */
    private void fillInterviews() {
        // Only a count of exactly 2 hides the third row and lineTwo.
        if (count == 2) {
            interviewThreeLayout.setVisibility(View.GONE);
            lineTwo.setVisibility(View.GONE);
        }
        // More than three invites shows the link. The bottom line turns INVISIBLE rather than
        // GONE, so its space stays in the layout.
        moreText.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
        lineBottom.setVisibility(count > 3 ? View.VISIBLE : View.INVISIBLE);
        // The label uses the full count; for example, count 5 reads "查看更多5个面试".
        moreText.setText("查看更多" + count + "个面试");
        // Rows are filled by position: indexes 0, 1 and 2 go to rows one to three. Index 3 fills
        // nothing and ends the loop, so later entries are never read.
        for (int i = 0; i < inviteArray.length(); i++) {
            JSONObject invite = inviteArray.optJSONObject(i);
            String companyName = invite.optString("company_name");
            // HTML collapses plain spaces, so &nbsp; keeps the gap between station and salary.
            CharSequence positionAndSalary = CommonUtils.fromHtml(invite.optString("station") + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color=#222222>" + invite.optString("salary") + "</font>");
            // A grey label, then two spaces, then the audition_time string as it arrives.
            CharSequence interviewTime = CommonUtils.fromHtml("<font color=#888888>面试时间:</font>" + "  " + invite.optString("audition_time"));
            // Stored as the row's tag so onClick can pass it on as the invite_id extra.
            String inviteId = invite.optString("invite_id");
            if (i == 0) {
                companyNameOne.setText(companyName);
                positionSalaryOne.setText(positionAndSalary);
                timeOne.setText(interviewTime);
                interviewOneLayout.setTag(inviteId);
            } else if (i == 1) {
                companyNameTwo.setText(companyName);
                positionSalaryTwo.setText(positionAndSalary);
                timeTwo.setText(interviewTime);
                interviewTwoLayout.setTag(inviteId);
            } else if (i == 2) {
                companyNameThree.setText(companyName);
                positionSalaryThree.setText(positionAndSalary);
                timeThree.setText(interviewTime);
                interviewThreeLayout.setTag(inviteId);
            }
            if (i == 3) {
                break;
            }
        }
    }

    /**
     * Must run after setContentView, since every view here is looked up in the dialog's layout.
     */
    private void bindViews() {
        setFullWidth(0.7f);

        moreText = findViewById(R.id.tv_showMoreInterview);
        companyNameOne = findViewById(R.id.tv_companyName);
        positionSalaryOne = findViewById(R.id.tv_interviewPositionAndSalary);
        timeOne = findViewById(R.id.tv_interviewTime);
        companyNameTwo = findViewById(R.id.tv_companyNameTwo);
        positionSalaryTwo = findViewById(R.id.tv_interviewPositionAndSalaryTwo);
        timeTwo = findViewById(R.id.tv_interviewTimeTwo);
        companyNameThree = findViewById(R.id.tv_companyNameThree);
        positionSalaryThree = findViewById(R.id.tv_interviewPositionAndSalaryThree);
        timeThree = findViewById(R.id.tv_interviewTimeThree);
        interviewOneLayout = findViewById(R.id.rl_interviewOne);
        interviewTwoLayout = findViewById(R.id.rl_interviewTwo);
        interviewThreeLayout = findViewById(R.id.rl_interviewThree);
        lineTwo = findViewById(R.id.view_lineTwo);
        lineBottom = findViewById(R.id.view_lineBottom);
        moreText = findViewById(R.id.tv_showMoreInterview);

        findViewById(R.id.iv_close).setOnClickListener(this);
        interviewOneLayout.setOnClickListener(this);
        interviewTwoLayout.setOnClickListener(this);
        interviewThreeLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            // Each row opens the detail screen for the invite_id that fillInterviews stored in its
            // tag, then closes the dialog.
            case R.id.rl_interviewOne:

                CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", CommonUtils.getViewTag(interviewOneLayout));
                dismiss();
                break;
            case R.id.rl_interviewTwo:

                CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", CommonUtils.getViewTag(interviewTwoLayout));
                dismiss();
                break;
            case R.id.rl_interviewThree:

                CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", CommonUtils.getViewTag(interviewThreeLayout));
                dismiss();
                break;
            case R.id.tv_showMoreInterview:

                CommonUtils.startActivity(activity, InterviewNoteActivity.class);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inerview_note_more);
        bindViews();
        fillInterviews();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Swallowed so back never closes the dialog; the close icon dismisses it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
