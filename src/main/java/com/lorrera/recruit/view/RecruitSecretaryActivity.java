package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.basic.file.FileUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.adapater.RecruitSecretaryAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//招聘小秘书
public class RecruitSecretaryActivity extends BaseActivity
{
    private XListView listView;
    private String which;
    private RecruitSecretaryAdapter secretaryAdapter;


    /**
     * finish() does not end this method, so an empty "which" still goes on to read a file.
     */
    private void loadMessages() {
        try {
            if (TextUtils.isEmpty(which)) {
                this.finish();
            }
            List<JSONObject> messages = new ArrayList<>();
            // The cache is JSON with a "data" array of messages and an "is_new" count, stored per
            // "which".
            String cache = FileUtils.readText(UrlConfig.getMessageFilePath(which));

            if (!TextUtils.isEmpty(cache)) {

                JSONObject json = new JSONObject(cache);
                JSONArray array = json.optJSONArray("data");
                // A missing "data" array throws here, and the catch below skips the is_new reset
                // and the badge refresh.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        messages.add(array.optJSONObject(i));
                    }

                    secretaryAdapter.setItems(messages);
                    secretaryAdapter.notifyDataSetChanged();

                }
                // The count is subtracted once and then saved as 0, so reopening the screen
                // subtracts nothing more.
                UrlConfig.noticeUnreadCount = UrlConfig.noticeUnreadCount - json.optInt("is_new");
                json.put("is_new", 0);
                FileUtils.writeText(UrlConfig.getMessageFilePath(which), json.toString());

            }

            MainActivity.instance.refreshBadges(2);


        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void initView() {

        Intent intent = RecruitSecretaryActivity.this.getIntent();
        which = intent.getStringExtra("which");


        listView = (XListView) findViewById(R.id.mListView);
        secretaryAdapter = new RecruitSecretaryAdapter(this, which);
        listView.setAdapter(secretaryAdapter);
        initTitleBar("2".equals(which) ? "招聘小秘书" : "学习小秘书", "", true, false, "#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_recruit_secretary);
        // Must follow initView(), which sets "which" and the adapter that loadMessages() fills.
        initView();
        loadMessages();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        this.finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        super.onClick(view);

    }
}
