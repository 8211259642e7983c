/*
 * Shows the company account's membership resources: up to two cards, each with a level name,
 * expiry text and a three-column grid of counters. loadResources shows a loading dialog and
 * requests get_company_resource. parseCompanyResource stores whether any job is published, then
 * passes the first and second member_resources entries to bindResourceCard, which fills one card
 * and that card's own CountAdapter. The dialog is dismissed whether or not parsing succeeds.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightsAndInterestsActivity extends BaseActivity {

    private TextView vipNameView;
    private TextView vipTimeOutView;
    private CountAdapter countAdapter;
    private CardView vipCard;

    private CardView currentAccountCard;
    private TextView currentAccountVipNameView;
    private TextView currentAccountTimeOutView;
    private CountAdapter currentAccountCountAdapter;

    /**
     * One grid cell: styled count text and its caption. text is a CharSequence so that the spans
     * from AppUtils.fromHtml reach the TextView.
     */
    private static class CountItem {
        public CharSequence text;
        public String title;

        public CountItem(CharSequence text, String title) {
            this.text = text;
            this.title = title;
        }
    }

    /**
     * Binds CountItem cells into the rights item layout; each card owns its own instance.
     */
    private static class CountAdapter extends BaseQuickAdapter<CountItem, BaseViewHolder> {

        CountAdapter(@Nullable List<CountItem> data) {
            super(R.layout.enp_item_rights_and_interests, data);
        }

        /**
         * Empties the backing list in place and redraws, so a card can be refilled without
         * stacking old cells.
         */
        public void clearData() {
            getData().clear();
            notifyDataSetChanged();
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, CountItem item) {
            helper.setText(R.id.tv_count, item.text);
            helper.setText(R.id.tv_title, item.title);
        }
    }

    private void initViews() {
        currentAccountCard = (CardView) findView(R.id.cardView_currentAccount);
        currentAccountVipNameView = (TextView) findView(R.id.tv_currentAccountVipName);
        currentAccountTimeOutView = (TextView) findView(R.id.tv_currentAccountVipTimeOut);

        vipCard = (CardView) findView(R.id.card_info1);
        vipNameView = (TextView) findView(R.id.tv_vipName);
        vipTimeOutView = (TextView) findView(R.id.tv_vipTimeOut);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv_countData);
        // Three columns, so the six counters fill two rows.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);

        countAdapter = new CountAdapter(new ArrayList<CountItem>());
        recyclerView.setAdapter(countAdapter);


        RecyclerView currentAccountRecyclerView = (RecyclerView) findView(R.id.rv_currentAccountCountData);
        GridLayoutManager currentAccountManager = new GridLayoutManager(this, 3);
        currentAccountRecyclerView.setLayoutManager(currentAccountManager);

        currentAccountCountAdapter = new CountAdapter(new ArrayList<CountItem>());
        currentAccountRecyclerView.setAdapter(currentAccountCountAdapter);
    }

    private void parseCompanyResource(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success")) {
                JSONObject dataObj = jsonObject.optJSONObject("data");

                // Only the exact string "1" counts as a related company.
                boolean isRelatedCompany = "1".equals(dataObj.optString("is_related_company"));
                // For example, "3" stores true, while "0" or an empty or missing value stores
                // false.
                String hasJob = dataObj.optString("has_pub_job_num");
                if (!TextUtils.isEmpty(hasJob) && !hasJob.equals("0")) {
                    AppPrefs.setReleasePosition(true);
                } else {
                    AppPrefs.setReleasePosition(false);
                }

                JSONArray resource_array = dataObj.optJSONArray("member_resources");
                // When no company is related, the toast shows and neither card is touched, so both
                // keep their layout state.
                if (!isRelatedCompany) {
                    ToastUtils.showToast("您还没有绑定企业");
                } else {
                    // With an empty array the first card keeps its layout state, and the second
                    // card is hidden below.
                    if (resource_array.length() > 0) {
                        JSONObject resourceObj = resource_array.optJSONObject(0);
                        bindResourceCard(vipCard, countAdapter, vipNameView, vipTimeOutView, resourceObj);
                    }

                    // The second card shows only when a second entry exists.
                    if (resource_array.length() > 1) {
                        JSONObject resourceObj = resource_array.optJSONObject(1);
                        bindResourceCard(currentAccountCard, currentAccountCountAdapter, currentAccountVipNameView, currentAccountTimeOutView, resourceObj);
                    } else {
                        currentAccountCard.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // A missing data object or array throws before this point and is only logged.
            e.printStackTrace();
        } finally {
            // Always dismisses the dialog opened by loadResources, even after an exception.
            dismissLoadingDialog();
        }
    }

    private void bindResourceCard(CardView card, CountAdapter countAdapter, TextView vipNameView, TextView vipTimeOutView, JSONObject object) {
        // optJSONObject yields null for an entry that is not an object, and the card is then
        // hidden.
        if (object == null) {
            card.setVisibility(View.GONE);
            return;
        }

        // resources_show decides visibility even for a filled card; a missing flag reads as false,
        // which hides it.
        card.setVisibility(object.optBoolean("resources_show") ? View.VISIBLE : View.GONE);

        String levelName = object.optString("level_name");
        String vipTimeOutString = object.optString("vip_end_time");

        String totalJobNum = object.optString("total_job_num");
        String releaseJobNum = object.optString("release_job_num");
        String spreadOverage = object.optString("spread_overage");
        String resumeDownNum = object.optString("resume_down_num");
        String chatRecomAll = object.optString("chat_recom_all");
        String chatRecomRelease = object.optString("chat_recom_release");
        String pointChat = object.optString("point_chat");
        String releasePointChat = object.optString("release_point_chat");
        String lastSmsNum = object.optString("last_sms_num");
        String releasePointSubAccount = object.optString("release_point_sub_account");
        String pointSubAccount = object.optString("point_sub_account");

        // Each pair renders as first/second, with the first number in #426fe6 and the second in
        // #333333; for example, release_job_num 2 and total_job_num 10 display as 2/10.
        CharSequence onJobSequence = AppUtils.fromHtml("<font color=#426fe6>" + releaseJobNum + "</font>/<font color=#333333>" + totalJobNum + "</font>");

        CharSequence chatSequence = AppUtils.fromHtml("<font color=#426fe6>" + chatRecomRelease + "</font>/<font color=#333333>" + chatRecomAll + "</font>");

        CharSequence searchChatSequence = AppUtils.fromHtml("<font color=#426fe6>" + releasePointChat + "</font>/<font color=#333333>" + pointChat + "</font>");

        CharSequence subAccountSequence = AppUtils.fromHtml("<font color=#426fe6>" + releasePointSubAccount + "</font>/<font color=#333333>" + pointSubAccount + "</font>");

        vipNameView.setText(levelName);
        vipTimeOutView.setText(vipTimeOutString);

        // Cleared first, so a repeated bind replaces the six cells instead of appending to them.
        countAdapter.clearData();

        // Cells are added in this fixed order, which becomes the grid order, left to right and
        // then top to bottom.
        countAdapter.addData(new CountItem(onJobSequence, "可发布职位"));
        countAdapter.addData(new CountItem(spreadOverage, "推广金"));
        countAdapter.addData(new CountItem(resumeDownNum, "简历点"));
        countAdapter.addData(new CountItem(chatSequence, "热招免费聊"));
        countAdapter.addData(new CountItem(searchChatSequence, "搜索聊"));

        countAdapter.addData(new CountItem(lastSmsNum, "短信数"));
    }

    @Override
    public void onBackClick() {
        // Closes without calling super.onBackClick.
        finish();
    }

    /**
     * Opens the loading dialog that parseCompanyResource later closes; the request sends no
     * parameters.
     */
    public void loadResources() {
        showLoadingDialog(this, "加载中...");

        NetWorkRequestUtils.request(this, "get_company_resource", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                parseCompanyResource(response);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_rights_and_interests);
        initTitleBar("我的权益","",true,false,"#ffffff");

        // Views are bound before loading because the response fills them.
        initViews();

        loadResources();
    }


}
