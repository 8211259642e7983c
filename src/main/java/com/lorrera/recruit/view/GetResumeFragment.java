/*
 * Shows a paged list of downloaded resumes that can be filtered by position, by downloader and by
 * a date range picked in a drop-down panel. Each filter change stores its value in
 * presenter.getParams(), resets pageIndex to 1 and keyword to "", sets loading state 1, then calls
 * presenter.loadDownloadList(). The fragment exposes pageIndex and keyword through getPageNo and
 * getKeyword, and receives results through showItems, updateItemStatus, showResumeCount and
 * showMessage. While the date panel is open, the static MainActivity.exitDisabled flag is true;
 * the back key, onPause and every panel-closing action hide the panel and clear the flag.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.DownloadResumePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.PickerDialogUtils;
import com.lorrera.recruit.view.adapater.WaitReplyAdapter;
import com.lorrera.recruit.view.contract.PagedActionView;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.XListView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class GetResumeFragment extends BaseFragment implements PagedActionView, MainActivity.BackKeyListener {

    private View rootView;
    private XListView listView;

    private TextView resumeCountView;   // 简历数量
    private TextView allPositionView;
    private TextView allDateView;
    private TextView allDownHRView;
    private TextView startDateView;
    private TextView endDateView;

    private LinearLayout dateConditionLayout; // 时间区间下拉选 linearLayout

    private String currentDate; // 今日
    private int startYear;      // 起始年份
    private int endYear;        // 结束年份

    private PickerDialogUtils datePicker;

    /**
     * Starts at 1. Pull-to-refresh and every filter change set it back to 1, and load-more raises
     * it by one before requesting.
     */
    private int pageIndex = 1;      //页码
    /**
     * Cleared before every reload in this class and changed only through setKeyword.
     */
    private String keyword = "";    // 搜索关键字
    /**
     * Stays empty until showMessage receives non-empty content, and nothing in this class empties
     * it again.
     */
    private String downHrName = "";         // 下载人员名称

    private WaitReplyAdapter adapter;
    private DownloadResumePresenter presenter;

    private void initViews() {
        resumeCountView = (TextView) findView(rootView, R.id.tv_get_resume_number);
        allPositionView = (TextView) findView(rootView, R.id.tv_allPosition);
        allDateView = (TextView) findView(rootView, R.id.tv_allDate);
        allDownHRView = (TextView) findView(rootView, R.id.tv_allDownHR);
        startDateView = (TextView) findView(rootView, R.id.tv_startDate);
        endDateView = (TextView) findView(rootView, R.id.tv_endDate);

        // Only the date panel is kept in a field because its visibility is toggled later; the
        // other clickable views just route taps to onClick.
        dateConditionLayout = (LinearLayout) findClickableView(rootView, R.id.ll_dateCondition, true);
        findClickableView(rootView, R.id.ll_allPosition, true);
        findClickableView(rootView, R.id.ll_allDate, true);
        findClickableView(rootView, R.id.ll_allDownHR, true);
        findClickableView(rootView, R.id.ll_startDate, true);
        findClickableView(rootView, R.id.ll_endDate, true);
        findClickableView(rootView, R.id.btn_allDate, true);
        findClickableView(rootView, R.id.btn_submit, true);

        initLoadingLayout(rootView);
        initListView();

        // onBackKey only runs when the host is MainActivity, because only then is this fragment
        // registered as the listener.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackKeyListener(this);
        }

        // Alpha 150 out of 255 makes the panel background partly transparent over the list.
        dateConditionLayout.getBackground().setAlpha(150);
        // Hiding through setConditionVisible also resets MainActivity.exitDisabled to false.
        setConditionVisible(false);
    }

    /**
     * 加载失败点击刷新按钮
     */
    @Override
    public void onLoadRetryClick() {
        // Uses the same loading state 1 that is set before every other reload in this class.
        showErrorMessage(1, "");
        presenter.loadDownloadList(); // 重新请求
        super.onLoadRetryClick();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.mListView);
        // The adapter is given the presenter, so the presenter must already exist; both branches
        // of onCreateView create it before this runs.
        adapter = new WaitReplyAdapter(getActivity(), presenter, this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh returns to page 1 and drops the keyword, but the filters already
                // stored in the presenter params are kept.
                pageIndex = 1;
                keyword = "";
                presenter.loadDownloadList();
                listView.refreshAsync();
            }
        });

        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the request, so showItems later passes the new
                // page number to the adapter.
                pageIndex += 1;
                presenter.loadDownloadList();
                listView.resetFooter();
            }
        });
    }

    private void showDatePicker(boolean isStartDate) {
        String queryTime = isStartDate ? startDateView.getText().toString() : endDateView.getText().toString();
        // An empty field opens the picker on today's date; the selectable years run from startYear
        // to endYear as set in loadInitialData.
        queryTime = TextUtils.isEmpty(queryTime) ? currentDate : queryTime;
        datePicker.showDatePicker(getActivity(), isStartDate ? startDateView : endDateView, isStartDate ? "开始时间" : "结束时间", startYear, endYear, queryTime);
    }

    /**
     * 显示或隐藏时间区间选择栏
     */
    private void setConditionVisible(boolean isVisible) {
        dateConditionLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The static flag stays true exactly as long as the panel is shown, so every place that
        // hides the panel must go through this method.
        MainActivity.exitDisabled = isVisible;
    }

    @Override
    public void showLoading(String tips) {
        showLoadingDialog(getActivity(), tips);
    }

    @Override
    public void showItems(List<JSONObject> items) {
        // The page number passed is the one current when the response arrives, not the one when
        // the request was sent.
        adapter.updateData(items, pageIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int countOnPage, boolean result) {
        // On the first page with a false result, the fixed count 14 is passed whatever countOnPage
        // holds. Every other case passes countOnPage against the page size of 15.
        if (pageIndex ==1 && !result) {
            listView.checkEndReached(pageIndex, 15, 14);
        } else {
            listView.checkEndReached(pageIndex, 15, countOnPage);
        }
    }

    // 显示当前下载人员信息
    @Override
    public void showMessage(String content) {
        // Only the first non-empty content is shown. Later messages are ignored because downHrName
        // is then non-empty.
        if (TextUtils.isEmpty(downHrName) && !TextUtils.isEmpty(content)) {
            downHrName = content;
            allDownHRView.setText(downHrName);
        }
    }

    // 显示加载状态
    @Override
    public void showErrorMessage(int loadingState, String content) {
        setLoadingState(loadingState, listView, content);
    }

    // 显示简历总数
    @Override
    public void showResumeCount(int resumeCount) {

        // This shows the total resume count. For 12 it renders 简历共12份 with 12 in
        // red, and zero or a negative count hides the line.
        if (resumeCount>0) {
            resumeCountView.setVisibility(View.VISIBLE);
            resumeCountView.setText(Html.fromHtml(String.format("简历共<font color=#FC110E>%s</font>份", resumeCount)));
        } else {
            resumeCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackKey() {
        setConditionVisible(false);
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getPageNo() {
        return pageIndex;
    }

    @Override
    public void setKeyword(String target) {
        keyword = target;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for request 354 only redraws the existing rows and does not request
        // again; this class never starts request 354 itself.
        if (requestCode == 354 && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        } else if (Activity.RESULT_OK == resultCode && null != data) {

            // Requests 257 and 258 are the position and downloader pickers started in onClick.
            // Each one stores its id in the presenter params and shows its name.
            if (requestCode == 257) {
                presenter.getParams().put("tag_id", data.getStringExtra("tag_id"));   // 岗位筛选
                allPositionView.setText(data.getStringExtra("tag_name"));
            }

            if (requestCode == 258) {
                presenter.getParams().put("account_id", data.getStringExtra("account_id"));      // 下载人员筛选
                allDownHRView.setText(data.getStringExtra("account_name"));
            }
            // Any successful result that carries data reloads from page 1, even when the request
            // code matches neither picker.
            pageIndex = 1;
            keyword = "";
            showErrorMessage(1, "");
            presenter.loadDownloadList(); // 重新请求
        }
    }

    // 数据初始化
    private void loadInitialData() {
        // The picker and the date bounds must be ready before any date field is tapped, so they
        // are set before the first request.
        datePicker = DataFactory.getInstance().createPickerDialogUtils(getActivity());
        currentDate = AppUtils.getCurrentDate();
        // 根据当前月份决定起始年份
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;

        // Only October to December (month 10 to 12) push the start year back. In November, 11 + 3
        // = 14 > 12, so startYear = year - 1. In July, 7 + 3 = 10, so startYear = year.
        if (month + 3 > 12) {
            startYear = year - 1;
        } else {
            startYear = year;
        }

        // The end year is always the current year, so the picker spans one year or, from October
        // on, two years.
        endYear = year;

        showErrorMessage(1, "");
        // onCreateView calls this method every time, so each recreation of the view also issues a
        // fresh request.
        presenter.loadDownloadList(); // 数据请求
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        super.onClick(view);

        int vId = view.getId();
        if (vId == R.id.ll_allPosition) { // 岗位搜索
            Intent intent = new Intent(getActivity(), GetResumeConditionActivity.class);
            intent.putExtra("getResumeCondition", "1");
            startActivityForResult(intent, 257);

        } else if (vId == R.id.ll_allDate) { // 点击时间区间下拉选项
            // The same row both opens and closes the panel, depending on its current visibility.
            boolean nextVisible = dateConditionLayout.getVisibility() != View.VISIBLE;
            setConditionVisible(nextVisible);
        } else if (vId == R.id.ll_allDownHR) { // 下载人员
            Intent intent = new Intent(getActivity(), GetResumeConditionActivity.class);
            intent.putExtra("getResumeCondition", "2");
            startActivityForResult(intent, 258);

        } else if (vId == R.id.ll_startDate) { // 开始时间点击
            showDatePicker(true);
        } else if (vId == R.id.ll_endDate) { // 结束时间点击
            showDatePicker(false);
        } else if (vId == R.id.btn_submit) { // 完成

            String start = startDateView.getText().toString();
            String end = endDateView.getText().toString();
            // Both dates are required. If either field is empty, a dialog is shown and nothing is
            // stored or requested.
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                CommonDialog dialog = new CommonDialog(getActivity(), "请选择开始时间或结束时间", 1);
                dialog.setButtonTexts("确定", "");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }

            // 表示检索条件完成
            setConditionVisible(false);
            // For start 2020-01-01 and end 2020-02-01, the label becomes "2020-01-01-2020-02-01".
            allDateView.setText(start + "-" + end);

            // 接口调用
            showErrorMessage(1, "");
            // These params stay in the presenter's map for later pages and refreshes until a date
            // action changes them.
            presenter.getParams().put("start_time", start);
            presenter.getParams().put("end_time", end);

            pageIndex = 1;
            keyword = "";
            presenter.loadDownloadList(); // 重新请求
        } else if (vId == R.id.btn_allDate) { //全部时间

            // Clearing the range empties both fields and sends empty start_time and end_time
            // values, so the label returns to 全部时间.
            setConditionVisible(false);
            startDateView.setText("");
            endDateView.setText("");
            allDateView.setText("全部时间");

            // 接口调用
            showErrorMessage(1, "");
            presenter.getParams().put("start_time", "");
            presenter.getParams().put("end_time", "");
            pageIndex = 1;
            keyword = "";
            presenter.loadDownloadList(); // 重新请求
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView is kept across view recreation. Only the first pass inflates the layout,
        // creates the presenter and wires all views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_get_resume, null);

            presenter = DataFactory.getInstance().createDownloadResumePresenter();
            presenter.init(getActivity(), this);

            initViews();
        } else if (presenter == null) {
            presenter = DataFactory.getInstance().createDownloadResumePresenter();
            presenter.init(getActivity(), this);
            initListView();
        }
        // Android does not allow adding a view that already has a parent, so the cached root is
        // detached from its previous container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        loadInitialData();

        return rootView;
    }

    @Override
    public void onDetach() {
        // Clearing the presenter here is what sends the next onCreateView into the branch that
        // recreates it.
        presenter = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the date panel, so exitDisabled is never left true while the screen is
        // hidden.
        setConditionVisible(false);
    }
}
