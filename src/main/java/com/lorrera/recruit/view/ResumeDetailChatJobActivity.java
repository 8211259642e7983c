/*
 * Lists jobs from a ChatJobPresenter, which is configured with the chat target and resume details
 * passed in the launching Intent. The screen acts as the presenter's ListCallback, so results come
 * back through showItems and showErrorMessage. onCreate attaches the presenter before initViews
 * because the ChatJobAdapter is given that presenter. initViews runs before initData because
 * initData sets the loading state on the list view it finds.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatJobPresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.ChatJobAdapter;
import com.lorrera.recruit.view.contract.ListCallback;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class ResumeDetailChatJobActivity extends BaseActivity implements ListCallback {
    private ChatJobPresenter presenter;
    private XListView listView;
    private ChatJobAdapter adapter;

    private void initData() {
        // State 1 is set before the request starts; the presenter later reports the outcome
        // through showItems or showErrorMessage.
        showErrorMessage(1, "");

        Intent intent = getIntent();
        String targetId = intent.getStringExtra("targetId");
        String userUrl = intent.getStringExtra("targetUrl");
        String userName = intent.getStringExtra("targetName");
        String resumeId = intent.getStringExtra("resumeId");
        String applyId = intent.getStringExtra("applyId");
        String jobId = intent.getStringExtra("jobId");
        // Any extra the caller did not supply arrives as null and is passed to setChatParams
        // unchanged.
        String downloadResume = intent.getStringExtra("isDownResume");

        presenter.setChatParams(targetId, userName, userUrl, resumeId, applyId, jobId, downloadResume);
        presenter.loadChatJobs();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.mListView);
        initLoadingLayout();
        initTitleBar("适合的职位", "", true, true, "#ffffff");
        adapter = new ChatJobAdapter(this, presenter);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void onLoadRetryClick() {
        // A retry sets loading state 1 again and repeats the same request with the parameters
        // already held by the presenter.
        setLoadingState(1, listView, "");
        presenter.loadChatJobs();
        super.onLoadRetryClick();
    }

    @Override
    public void showItems(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorMessage(int state, String message) {
        setLoadingState(state, listView, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_resume_detail_chat_job);
        presenter = DataFactory.getInstance().createChatJobPresenter();
        presenter.attach(this, this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        presenter = null;
        super.onDestroy();
    }
}
