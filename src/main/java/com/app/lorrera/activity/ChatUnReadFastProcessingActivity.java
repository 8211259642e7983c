package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatUnReadFastProcessingAdapter;
import com.app.lorrera.utils.NimChatManager;
import com.app.lorrera.utils.chat.model.UnReadFastContact;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.XRecyclerView;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:快速处理设置全部已读
 */
public class ChatUnReadFastProcessingActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ChatUnReadFastProcessingAdapter adapter = null;
    private List<JSONObject> processList = new ArrayList<>(); //返回的数据list
    private int processIndex = 0; //执行下标
    private boolean processing = false; //处理中

    private ArrayList<UnReadFastContact> contacts = new ArrayList<>(); //联系人账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_unread_fast_processing);
        initUi();
        loadIntentData();
    }

    public void initUi() {
        initTitleBar();//初始化标题栏
        setTitleBarRight(true, "全部已读");
        initStatusBar(R.color.white);
        initLoadingFailViews();//无数据,加载失败的View
        initLoadingViews();//加载中的View
        initViews();
    }

    /**
     * 组装当前页的账号字符串（每页15个）
     *
     * @return
     */
    private String buildAccountIds() {
        // Builds the account list for page pageNo, 15 per page: pageNo 2 covers indices 15 to 29.
        // Each account is followed by a comma, including the last one. Returns "" when contacts is
        // null or the page starts past the end.
        if (contacts == null) {
            return "";
        }

        int count = contacts.size();
        String accountIds = "";
        for (int i = 0; i < 15; i++) {
            // This expression assumes pageNo starts at 1. With pageNo 0 the first index would be
            // -15.
            int index = (pageNo - 1) * 15 + i;
            if (index >= count) {
                break;
            }
            accountIds += contacts.get(index).getAccount() + ",";
        }

        return accountIds;
    }

    /**
     * 在本地联系人中查找到指定的联系人
     *
     * @param accountId
     * @return
     */
    private UnReadFastContact findContactByAccount(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }

        for (UnReadFastContact contact : contacts) {
            if (TextUtils.equals(contact.getAccount(), accountId)) {
                return contact;
            }
        }

        return null;
    }

    private void loadIntentData() {
        //获取进来的联系人
        ArrayList<UnReadFastContact> chatContacts = getIntent().getParcelableArrayListExtra("chatUnReadMessageData");
        //列表标题
        String title = getIntent().getStringExtra("key_chat_process_title");
        // With no contacts the empty state is shown and no request is sent, so the title keeps its
        // default text.
        if (chatContacts == null || chatContacts.size() == 0) {
            setLoadingState(3, "暂无数据");
            return;
        } else {
            // This must be assigned before requestContacts, because buildAccountIds reads contacts
            // to choose the accounts for the page.
            this.contacts = chatContacts;
        }

        //请求数据
        showLoadingState(1);
        requestContacts();

        //处理标题
        setTitleText(title + "(" + chatContacts.size() + ")");
    }

    private void initViews() {
        //初始化各View
        refreshLayout = findViewSafely(R.id.swipeRefreshLayout);
        recyclerView = findViewSafely(R.id.recyclerView);

        //初始化recyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatUnReadFastProcessingAdapter(ChatUnReadFastProcessingActivity.this, contacts);
        recyclerView.setAdapter(adapter);

        //设置refreshLayout
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        // Pull-to-refresh resets to page 1. Scrolling to the bottom loads the next page of 15
        // accounts.
        refreshLayout.setOnRefreshListener(this::refreshFirstPage);
        recyclerView.setUpPullRefreshListener(this::loadNextPage);
    }

    /**
     * 刷新第一页
     */
    private void refreshFirstPage() {
        refreshLayout.setRefreshing(true);
        pageNo = 1;

        requestContacts();
    }

    /**
     * 请求下一页
     */
    private void loadNextPage() {
        pageNo++;

        requestContacts();
    }

    /**
     * 处理联系人信息返回
     *
     * @param rs rs
     */
    private void handleContactResponse(String rs) {
        // On page 1, the server's "time" is stored as updateFlag for later pages and the list is
        // rebuilt. Other pages are appended to the list.
        boolean success = false;
        JSONArray datas = null;
        try {
            JSONObject json = new JSONObject(rs);
            success = json.optBoolean("success");
            if (success) {
                if (pageNo <= 1) {
                    pageNo = 1;
                    updateFlag = json.optString("time");
                    processList.clear();
                }
                datas = json.optJSONArray("data");
                int count = datas.length();
                for (int i = 0; i < count; i++) {
                    //返回的数据的组装
                    JSONObject jsonData = datas.optJSONObject(i);
                    // A row whose account is not among the passed contacts is still listed, but it
                    // gets no chat_unread, chat_time or chat_message fields.
                    UnReadFastContact contact = findContactByAccount(jsonData.optString("wangyi_account"));
                    if (contact != null) {
                        //云信那边的信息代入
                        jsonData.put("chat_unread", contact.getUnreadCount());
                        jsonData.put("chat_time", contact.getTime());
                        jsonData.put("chat_message", contact.getMessage());
                    }
                    processList.add(jsonData);
                }
            }

            recyclerView.setLoadResult(success, datas != null && datas.length() > 0);
            // If a later page fails while rows are already listed, the rows stay and only a toast
            // is shown. The server message is shown only when there is nothing to list.
            if (processList.size() > 0) {
                showLoadingState(2);
                if (!success) {
                    ToastUtil.showToast("加载数据失败!");
                }
            } else {
                String msg = success ? "暂无数据" : json.optString("msg");
                setLoadingState(3, msg);
            }
        } catch (JSONException e) {
            setLoadingState(3, "对不起，没找到您要的信息！");
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            // This runs on success, on failure and on a parse error, so the adapter always gets
            // the current list and the refresh spinner always stops.
            adapter.setData(processList, pageNo);
            refreshLayout.setRefreshing(false);
            // A failed later page is requested again on the next load-more.
            if (!success && pageNo > 1) {
                pageNo--;
            }
        }
    }

    /**
     * 请求联系人信息
     */
    private void requestContacts() {
        // updateflag is sent as it currently is: empty after a retry, otherwise the time from the
        // last first-page response.
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", updateFlag);
        params.put("account_ids", buildAccountIds());

        NetWorkRequest.request(this, "get_rong_fast_info", params, this::handleContactResponse);
    }

    /**
     * 全部标记已读
     */
    private void markNextAsRead() {
        //是否在处理中
        if (!processing) {
            // onBackPressed clears processing, so the next callback to arrive here ends the chain.
            ToastUtil.showToast("设置成功");
            return;
        }

        //显示加载框
        showLoadingDialog("处理中...");

        // Marks contacts one at a time. Each callback (success, failure or exception) starts the
        // next one, so a failed account is skipped instead of stopping the run. This covers every
        // passed contact, not only the loaded pages.
        int count = contacts.size();
        if (processIndex < count) {
            String accountId = contacts.get(processIndex).getAccount();
            // The index moves forward before the async call, so each account is tried at most once
            // per run.
            processIndex++;

            //标记云信那边的为已读
            NimChatManager.getInstance().markRecentAsRead(accountId, new RequestCallback<List<IMMessage>>() {
                @Override
                public void onSuccess(List<IMMessage> param) {
                    try {
                        for (int i = 0; i < processList.size(); i++) {
                            JSONObject json = processList.get(i);
                            String account = json.optString("wangyi_account");
                            if (TextUtils.equals(account, accountId)) {
                                //改变未读信息数量
                                json.put("chat_unread", 0);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError(e.getLocalizedMessage());
                    }

                    markNextAsRead();
                }

                @Override
                public void onFailed(int code) {
                    markNextAsRead();
                }

                @Override
                public void onException(Throwable exception) {
                    markNextAsRead();
                }
            });
        } else {
            //处理完毕
            processing = false;
            dismissLoadingDialog();
            ToastUtil.showToast("设置成功");
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();

        // A retry clears updateFlag and starts again from page 1 with a fresh snapshot.
        updateFlag = "";
        pageNo = 1;
        showLoadingState(1);
        requestContacts();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        dismissLoadingDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();

        processing = true;
        markNextAsRead();
    }

    /**
     * 设置视图状态
     *
     * @param showResult 加载视图的状态
     * @param hintText   信息
     */
    @Override
    public void setLoadingState(int showResult, String hintText) {
        super.setLoadingState(showResult, hintText);
        // The list is visible only in state 2, the loaded state. Loading and empty states hide it.
        refreshLayout.setVisibility(showResult == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        dismissLoadingDialog();
        // While marking is in progress, the first back press only cancels the run. A second back
        // press closes the screen.
        if (processing) {
            processing = false;
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
