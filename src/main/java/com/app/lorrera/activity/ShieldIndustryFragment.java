/*
 * Shows a paged list of blocked industries fetched with the "blench_calling_list" request, and
 * lets the user unblock one after a confirm dialog. reloadList resets the paging fields pageNo,
 * pageSize and updateFlag to page 1, and the pull listener's loadNextPage asks for the next page.
 * handleResponse replaces or extends dataList and always hands it to the adapter. dataList is
 * shared with confirmUnblock, which removes an entry by its list position after the server
 * confirms.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ShieldIndustryAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：屏蔽行业fragment
 */
public class ShieldIndustryFragment extends BaseFragment {
    private View rootView;
    private XRecyclerView recyclerView;
    private ShieldIndustryAdapter adapter;
    /**
     * Items of every loaded page in order; an index here is the same as the adapter position
     * passed to the unblock listener.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    /**
     * Reused for every list request; requestList overwrites all three keys before each send.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Page 1 with 50 items and an empty updateFlag, so the response clears the list and stores a
     * fresh time flag.
     */
    private void reloadList() {
        showLoadingState(1);
        pageNo = 1;
        pageSize = 50;
        updateFlag = "";
        requestList();
    }

    private void initViews() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);
        recyclerView = (XRecyclerView) findViewOf(rootView, R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ShieldIndustryAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnRefuseListener((id, position, name) -> {
            confirmUnblock(id, position, name);
        });
        // A pull gesture on the list loads the next page rather than reloading from page 1.
        recyclerView.setUpPullRefreshListener(this::loadNextPage);
    }

    private void loadNextPage() {
        // Advanced before the request; handleResponse steps it back if the request fails.
        pageNo++;
        requestList();
    }

    private void handleResponse(String response) {
        try {
            JSONObject result = new JSONObject(response);
            int dataCount = 0;
            boolean success = result.optBoolean("success");
            if (success) {
                // Only the first page stores the server's "time" value, which requestList sends as
                // updateflag with later pages, and drops old items.
                if (pageNo == 1) {
                    updateFlag = result.optString("time");
                    dataList.clear();
                }
                JSONArray data = result.optJSONArray("data");
                dataCount = data.length();
                for (int i = 0; i < dataCount; i++) {
                    JSONObject item = data.optJSONObject(i);
                    dataList.add(item);
                }
            } else if (pageNo > 1) {
                // Undoes the increment from loadNextPage, e.g. a failed page 3 sets pageNo back to
                // 2, so the next pull asks for page 3 again.
                pageNo--;
            }
            // Tells the list whether the load succeeded and whether this page added any items.
            recyclerView.setLoadResult(success, dataCount > 0);
            // Items already loaded stay on screen after a failed request, with a toast; an empty
            // list shows state 3 with "暂无信息！" on success or the server's msg on failure.
            if (dataList.size() > 0) {
                showLoadingState(2);
                if (!success) {
                    ToastUtil.showToast("加载数据失败!");
                }
            } else {
                setLoadingState(3, success ? "暂无信息！" : result.optString("msg"));
            }
        } catch (JSONException exception) {
            setLoadingState(3, "对不起，没找到您要的信息！");
            LogUtils.logError(exception.getLocalizedMessage());
        } finally {
            // Runs after success, failure or a parse error, so the adapter always shows the
            // current dataList.
            adapter.setItems(dataList);
        }
    }


    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retries with the current pageNo instead of resetting to page 1.
        showLoadingState(1);
        requestList();
    }

    @Override
    public void setLoadingState(int state, @Nullable String message) {
        super.setLoadingState(state, message);
        // The list is visible only in state 2 and only when it holds at least one item; states 1
        // and 3 hide it.
        boolean showList = state == 2;
        this.recyclerView.setVisibility(showList && dataList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept; on reuse it is detached from its old parent, since a
        // view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shield_insdutry, container, false);
            initViews();
        }
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeView(rootView);
        }
        // Each view creation binds a new adapter and reloads from page 1, so pages loaded before
        // are dropped.
        initViews();
        reloadList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
    }

    private void requestList() {
        // Paging values travel as strings in the request parameters.
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", updateFlag);

        NetWorkRequest.request(getActivity(), "blench_calling_list", params, response -> {
            handleResponse(response);
        });
    }

    /**
     * 取消屏蔽
     */
    private void confirmUnblock(String id, final int position, String name) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), "解除“" + name + "”的屏蔽吗?");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                showLoadingDialog("正在解除屏蔽");
                // The item id is appended to the action string; no parameter map is sent.
                NetWorkRequest.request(getActivity(), "unset_blench_calling&id=" + id, null, new StringCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            boolean success = result.optBoolean("success");
                            if (success) {
                                ToastUtil.showToast("解除屏蔽成功");
                                // Removes the entry at the position captured when the dialog was
                                // opened, then pushes the shortened list to the adapter.
                                dataList.remove(position);
                                // Removing the last entry switches to the empty state.
                                if (dataList.size() <= 0) {
                                    setLoadingState(3, "暂无信息！");
                                }
                                adapter.setItems(dataList);
                            } else {
                                ToastUtil.showToast("解除屏蔽失败");
                            }
                        } catch (JSONException exception) {
                            ToastUtil.showToast("解除屏蔽失败");
                            exception.printStackTrace();
                        } finally {
                            // Dismissed after success, failure or a parse error alike.
                            dismissLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
