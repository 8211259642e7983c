/*
 * Lists positions from a source the caller picks. The intent's apiName selects which request the
 * presenter sends, and selectMyOwnData reads rows passed in select_data_list_str instead. Results
 * come back through the ErrorView callbacks showItems and showErrorMessage, which fill the adapter
 * and set the loading layout. For four apiName values, a footer row is added that switches the
 * adapter into edit mode when tapped. initView must run before loadData, because loadData reads
 * the extras and the list view that initView sets up.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.DataPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.PositionSelectionAdapter;
import com.lorrera.recruit.view.contract.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//招聘中的职位的相关数据
public class PositionSelectionActivity extends BaseActivity implements ErrorView {

    private ListView listView;
    private DataPresenter presenter;
    private PositionSelectionAdapter adapter;
    private String apiName = "", selectType = "";
    private String selectDataJson = "";
    private TextView endRecruited;
    /**
     * Passed to the adapter as false at creation. The footer tap sets it to true once, and it is
     * never reset.
     */
    private boolean isShowXIcon = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_position_selection);
        presenter = DataFactory.getInstance().createDataPresenter();
        // Attached before initView and loadData so the presenter can deliver the result of the
        // first request.
        presenter.attach(this, this);
        initView();
        loadData();
    }

    private void addStoppedJobsFooter() {
        if (TextUtils.isEmpty(apiName)) {
            return;
        }
        // Only these four sources get the footer; any other apiName shows the list without it.
        if (TextUtils.equals(apiName, "get_apply_jobs")
                || TextUtils.equals(apiName, "get_invite_jobs")
                || TextUtils.equals(apiName, "get_automatic_jobs")
                || TextUtils.equals(apiName, "get_refuse_jobs")) {
            endRecruited = new TextView(this);
            endRecruited.setTextSize(14);
            endRecruited.setText("查看停招职位");
            endRecruited.setTextColor(ContextCompat.getColor(this, R.color.enp_base_color));
            LinearLayout linearLayout = new LinearLayout(this);
            // The footer row is full width and 75 dp high, converted to pixels, with the label
            // centered.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dip2px(75));
            linearLayout.setLayoutParams(params);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(endRecruited);
            linearLayout.setOnClickListener(view -> showStoppedPositions(view));
            listView.addFooterView(linearLayout);
        }
    }

    private void loadData() {
        // With no apiName, including a missing extra, nothing is requested and state 3 is set.
        // loadSelectedData sets the same state when parsing fails.
        if (TextUtils.isEmpty(apiName)) {
            setLoadingState(3, listView, "");
        } else {
            addStoppedJobsFooter();
            setLoadingState(1, listView, "");
            if (!TextUtils.isEmpty(apiName) && apiName.equals("get_invite_station") && !TextUtils.isEmpty(selectType)) {
                // A type is appended as a query parameter only for get_invite_station; type "2"
                // gives get_invite_station&type=2.
                presenter.requestData(apiName + "&type=" + selectType);
            } else if (!TextUtils.isEmpty(apiName) && apiName.equals("selectMyOwnData")) {
                loadSelectedData();
            } else {
                presenter.requestData(apiName);
            }

        }
    }

    private void initView() {
        Intent intent = getIntent();
        // Missing extras come back null, and the TextUtils checks in loadData treat null the same
        // as empty.
        this.apiName = intent.getStringExtra("apiName");
        this.selectType = intent.getStringExtra("type");
        this.selectDataJson = intent.getStringExtra("select_data_list_str");
        listView = (ListView) findViewById(R.id.mListView);
        initLoadingLayout();
        initTitleBar("招聘的职位", "", true, true, "#ffffff");
        adapter = new PositionSelectionAdapter(this, this.apiName, isShowXIcon);
        listView.setAdapter(adapter);
    }

    private void showStoppedPositions(View view) {
        // Runs once: later taps find isShowXIcon true and do nothing. The label is hidden, but its
        // row stays in the list.
        if (!isShowXIcon) {
            isShowXIcon = true;
            adapter.setEditable(true);
            endRecruited.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackClick() {
        // finish is called before the base handler runs.
        finish();
        super.onBackClick();
    }

    /**
     * Retry uses the same request path as the first load, without adding the footer again.
     */
    @Override
    public void onLoadRetryClick() {
        setLoadingState(1, listView, "");
        if (TextUtils.equals(apiName, "get_invite_station") && !TextUtils.isEmpty(selectType)) {
            presenter.requestData(apiName + "&type=" + selectType);
        } else if (TextUtils.equals(apiName, "selectMyOwnData")) {
            loadSelectedData();
        } else {
            presenter.requestData(apiName);
        }
        super.onLoadRetryClick();
    }

    @Override
    public void showItems(List<JSONObject> itemList) {
        adapter.setItems(itemList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorMessage(int flag, String message) {
        setLoadingState(flag, listView, message);
    }

    private void loadSelectedData() {
        try {
            // selectDataJson must hold a JSON array. A malformed string falls into the catch and
            // sets state 3 with a parse-failure message.
            JSONArray array = new JSONArray(selectDataJson);
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optJSONObject(i));
            }
            showItems(list);
            // Local rows skip the network, so state 2 is set right after the rows are shown.
            showErrorMessage(2, "");
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorMessage(3, "数据解析失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        presenter = null;
        super.onDestroy();
    }

}
