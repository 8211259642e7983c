/*
 * Searches recent chat contacts as the user types and opens a chat with the chosen one. Contacts
 * come from the static contactManager, which must be set before the activity starts because
 * initSearch reads it in onCreate. initSearch wraps it in a ContactFilter and a ChatSearchAdapter.
 * Each edit reaches afterTextChanged, which hands the keyword to the filter, and the filter
 * returns matches through onFilteredContacts into the adapter. initViews must run before
 * initSearch, which uses the views, and onDestroy clears the static reference.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactRelative;
import com.lorrera.recruit.utils.ContactFilter;
import com.lorrera.recruit.utils.EditDrawableHelper;
import com.lorrera.recruit.utils.RecentChatManager;
import com.lorrera.recruit.view.adapater.ChatSearchAdapter;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;
import java.util.List;

//聊天时搜索的代码
public class ChatSearchActivity extends BaseActivity implements ContactFilter.FilteredListListener,
    TextWatcher {

    private static final String TAG = ChatSearchActivity.class.getSimpleName();
    /**
     * Static hand-off set before launch; onDestroy sets it back to null, so each new search screen
     * needs it set again.
     */
    public static RecentChatManager contactManager = null;
    private EditText searchInput;
    private RecyclerView resultList;
    private ContactFilter searchManager;
    private ChatSearchAdapter searchAdapter;

    private void initSearch() {
        // If it is missing, a debug line is logged and finish is requested.
        if (contactManager == null) {
            Log.d(TAG, "请先设置sChatContactManager");
            finish();
        }

        searchManager = new ContactFilter(contactManager);
        // The filter reports its results through onFilteredContacts.
        searchManager.setListener(this);
        searchAdapter = new ChatSearchAdapter(this, contactManager);

        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(searchAdapter);
        searchInput.addTextChangedListener(this);

        searchAdapter.setOnItemClickListener((adapter, view, position) -> onContactClick(adapter, view, position));
    }

    private void initViews() {
        searchInput = (EditText) findView(R.id.et_chatTitleSearch);
        resultList = (RecyclerView) findView(R.id.rv_searchList);

        findClickableView(R.id.tv_chatSearchCancel, true);

        // 清除搜索框
        EditDrawableHelper.bindDrawableClick(searchInput, 2, (v, drawable, index) -> clearSearchInput(v, drawable, index));
    }

    private void onContactClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes the adapter's current data, which is the latest filtered list.
        RecentContact contact = searchAdapter.getData().get(position);
        HashMap<String, String> params = new HashMap<>();
        // The contact id goes to ChatActivity under im_targetUserId.
        params.put("im_targetUserId", contact.getContactId());

        // 关联职位
        ChatContactRelative relativeContact = contactManager.getChatItem(contact.getContactId());
        // Job id and name are added only when contactManager holds a related job for this contact;
        // otherwise ChatActivity gets only the user id.
        if (relativeContact != null) {
            params.put("RELATIVE_JOB_FLAG", relativeContact.getJobId());
            params.put("RELATIVE_JOB_NAME", relativeContact.getJobName());
        }

        Intent intent = new Intent(this, ChatActivity.class);
        // HashMap is Serializable, so the whole map travels as one extra under "param_map".
        intent.putExtra("param_map", params);
        startActivity(intent);
        // The search screen closes once the chat screen is started.
        finish();
    }

    private void clearSearchInput(View v, Drawable drawable, int direction) {
        searchInput.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field's full current text and passes it to the filter as the keyword.
        searchManager.setSearchKeyword(searchInput.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.tv_chatSearchCancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enp_activity_chat_search);

        initViews();
        initSearch();
    }

    @Override
    protected void onDestroy() {
        // searchAdapter 内部持有 contactManager 的引用
        searchAdapter.setJobInfoProvider(null);
        // Clearing the static field drops this screen's reference to the manager.
        contactManager = null;
        super.onDestroy();
    }

    @Override
    public void onFilteredContacts(List<RecentContact> contacts) {
        // Replaces the adapter data with the latest matches.
        searchAdapter.setNewData(contacts);
    }
}
