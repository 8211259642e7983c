/*
 * Shows the user's saved chat phrases in a list and lets them add new ones. loadPhrases fetches
 * get_template_list into the static phraseList and hands it to ExampleWordAdapter. The title's
 * right button opens an ExampleWordDialog, and text confirmed there is saved on the server and
 * appended to the same list. Because phraseList is static, every instance of this activity shares
 * it, and it keeps its contents after the activity closes.
 */
package com.lorrera.recruit.view;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.adapater.ExampleWordAdapter;
import com.lorrera.recruit.widget.ExampleWordDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天时的添加、选择常用语
 */

public class ChatExampleWordActivity extends BaseActivity {

    private ListView listView;
    private ExampleWordAdapter phraseAdapter;
    /**
     * Static, so all instances share one list that outlives the activity. A successful load clears
     * and refills it; a failed load leaves the old contents.
     */
    public static List<JSONObject> phraseList = new ArrayList<>();

    private void showAddPhraseDialog() {
        final ExampleWordDialog dialog = new ExampleWordDialog(this);
        dialog.setListener(new ExampleWordDialog.ExampleWordListener() {
            @Override
            public void onConfirmed(final String phraseContent) {
                // The content is URL-encoded with Uri.encode and appended to the endpoint string
                // as a query parameter, and the params map is null.
                NetWorkRequestUtils.request(ChatExampleWordActivity.this, "save_template_msg&content=" + Uri.encode(phraseContent), null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject root = new JSONObject(json);
                            if (root.optBoolean("success")) {
                                JSONObject phraseObj = new JSONObject();
                                // The new item gets the id the server returned plus the entered
                                // text, the same fields that loaded items have.
                                phraseObj.put("id", root.optJSONObject("data").optString("id"));
                                phraseObj.put("content", phraseContent);

                                // Appended locally rather than reloaded, so the list and the
                                // 30-item check in onTitleRightClick see it at once.
                                phraseList.add(phraseObj);
                                phraseAdapter.setItems(phraseList);
                            } else {
                                ToastUtils.showToast(root.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void initViews() {
        // 常用语   添加
        this.initTitleBar("选择常用语", "添加", true, false, "#ffffff");
        this.initLoadingLayout();

        listView = (ListView) findView(R.id.listView);
        phraseAdapter = new ExampleWordAdapter(this);
        listView.setAdapter(phraseAdapter);
        // Loading state 1 until loadPhrases sets 2 or 3.
        setLoadingState(1, listView, "");

        loadPhrases();
    }

    private void loadPhrases() {
        NetWorkRequestUtils.request(this, "get_template_list", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    boolean isSucc = root.optBoolean("success");
                    if (isSucc) {
                        // Cleared only on success, so a failed response keeps phrases from an
                        // earlier load.
                        phraseList.clear();
                        JSONArray phrases = root.optJSONArray("data");
                        for (int i = 0; i < phrases.length(); ++i) {
                            phraseList.add(phrases.optJSONObject(i));
                        }
                    }

                    // Success with items shows state 2. Failure with cached items shows state 2
                    // plus a toast. No items shows state 3, with "暂无数据" on success or the server
                    // msg on failure.
                    if (phraseList.size() > 0) {
                        setLoadingState(2, listView, "");
                        if (!isSucc) {
                            ToastUtils.showToast("数据加载失败!");
                        }
                    } else {
                        setLoadingState(3, listView, isSucc ? "暂无数据" : root.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, listView, "对不起,没找到你要的信息");
                    e.printStackTrace();
                } finally {
                    // In finally, so the adapter gets the current list on every path, including
                    // after a parse error.
                    phraseAdapter.setItems(phraseList);
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onLoadRetryClick() {
        super.onLoadRetryClick();
        // Retry returns to state 1 and repeats the request.
        setLoadingState(1, listView, "");
        loadPhrases();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // The limit of 30 is counted on the local list; at 30 or more a toast shows and the add
        // dialog doesn't open.
        if (phraseList.size() >= 30) {
            ToastUtils.showToast("常用语最多保存30条");
            return;
        }

        showAddPhraseDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enp_activity_chat_example_word);

        initViews();
    }


}
