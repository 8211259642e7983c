/*
 * Searches the user's recent chat contacts by keyword and shows the server's tag groups when there
 * is no search text. Text typed into the input sets the keyword on a KeywordFilter rule inside a
 * ChatContactFilter. The filter hands the matching contacts back through onContactsFiltered, which
 * loads them into the result adapter. updateVisibility then chooses between the results, the tag
 * list and the no-tag layout. The caller must set the static contactManager before this screen
 * opens, and onDestroy clears it again.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatSearchAdapter;
import com.app.lorrera.activity.adapter.ChatSearchLabelAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.lorrera.recruit.utils.EditDrawableHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.chatfilter.ChatContactFilter;
import com.app.lorrera.utils.chatfilter.RecentContactLoader;
import com.app.lorrera.utils.filter.KeywordFilter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSearchActivity extends BaseActivity implements ChatContactFilter.FilterListener, TextWatcher {

    private static final String TAG = ChatSearchActivity.class.getSimpleName();
    /**
     * Must be set by the caller before this screen starts. It is set back to null in onDestroy, so
     * each launch has to set it again.
     */
    public static RecentContactLoader contactManager;
    private RelativeLayout labelContainer, noLabelLayout;
    private RecyclerView searchList, labelList;
    private EditText searchInput;
    private ChatSearchLabelAdapter labelAdapter;
    private ChatSearchAdapter searchAdapter;
    private ChatContactFilter contactSearcher;
    private KeywordFilter searchCallback;
    private List<JSONObject> labels = new ArrayList<>();

    private void initSearch() {
        if (contactManager == null) {
            Log.e(TAG, "请先设置sChatContactManager");
            finish();
        }
        contactSearcher = new ChatContactFilter(contactManager);
        searchCallback = new KeywordFilter();
        // The keyword rule is kept in searchCallback, so afterTextChanged can change the keyword
        // of the filter already in use.
        contactSearcher.addRule(searchCallback);
        contactSearcher.setListener(this);

        labelAdapter = new ChatSearchLabelAdapter(this);
        labelList.setLayoutManager(new LinearLayoutManager(this));
        labelList.setAdapter(labelAdapter);

        searchAdapter = new ChatSearchAdapter(this, contactManager);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(searchAdapter);
        searchInput.addTextChangedListener(this);
        searchAdapter.setOnItemClickListener((adapter, view1, position) -> onResultClick(adapter, view1, position));

        // Runs after the tag adapter exists, because the reply handler passes the tags to it.
        loadLabels();
    }

    private void initViews() {
        searchInput = findViewSafely(R.id.et_chatTitleSearch);
        labelContainer = findViewSafely(R.id.rl_label);
        noLabelLayout = findViewSafely(R.id.rl_noLabelLayout);
        searchList = findViewSafely(R.id.rv_searchList);
        labelList = findViewSafely(R.id.rv_hasLabel);
        findClickableView(R.id.tv_chatSearchCancel, true);
        findClickableView(R.id.tv_aboutLabel, true);
        EditDrawableHelper.bindDrawableClick(searchInput, 2, (view, drawable, direction) -> onClearClick(view, drawable, direction));
        // Runs before initSearch has created searchAdapter. It reads that adapter only when the
        // input has text, so this early call needs the input to be empty.
        updateVisibility();
    }

    private void onResultClick(BaseQuickAdapter adapter, View v, int position) {
        RecentContact contact = searchAdapter.getData().get(position);
        HashMap<String, String> parameter = new HashMap<>();
        // ChatActivity finds the chat partner through the im_targetUserId entry of its param_map
        // extra.
        parameter.put("im_targetUserId", contact.getContactId());
        ChatSearchActivity.contactManager.getMessageState(contact.getContactId());
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("param_map", parameter);
        startActivity(intent);
        // Closes the search, so going back from the chat skips this screen.
        finish();
    }

    private void onClearClick(View view, Drawable drawable, int i) {
        searchInput.setText("");
        // Called directly, because the results shown may still be from the old keyword.
        updateVisibility();
    }

    private void loadLabels() {
        NetWorkRequest.request(this, "get_rong_tag_group", null, new StringCallback() {
            @Override
            public void onResult(String responseString) {
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    boolean success = responseJson.optBoolean("success");
                    if (success) {
                        JSONArray dataArray = responseJson.optJSONArray("data");
                        // Only a successful reply with at least one tag replaces the list. A
                        // failed or empty reply leaves the earlier tags and view state as they
                        // were.
                        if (dataArray != null && dataArray.length() > 0) {
                            labels.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.optJSONObject(i);
                                labels.add(obj);
                            }
                            labelAdapter.setLabels(labels);
                            updateVisibility();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    private void updateVisibility() {
        boolean hasLabel = labels.size() > 0;
        // With no text the tag panel is always shown. With text, results replace the tag panel
        // only when there is at least one match; otherwise the tag panel shows again.
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            searchList.setVisibility(View.GONE);
            labelContainer.setVisibility(View.VISIBLE);
            labelList.setVisibility(hasLabel ? View.VISIBLE : View.GONE);
            noLabelLayout.setVisibility(hasLabel ? View.GONE : View.VISIBLE);
        } else {
            boolean search = searchAdapter.getData().size() > 0;
            searchList.setVisibility(search ? View.VISIBLE : View.GONE);
            labelContainer.setVisibility(search ? View.GONE : View.VISIBLE);
            labelList.setVisibility(hasLabel ? View.VISIBLE : View.GONE);
            noLabelLayout.setVisibility(hasLabel ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = searchInput.getText().toString();
        // The same keyword goes to both the adapter and the filter rule, so the result rows match
        // the rule that picked them.
        searchAdapter.setKeyword(content);
        searchCallback.setKeyword(content);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_chatSearchCancel:
                finish();
                break;
            case R.id.tv_aboutLabel:
                CommonUtils.startActivity(this, SearchLabelSettingGuideActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        initStatusBar(R.color.white);
        initViews();
        initSearch();
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter's provider and the shared static manager before the base class runs
        // its own teardown.
        searchAdapter.setCompanyInfoProvider(null);
        contactManager = null;
        super.onDestroy();
    }

    @Override
    public void onContactsFiltered(List<RecentContact> filtered) {
        // The results are loaded before updateVisibility, which decides whether to show the result
        // list from the adapter's new row count.
        searchAdapter.setNewData(filtered);
        updateVisibility();
    }
}
