/*
 * Fetches the reply messages in one unpaged request and shows them in a list. The loading view
 * switches between loading, content and a message state, and a retry from the message state
 * reloads everything.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.GossipReplyAdapter;
import com.app.lorrera.net.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the comments and likes others left on my gossip posts (the feed's message button).
 */
public class GossipReplyMessageListActivity extends BaseActivity {
    private GossipReplyAdapter adapter;

    private void loadReplies() {
        // The request sends no parameters.
        NetWorkRequest.request(this, "gossip_reply_message", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                List<JSONObject> replies = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.optJSONArray("data");
                    // Items are collected before success is checked; a missing array yields an
                    // empty list.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        replies.add(array.optJSONObject(i));
                    }
                    if (!json.optBoolean("success")) {
                        setLoadingState(3, json.optString("msg"));
                    } else if (replies.isEmpty()) {
                        setLoadingState(3, "暂无消息");
                    } else {
                        showLoadingState(2);
                    }
                } catch (Exception e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                }
                // Runs on every path, after a parse error too, so the adapter always gets the list
                // gathered so far, which is empty when the response did not parse.
                adapter.setReplies(replies);
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Shows the loading view again before the request, as onCreate does.
        showLoadingState(1);
        loadReplies();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_reply_message_list);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitleText("消息");
        adapter = new GossipReplyAdapter(this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        showLoadingState(1);
        loadReplies();
    }
}
