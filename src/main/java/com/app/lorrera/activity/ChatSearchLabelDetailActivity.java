/*
 * Shows the entries of one search tag group, passed in as Intent extras. The title extra becomes
 * the screen title, and the detail extra is a JSON array string that is parsed and given to the
 * adapter. initViews must run first, because loadDetailData writes to the adapter created there.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatSearchLabelDetailAdapter;
import com.app.lorrera.utils.LogUtils;

import org.json.JSONArray;

public class ChatSearchLabelDetailActivity extends BaseActivity {
    private ChatSearchLabelDetailAdapter adapter;

    private void loadDetailData() {
        try {
            String detailData = getIntent().getStringExtra("searchLabelDetailData");
            String titleData = getIntent().getStringExtra("searchLabelDetailTitleData");
            setTitleText(titleData);
            // A missing or empty detail extra leaves the list empty. A string that cannot be
            // parsed is caught below and only logged.
            if (!TextUtils.isEmpty(detailData)) {
                JSONArray detailArray = new JSONArray(detailData);
                adapter.setDetails(detailArray);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        setTitleBarBackground(R.color.white);
        adapter = new ChatSearchLabelDetailAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only the RecyclerView is set up here. Its rows come later, when loadDetailData calls
        // setDetails.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search_label_detail);
        initViews();
        loadDetailData();
    }
}
