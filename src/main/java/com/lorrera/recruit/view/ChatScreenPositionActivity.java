/*
 * Lets the user pick one job from a list passed in the starting Intent and returns the chosen
 * position. initData parses the JOB_DATA_STR extra into jobArray. renderPositions then inflates
 * one row per job, showing its station and waiting-reply count. Tapping a row sets RESULT_OK with
 * JOB_RESULT_INDEX and finishes; the index is the job's position in the array that was passed in.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatScreenPositionActivity extends BaseActivity {

    private LinearLayout container;
    /**
     * Stays null when there is no Intent or the extra fails to parse as JSON; renderPositions then
     * leaves the container empty.
     */
    private JSONArray jobArray = null;

    private void renderPositions() {
        // Cleared first, so calling this again doesn't duplicate rows.
        container.removeAllViews();
        if (jobArray == null || jobArray.length() <= 0) {
            return;
        }

        for (int i = 0; i < jobArray.length(); i++) {
            JSONObject job = jobArray.optJSONObject(i);
            View view = LayoutInflater.from(this).inflate(R.layout.enp_item_chat_screen_position, container, false);
            TextView positionNameView = (TextView) view.findViewById(R.id.tv_positionName);
            TextView unReadView = (TextView) view.findViewById(R.id.tv_unRead);
            positionNameView.setText(job.optString("station"));
            // waitReplyNum defaults to 0 when absent, so a job without it reads "0人待回复".
            unReadView.setText(MessageFormat.format("{0}人待回复", job.optInt("waitReplyNum", 0)));
            unReadView.setVisibility(View.VISIBLE);
            // Copied into a local because the lambda can only capture an effectively final value,
            // and the loop variable changes.
            int index = i;
            view.setOnClickListener(v -> onPositionSelected(index, v));
            container.addView(view);
        }
    }

    private void initData() {
        initTitleBar("职位筛选", "", true, true, "#ffffff");

        container = (LinearLayout) findViewById(R.id.ll_addItem);
        Intent intent = getIntent();
        if (intent != null) {
            String jobJson = intent.getStringExtra("JOB_DATA_STR");
            try {
                jobArray = new JSONArray(jobJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onPositionSelected(int position, View view) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("JOB_RESULT_INDEX", position);
        // Only the index goes back, not the job object.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enp_activity_chat_screen_position);
        initData();
        renderPositions();
    }
}
