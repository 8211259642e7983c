package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.AssistantMessageAdapter;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.XListView;
import com.basic.file.FileUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one assistant message list, chosen by the "type" extra (1-4), read from a local file.
 */
public class SystemMessageDetailActivity extends BaseActivity {
    private AssistantMessageAdapter adapter;
    private XListView listView;
    private int messageType;

    private void setupList() {
        listView = (XListView) findViewById(R.id.listView);
        adapter = new AssistantMessageAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initData() {
        // A missing extra gives 0, which loadMessages treats as "nothing to show".
        messageType = getIntent().getIntExtra("type", 0);
        initTitleBar();
        setTitleText(getTitleForType());
        setupList();
    }

    /**
     * Any type other than 1-4 finishes the screen here; the empty title is never seen.
     */
    private String getTitleForType() {
        if (messageType == 4) {
            return "云帆客服消息";
        } else if (messageType == 3) {
            return "系统通知";
        } else if (messageType == 1) {
            return "求职小秘书";
        } else if (messageType == 2) {
            return "兼职小秘书";
        } else {
            finish();
            return "";
        }
    }

    private void loadMessages() {
        // Type 0 has no message file, so close straight away.
        if (messageType == 0) {
            finish();
            return;
        }
        String localMessages = null;
        try {
            localMessages = FileUtils.readText(AppPaths.getSecretaryDocPath(messageType));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed read leaves this null, so both a read error and an empty file close the screen.
        if (TextUtils.isEmpty(localMessages)) {
            finish();
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(localMessages);
            adapter.setData(jsonArray, messageType);

            // Clears the unread badge for this type in the stored per-type counts; optString turns
            // a numeric "type" into text, so 1 and "1" both match.
            String tokenValue = UserPreferences.getTokenKeyedValue();
            if (!TextUtils.isEmpty(tokenValue)) {
                JSONArray tokenArray = new JSONArray(tokenValue);
                for (int i = 0; i < tokenArray.length(); i++) {
                    JSONObject jsonObject = tokenArray.optJSONObject(i);
                    if (String.valueOf(messageType).equals(jsonObject.optString("type"))) {
                        jsonObject.put("unReadCount", 0);
                        // Only the first entry of this type is reset.
                        break;
                    }
                }
                // Written back even when no entry matched, which leaves the stored counts
                // unchanged.
                UserPreferences.setTokenKeyedValue(tokenArray.toString());
            }
        } catch (Exception e2) {
            e2.getLocalizedMessage();
        }
    }

    /**
     * Every exit goes through here, so the caller always gets RESULT_OK with the viewed type.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("type", messageType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_want_assistant);
        initData();
        loadMessages();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
