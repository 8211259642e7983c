package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.component.weight.TabIndicator;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.utils.ImManager;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.adapater.FastProcessAdapter;
import com.lorrera.recruit.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键自动聊天页面
 */
public class FastProcessingAutoChatActivity extends BaseActivity {

    // 待处理联系人数据
    private List<FastProcessContact> pendingContacts = new ArrayList<>();
    private Map<String, FastProcessContact> contactMap = new HashMap<>();
    private Map<String, String> handledAccounts = new HashMap<>(); // 已处理过人员账号
    private List<String> doneAccountIds = new ArrayList<>();
    private int contactCursor = 0;

    // 布局
    private RelativeLayout releasePositionLayout; // 头部布局
    private TabIndicator jobTabIndicator; // 职位切换控件
    private TextView waitCountView; // 待处理人数
    private SListView contactListView; // listView
    private FastProcessAdapter contactAdapter; // 适配器

    private int jobSelectRequestCode = 256; // 职位选择跳转Code
    private List<JSONObject> chatItems = new ArrayList<>(); // 联系人列表
    private HashMap<String, String> requestParams = new HashMap<>(); // 请求参数
    private int pageIndex = 1; // 当前页码
    private String updateTime = ""; // 更新时间
    private String jobFilter = ""; // 职位筛选条件
    private int selectedJobIndex = 0; // 选中的职位
    private JSONArray jobList = null; // tab职位list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_fast_processing_auto_chat);
        readSelectedJobIndex();
        initViews();
        loadPendingContacts();
    }

    /**
     * 获取选中的职位tab下标
     */
    private void readSelectedJobIndex() {
        Intent intent = getIntent();
        if (intent != null) {
            selectedJobIndex = intent.getIntExtra("key_select_job_position", 0);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initLoadingLayout();
        findClickableView(R.id.iv_back, true);
        findClickableView(R.id.iv_spreadAdvertisingJobTop, true);// 职位选择
        releasePositionLayout = (RelativeLayout) findView(R.id.rl_releasePositionTop); // 头部布局
        jobTabIndicator = (TabIndicator) findView(R.id.ti_advertisingJobTop); // 职位切换控件
        waitCountView = (TextView) findView(R.id.tv_number); // 待处理人数
        contactListView = (SListView) findView(R.id.listView);
        contactAdapter = new FastProcessAdapter(this);
        contactListView.setAdapter(contactAdapter);
        contactListView.setLoadMoreWithinOneScreen(true);

        contactListView.setUpPullLoadMoreListener(() -> loadNextPage());
        releasePositionLayout.setVisibility(View.VISIBLE);
        jobTabIndicator.setOnTabSelectedListener(index -> onJobTabSelected(index));
    }

    /**
     * 读取待处理联系人并加载职位列表
     */
    private void loadPendingContacts() {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<FastProcessContact> contacts = intent.getParcelableArrayListExtra("wait_process_contact_ids");
            if (contacts != null) {
                this.pendingContacts = contacts;
                contactMap.clear();
                for (FastProcessContact contact : pendingContacts) {
                    contactMap.put(contact.getAccountId(), contact);
                }
                contactAdapter.setPendingData(contactMap, doneAccountIds);
                waitCountView.setText((pendingContacts.size() - handledAccounts.size()) + "人待处理");
            } else {
                finish();
                return;
            }
        }
        setLoadingState(1, null, "");
        loadJobList();
    }

    /**
     * 加载联系人列表
     */
    private void loadChatList() {
        // 获取post参数
        String ids = buildAccountIdsParam();
        // 请求数据
        requestParams.put("page_pageno", String.valueOf(pageIndex));
        requestParams.put("page_pagesize", "3");
        requestParams.put("updateflag", updateTime);
        requestParams.put("person_account_ids", ids);
        NetWorkRequestUtils.request(this, "chat_fast_hello", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.optBoolean("success");
                    if (success) {
                        // 加载的是第一页,去掉原数据
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            updateTime = json.optString("time");
                            chatItems.clear();
                        }
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject chat = jsonArray.optJSONObject(i);
                                String accountId = chat.optString("person_account");
                                // 记录已处理过的账号，避免重复处理
                                if (!handledAccounts.containsKey(accountId)) {
                                    handledAccounts.put(accountId, "1");
                                    loadRecentMessage(accountId);
                                }
                                chatItems.add(chat);
                            }
                        }
                    }
                    boolean hasMore = contactCursor < pendingContacts.size();
                    contactListView.onLoadComplete(success, hasMore);
                    if (chatItems.size() > 0) {
                        setLoadingState(2, null, "");
                        if (!success) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        setLoadingState(3, null, success ? "暂无信息" : json.optString("msg"));
                    }
                } catch (Exception e) {
                    setLoadingState(3, null, "对不起,没找到你要的信息");
                    e.getLocalizedMessage();
                } finally {
                    contactAdapter.setChatItems(chatItems);
                    waitCountView.setText((pendingContacts.size() - handledAccounts.size()) + "人待处理");
                }
            }
        });
    }

    /**
     * 构建post请求的accountIds参数
     */
    private String buildAccountIdsParam(){
        if(pageIndex == 1){
            contactCursor = 0;
        }
        List<String> ids = new ArrayList<>();
        for (int v = contactCursor; v < pendingContacts.size(); v++) {
            contactCursor++;
            FastProcessContact contact = pendingContacts.get(v);
            String accountId = contact.getAccountId();
            String jobFlag = contact.getJobFlag();
            if (TextUtils.isEmpty(jobFilter)) {
                ids.add(accountId);
            } else if (TextUtils.equals(jobFilter, jobFlag)) {
                ids.add(accountId);
            }
            if (ids.size() == 3) {
                break;
            }
        }
        return TextUtils.join(",", ids);
    }

    //----------------------------------------接口调用---------------------------------------------
    /**
     * 接口调用
     * 加载下一页
     */
    private void loadNextPage() {
        pageIndex++;
        loadChatList();
    }


    //------------------------------------------职位tab--------------------------------------------
    /**
     * 加载职位Tab
     */
    private void loadJobList() {
        if(jobList != null && jobList.length() > 0){
            return;
        }
        NetWorkRequestUtils.request(this, "chat_job_list", null,
                response -> parseJobTabs(response));
    }

    /**职位切换tab*/
    private void parseJobTabs(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                JSONArray jsonArray = json.optJSONArray("data");
                jobList = createAllJobTab();
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList<String> tabTitles = new ArrayList<>(jsonArray.length());
                    tabTitles.add("全部");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject job = jsonArray.optJSONObject(i);
                        jobList.put(job);
                        String title = job.optString("station");
                        if (title.length() > 8) {
                            title = title.substring(0, 8) + "..";
                        }
                        tabTitles.add(title);
                    }
                    if (!tabTitles.equals(jobTabIndicator.getTabTitles())) {
                        jobTabIndicator.setTabTitles(tabTitles);
                        jobTabIndicator.setSelectedTab(selectedJobIndex);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建全部职位tab
     */
    private JSONArray createAllJobTab() {
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("station", "全部");
            object.put("job_id", "");
            array.put(object);
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 职位tab切换
     */
    private void onJobTabSelected(int index) {
        if (index < 0 || jobList == null || jobList.length() == 0 || index >= jobList.length()) {
            return;
        }
        JSONObject job = jobList.optJSONObject(index);
        if (job != null) {
            jobFilter = job.optString("job_id");
            selectedJobIndex = index;
            jobTabIndicator.setSelectedTab(index);
            setLoadingState(1, null, "");
            pageIndex = 1;
            updateTime = "";
            loadChatList();
        }
        waitCountView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);

    }

    //----------------------------------------接口调用结束-------------------------------------------

    /**
     * 查询联系人的消息，存在时发送回执并清除未读
     */
    private void loadRecentMessage(String accountId) {
        FastProcessContact contact = contactMap.get(accountId);
        if (contact != null) {
            ImManager.getInstance().queryMessageByUuid(contact.getImUuid(), message -> {
                if (message != null) {
                    ImManager.getInstance().sendReceipt(accountId, message);
                    ImManager.getInstance().clearUnread(accountId);
                }
            });
        }
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int state, View targetView, String msg) {
        super.setLoadingState(state, contactListView, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == jobSelectRequestCode && resultCode == RESULT_OK && data != null){
            jobFilter = data.getStringExtra("jobFlag");
            onJobTabSelected(data.getIntExtra("position", 0));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_spreadAdvertisingJobTop) { // 职位选择
            if(jobList != null && jobList.length() > 0) {
                Intent positionIntent = new Intent(this, PositionSelectionActivity.class);
                positionIntent.putExtra("apiName", "selectMyOwnData");
                positionIntent.putExtra("select_data_list_str", jobList.toString());
                startActivityForResult(positionIntent, jobSelectRequestCode);
            }
        }
    }
}
