/*
 * Shows a list of interview invitations, split into a not-expired tab and an expired tab and
 * narrowed by position, status and time filters. Every filter change resets pageIndex and lastId,
 * stores the choice in filterParams and asks the presenter to load again. The page number and the
 * lastId value are exposed through getPageNo and getKeyword, and results come back through
 * showItems and updateItemStatus. The presenter must exist before the views are built, because the
 * adapter is given it, and the first load runs only once the views are in place.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InviteResumePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.PickerDialogUtils;
import com.lorrera.recruit.view.adapater.InterviewManagerAdapter;
import com.lorrera.recruit.view.contract.TipView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InterviewManagerActivity extends BaseActivity implements TipView {
    /**
     * 视图
     **/
    private XListView listView;
    private TextView stateText;      //状态
    private TextView positionText;   //职位
    private TextView timeText;   //时间
    private TextView noExpiredText;  //未过期
    private TextView expiredText;    //已过期
    /**
     * 适配器
     **/

    private InterviewManagerAdapter adapter;

    /**
     * 数据
     **/
    private int pageIndex = 1;

    /**
     * Paging value handed out by getKeyword and replaced by setKeyword; it is cleared to ""
     * together with every reset of pageIndex to 1.
     */
    private String lastId = "";

    private InviteResumePresenter presenter = null;
    /**
     * Query sent with every load. It holds "type" ("1" for the not-expired tab, "2" for the
     * expired tab), "time", and, once chosen, "station" and "result". switchTab clears it, so the
     * position and status choices do not carry over to the other tab.
     */
    private HashMap<String, String> filterParams = new HashMap<>();

    private void loadInitialData() {
        // Opens on the not-expired tab, which also fires the first load.
        switchTab(false);
    }

    private void initList() {
        listView = (XListView) findView(R.id.mListView);
        // The adapter is given the presenter, so onCreate must create the presenter before
        // initViews runs.
        adapter = new InterviewManagerAdapter(this, presenter, this);
        listView.setAdapter(adapter);

        // Pull-to-refresh reloads page 1 with the current filters. The cursor is cleared first, so
        // the query starts from the top instead of continuing after the last row.
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                lastId = "";
                presenter.loadInvites(filterParams);
                listView.refreshAsync();
            }
        });


        // Load-more keeps the filters and lastId and only advances the page number before asking
        // for more rows.
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                pageIndex++;

                presenter.loadInvites(filterParams);
                listView.resetFooter();
            }
        });
    }

    private void initViews() {
        positionText = (TextView) findView(R.id.tv_interview_position);
        stateText = (TextView) findView(R.id.tv_interview_state);
        timeText = (TextView) findView(R.id.tv_interview_time);
        noExpiredText = (TextView) findView(R.id.tv_interview_no_expired);
        expiredText = (TextView) findView(R.id.tv_interview_expired);

        initLoadingLayout();

        findViewById(R.id.rl_interview_position).setOnClickListener(this);
        findViewById(R.id.rl_interview_state).setOnClickListener(this);
        findViewById(R.id.rl_interview_time).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
        expiredText.setOnClickListener(this);
        noExpiredText.setOnClickListener(this);
        initList();
    }

    /**
     * Selects a tab and restarts the query. For example, switchTab(true) colours and underlines
     * the expired label, enables only the not-expired label, sends type "2" with time "0" and
     * shows "不限". The selected label is disabled because a disabled view does not fire onClick, so
     * tapping the active tab again does not reload it.
     */
    private void switchTab(boolean isExpiredTab) {
        int grayColor = getResources().getColor(R.color.enp_color_base_font);
        int colorPrimary = getResources().getColor(R.color.enp_base_color);

        noExpiredText.setTextColor(isExpiredTab ? grayColor : colorPrimary);
        expiredText.setTextColor(isExpiredTab ? colorPrimary : grayColor);

        noExpiredText.setEnabled(isExpiredTab);
        expiredText.setEnabled(!isExpiredTab);


        noExpiredText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                isExpiredTab ? null : getResources().getDrawable(R.mipmap.enp_activity_piece_icon));
        expiredText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                isExpiredTab ? getResources().getDrawable(R.mipmap.enp_activity_piece_icon) : null);

        // 根据选中Tab更新筛选参数
        filterParams.clear();
        // Rebuilds the query from scratch, so any station or result from the other tab is dropped.
        filterParams.put("type", isExpiredTab ? "2" : "1");

        // 初始化状态
        pageIndex = 1;
        lastId = "";

        // The position label falls back to "全部职位" when the presenter has no job name.
        String station = TextUtils.isEmpty(presenter.getJobName()) ? "全部职位" : presenter.getJobName();
        positionText.setText(station);
        stateText.setText("状态");

        // Default time filter per tab: "0" with "不限" on the expired tab, "1" with "今天" on the
        // other. The tag holds the value the time picker later reads back.
        String defaultTime = isExpiredTab ? "0" : "1";
        timeText.setTag(defaultTime);
        timeText.setText(isExpiredTab ? "不限" : "今天");
        filterParams.put("time", defaultTime);

        // Loading state 1 is shown on the list before each request.
        showErrorMessage(1, "");
        presenter.loadInvites(filterParams);
    }

    @Override
    public void onLoadRetryClick() {
        // Retrying repeats the last query with the filters unchanged.
        showErrorMessage(1, "");
        presenter.loadInvites(filterParams);
        super.onLoadRetryClick();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void showLoading(String title) {
        showLoadingDialog(this, title);
    }

    @Override
    public void showItems(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int dataCount, boolean isDataEmpty) {
        // While the position label still has no tag, the first page puts "1" in the tag and
        // refreshes the label from the presenter. After that, later loads leave the label alone.
        if (pageIndex == 1 && TextUtils.isEmpty(AppUtils.getTagString(positionText))) {
            positionText.setTag("1");
            positionText.setText(TextUtils.isEmpty(presenter.getJobName()) ? "全部职位" : presenter.getJobName());
        }

        // A first page that has data passes a fixed 14, not dataCount, as the count. Any other
        // page, or an empty first page, passes the real dataCount.
        if (pageIndex == 1 && !isDataEmpty) {
            listView.checkEndReached(pageIndex, 15, 14);
        } else {
            listView.checkEndReached(pageIndex, 15, dataCount);
        }
    }

    @Override
    public void showErrorMessage(int errorCode, String message) {
        setLoadingState(errorCode, listView, message);
    }

    @Override
    public void showTip(String errorMessage) {
        showConfirmDialog(errorMessage);
    }

    @Override
    public String getKeyword() {
        return lastId;
    }

    @Override
    public int getPageNo() {
        return pageIndex;
    }

    @Override
    public void setKeyword(String keyword) {
        this.lastId = keyword;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the position picker started from onClick with code 257. A non-empty
        // positionName becomes the "station" filter and reloads from page 1. An empty name or
        // missing data changes nothing, and this branch returns without calling super.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            // 根据筛选的职位刷新数据
            if (data != null) {
                String position = data.getStringExtra("positionName");
                if (!TextUtils.isEmpty(position)) {
                    showErrorMessage(1, "");

                    // 初始化状态
                    pageIndex = 1;
                    lastId = "";
                    filterParams.put("station", position);

                    positionText.setText(position);
                    presenter.loadInvites(filterParams);
                }
            }
            return;
        } else if (requestCode == 340 && resultCode == RESULT_OK) {
            // 处理面试处理的返回结果
            HashMap<String, String> item = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            presenter.updateStatus(item);

            String posStr = item.get("position");
            int position = TextUtils.isEmpty(posStr) ? 0 : Integer.valueOf(posStr);


            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            this.finish();
        } else if (v.getId() == R.id.rl_interview_position) {
            // 页面跳转
            Intent intent = new Intent(this, PositionSelectionActivity.class);
            // Tells the picker which list to load and which tab (type) it is for.
            intent.putExtra("apiName", "get_invite_station");
            intent.putExtra("type", filterParams.get("type"));
            startActivityForResult(intent, 257);
        } else if (v.getId() == R.id.rl_interview_state) {
            presenter.showStatusPicker(stateText, new PickerDialogUtils.OnConfirmListener() {
                @Override
                public void onSelected() {
                    // The status picker leaves its choice in the view tag. A null tag becomes "",
                    // which is still stored as the "result" filter.
                    String state = stateText.getTag() == null ? "" : stateText.getTag().toString();
                    showErrorMessage(1, "");
                    // 初始化状态
                    pageIndex = 1;
                    lastId = "";
                    filterParams.put("result", state);
                    presenter.loadInvites(filterParams);
                }
            });
        } else if (v.getId() == R.id.rl_interview_time) {
            presenter.showInterviewTimePicker(timeText, new PickerDialogUtils.OnConfirmListener() {
                @Override
                public void onSelected() {
                    // Same pattern for time. The current tab's type is passed to the picker as
                    // well.
                    String time = timeText.getTag() == null ? "" : timeText.getTag().toString();
                    showErrorMessage(1, "");
                    // 初始化状态
                    pageIndex = 1;
                    lastId = "";
                    filterParams.put("time", time);
                    presenter.loadInvites(filterParams);
                }
            }, AppUtils.getValue(filterParams, "type"));
        } else if (v.getId() == R.id.tv_interview_expired) {
            switchTab(true);
        } else if (v.getId() == R.id.tv_interview_no_expired) {
            switchTab(false);
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 页面设置
        setContentView(R.layout.enp_activtiy_interview_managment);
        // The presenter is created and initialised before initViews, which hands it to the
        // adapter, and before loadInitialData, which calls it.
        presenter = DataFactory.getInstance().createInviteResumePresenter();
        presenter.init(this, this);

        initViews();
        loadInitialData();
    }
}
