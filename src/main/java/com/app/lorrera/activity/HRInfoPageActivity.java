/*
 * Shows one recruiter's profile header and a paged, category-filtered list of their open
 * positions, all loaded from the "hr_center" endpoint. onCreate reads the account id, wires the
 * views, then requests page 1. The pull listener and the adapter's label listener request later
 * pages or a new category through the same requestHrInfo. Each reply is checked against the
 * category and page that were current when it was sent, then merged into jobItems, which is handed
 * to the adapter. The header, background and company_flag are bound only from the first successful
 * page-1 reply, which is kept in accountData. Scrolling the app bar cross-fades the toolbar title
 * against the header fields.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CompanyPositionAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ErrorChecker;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.XRecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HRInfoPageActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageView hrPhotoImage;
    private TextView hrNameText;
    private TextView titleText;
    private TextView hrStateText;
    private TextView hrPositionText;
    private LinearLayout jobLabelLayout;
    private XRecyclerView jobListView;
    private TextView loadingFailText;
    private CompanyPositionAdapter positionAdapter;
    private AppBarLayout appBar;
    private String companyAccountId;
    /**
     * Holds jobs across pages. It is cleared on each successful page-1 reply and passed whole to
     * the adapter after each append.
     */
    private List<JSONObject> jobItems = new ArrayList<>();
    /**
     * Holds the data of the first successful page-1 reply. While it is null, the next page-1 reply
     * also binds the header and the background.
     */
    private JSONObject accountData = null;
    /**
     * Category code sent as "code" with each request. It stays empty until the adapter reports a
     * label selection.
     */
    private String categoryCode = "";
    /**
     * Set in bindHrInfo. Company clicks do nothing while it is empty.
     */
    private String companyFlag = "";

    /**
     * Fills the header from data.account_info and hands data.tip_list to the adapter as its
     * labels. The position line joins company and station with a middle dot when a station is set,
     * and otherwise shows the company alone. The active-time line is hidden when its value is
     * empty.
     */
    private void bindHrInfo(JSONObject data) {
        JSONObject accountInfo = data.optJSONObject("account_info");
        JSONArray labels = data.optJSONArray("tip_list");

        companyFlag = accountInfo.optString("company_flag");
        String userName = accountInfo.optString("user_name");
        String activeTime = accountInfo.optString("active_time");
        hrNameText.setText(userName);
        titleText.setText(userName);

        String station = accountInfo.optString("station");
        if (!TextUtils.isEmpty(station)) {
            hrPositionText.setText(MessageFormat.format("{0} · {1}", accountInfo.optString("company_name"), station));
        } else {
            hrPositionText.setText(accountInfo.optString("company_name"));
        }

        ImageLoader.getInstance().loadGlideCenterCrop(this, accountInfo.optString("head_photo"), hrPhotoImage, R.mipmap.chat_user_default);
        hrStateText.setVisibility(TextUtils.isEmpty(activeTime) ? View.GONE : View.VISIBLE);
        hrStateText.setText(activeTime);
        positionAdapter.setLabels(labels);
    }

    /**
     * Restarts from page 1 and shows state 1 while the request runs. It is called once, from
     * onCreate.
     */
    private void refreshData() {
        pageNo = 1;
        showLoadingState(1);
        requestHrInfo();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The id is sent as account_id on every request. It is left null when there is no
            // intent.
            companyAccountId = intent.getStringExtra("key_company_account_id");
            ErrorChecker.finishIfEmpty(HRInfoPageActivity.this, companyAccountId, "请传入公司id，accountId");
        }
    }

    /**
     * Must run before refreshData, because replies write into these views and into
     * positionAdapter.
     */
    private void initViews() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false)
                .titleBar(R.id.toolbar)
                .statusBarColor(R.color.transparent)
                .init();

        initLoadingFailViews();
        initLoadingViews();

        appBar = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackIconClick);

        titleText = findViewById(R.id.tv_title);
        hrNameText = findViewById(R.id.tv_hrName);
        hrStateText = findViewById(R.id.tv_hrState);
        hrPositionText = findViewById(R.id.tv_hrPosition);
        hrPhotoImage = findViewById(R.id.iv_hrPhoto);
        jobLabelLayout = findViewById(R.id.ll_jobLabel);
        loadingFailText = findViewById(R.id.tv_LoadingFail);

        jobListView = findViewById(R.id.rv_hrJobList);
        jobListView.setLayoutManager(new LinearLayoutManager(this));
        positionAdapter = new CompanyPositionAdapter(this, jobLabelLayout);
        jobListView.setAdapter(positionAdapter);

        // The pull listener drives paging: each callback advances pageNo and requests that page.
        jobListView.setUpPullRefreshListener(this::loadNextPage);
        positionAdapter.setOnLabelSelectedListener(this::onCategoryChanged);
        ((AppBarLayout) findViewById(R.id.appBarLayout))
                .addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
        hrPositionText.setOnClickListener(this::onCompanyClick);
    }

    private void onBackIconClick(View view) {
        onBackPressed();
    }

    /**
     * Advancing pageNo first means a reply still pending for the old page no longer matches in
     * requestHrInfo and is dropped.
     */
    private void loadNextPage() {
        pageNo++;
        requestHrInfo();
    }

    /**
     * Switching category restarts at page 1 without changing the loading state. The page-1 reply
     * then clears jobItems, but the header is not rebound because accountData is already set.
     */
    private void onCategoryChanged(String code) {
        pageNo=1;
        categoryCode = code;
        requestHrInfo();
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //verticalOffset是负值或0
        float offset = Math.abs(verticalOffset * 2f / appBarLayout.getTotalScrollRange());
        titleText.setAlpha(offset);
        hrNameText.setAlpha(1.2f - offset);
        hrPhotoImage.setAlpha(1.2f - offset);
        hrPositionText.setAlpha(1.2f - offset);
        hrStateText.setAlpha(1.2f - offset);
    }

    /**
     * Opens CompanyDetailActivity for the bound company_flag, with from_school "0" and an empty
     * sid. Before the header is bound, it does nothing.
     */
    private void onCompanyClick(View view) {
        if (!TextUtils.isEmpty(companyFlag)) {
            HashMap<String, String> options = new HashMap<>();
            options.put("company_flag", companyFlag);
            options.put("from_school", "0");
            options.put("sid", "");
            CommonUtils.startActivity(HRInfoPageActivity.this, CompanyDetailActivity.class, options);
        }
    }

    @Override
    public void setLoadingState(int state, String message) {
        // Swaps the no-data message passed by onJobListResponse for an empty-position message and
        // shows the no-data icon. Every other state and message gets the failure icon.
        if (state == 3 && TextUtils.equals(message, "暂无信息！")) {
            super.setLoadingState(state, "暂无在招职位");
            loadingFailText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_no_data, 0, 0);
        } else {
            loadingFailText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_failed, 0, 0);
            super.setLoadingState(state, message);
        }
    }

    /**
     * Parses one hr_center reply. A successful page-1 reply records its time as updateFlag for
     * later requests, binds the header once, and clears jobItems before job_list is appended.
     * jobItemCount tells the list whether this page added anything.
     */
    private void onJobListResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean success = jsonObject.optBoolean("success");
            int jobItemCount;
            if (success) {
                JSONObject json = jsonObject.optJSONObject("data");
                if (pageNo <= 1) {
                    updateFlag = jsonObject.optString("time");
                    if (accountData == null) {
                        accountData = json;
                        loadBackground(accountData);
                        bindHrInfo(json);
                    }
                    jobItems.clear();
                }

                JSONArray jobItemArray = json.optJSONArray("job_list");
                jobItemCount = jobItemArray.length();
                for (int i = 0; i < jobItemArray.length(); i++) {
                    jobItems.add(jobItemArray.optJSONObject(i));
                }
                positionAdapter.setData(jobItems);
            } else {
                jobItemCount = 0;
                // A failed later page steps back so the next load-more asks for it again.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
            jobListView.setLoadResult(success, jobItemCount > 0);
            // Content is shown whenever any job is held, even after a failed later page, because
            // jobItems keeps the earlier pages.
            if (jobItems.size() > 0) {
                showLoadingState(2);
            } else {
                // On success with no jobs, this passes the message that the setLoadingState
                // override replaces. On failure it passes the server's msg.
                setLoadingState(3, success ? "暂无信息！" : jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            // Reached on malformed JSON, or on a failed reply that has no msg field.
            setLoadingState(3, "对不起，没找到您要的信息！");
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Sends one page request. The category and page are captured at send time, and the callback
     * handles the reply only if both still match. For example, if page 2 is requested and the user
     * then switches category, pageNo becomes 1 and the page-2 reply fails the check.
     */
    private void requestHrInfo() {
        Map<String, String> options = new HashMap<>();
        options.put("account_id", companyAccountId);
        options.put("code", categoryCode);
        options.put("page_pageno", "" + pageNo);
        options.put("page_pagesize", "" + pageSize);
        options.put("updateflag", updateFlag);
        final String requestedCategory = categoryCode;
        final int requestPage = pageNo;
        NetWorkRequest.request(this, "hr_center", options, data -> {
            if (TextUtils.equals(requestedCategory, categoryCode) && requestPage == pageNo) {
                onJobListResponse(data);
            }
        });
    }

    /**
     * Loads bg_img as the app bar background. The listener does the work: on success it sets the
     * drawable, and on failure it falls back to a fixed color. Returning false lets Glide go on to
     * notify the target, whose onResourceReady is empty because the listener has already applied
     * the image.
     */
    private void loadBackground(JSONObject accountData) {
        Glide.with(this)
                .load(accountData.optString("bg_img"))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        appBar.setBackgroundColor(ContextCompat.getColor(HRInfoPageActivity.this, R.color.company_detail_bg_color));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        appBar.setBackground(resource);
                        return false;
                    }
                })
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // When Glide clears the request, the placeholder replaces the background,
                        // so the released drawable is no longer shown by the app bar.
                        appBar.setBackground(placeholder);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The id must be read before any request, and the views and adapter
        // must exist before the reply from refreshData arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrinfo_page);
        readIntent();
        initViews();
        refreshData();
    }
}
