/*
 * Lists the user's common phrases from "get_qroud_template_msg" in a ListView and lets the user
 * add new ones, up to ten. The phrases live in the static phraseList, which is handed to
 * PhraseListAdapter after each load or add. loadPhrases clears and refills that list only on a
 * successful reply. Adding a phrase sends its text in the request and, on success, appends the
 * returned id and the text locally instead of reloading.
 */
package com.app.lorrera.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.PhraseListAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.AddExampleDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天：常用语
 */
public class ChatExampleWordActivity extends BaseActivity {

    private ListView listView;

    /**
     * Static, so the list is shared by every instance and outlives this screen; a successful load
     * clears and refills it.
     */
    public static List<JSONObject> phraseList = new ArrayList<>();    // 常用语

    private PhraseListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_example_word);
        initViews();
    }

    private void showAddDialog() {
        AddExampleDialog dialog = new AddExampleDialog(this);
        dialog.setListener(new AddExampleDialog.OnExampleAddListener() {
            @Override
            public void onExampleAdded(String content) {
                showLoadingDialog("设置中...");
                // The text is URL-encoded and added to the request name as a query parameter, not
                // sent in a params map; a space, for example, becomes "%20".
                NetWorkRequest.request(ChatExampleWordActivity.this, "add_qroud_template_msg&content=" + Uri.encode(content), null, new StringCallback() {
                    @Override
                    public void onResult(String json) {
                        try {
                            JSONObject item = new JSONObject(json);
                            if (item.optBoolean("success")) {
                                // The local entry is built from the id the server returned plus
                                // the typed text, matching the fields the loaded entries carry.
                                JSONObject data = new JSONObject();
                                data.put("id", item.optJSONObject("data").optString("id"));
                                data.put("content", content);
                                phraseList.add(data);
                                // Closed only on success, so after a failure the typed text stays
                                // in the dialog for another try.
                                dialog.dismiss();
                                adapter.setData(phraseList);
                            } else {
                                ToastUtil.showToast(item.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void initListView() {
        listView = (ListView) findViewSafely(R.id.listView);
        adapter = new PhraseListAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitleText("选择常用语");
        setTitleBarRight(true, "添加");
        initListView();
        showLoadingState(1);
        loadPhrases();
    }

    private void loadPhrases() {
        NetWorkRequest.request(this, "get_qroud_template_msg", null, new StringCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject item = new JSONObject(json);
                    boolean success = item.optBoolean("success");
                    if (success) {
                        // Cleared only on success; a failed reply keeps whatever the list held
                        // before.
                        phraseList.clear();
                        JSONArray data = item.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            phraseList.add(data.optJSONObject(i));
                        }
                    }
                    // Example: a failed reply while 3 phrases are held still shows the list, with
                    // a toast; a failed reply with none shows the server's "msg"; success with
                    // none shows "暂无数据".
                    if (phraseList.size() > 0) {
                        showLoadingState(2);
                        if (!success) ToastUtil.showToast("数据加载失败!");
                    } else {
                        setLoadingState(3, success ? "暂无数据" : item.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.printStackTrace();
                } finally {
                    // The adapter is refreshed in every case, parse errors included, so it always
                    // matches phraseList.
                    adapter.setData(phraseList);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        loadPhrases();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        // The ten-phrase limit is checked against the local list before the dialog opens.
        if (phraseList.size() >= 10) {
            ToastUtil.showToast("常用语最多保存10条");
            return;
        }
        showAddDialog();
    }

    @Override
    public void showLoadingState(int which) {
        super.showLoadingState(which);
        // Unlike ChatCommonPhrasesActivity, the base class handles the state first, then the list
        // is shown only for state 2.
        listView.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
