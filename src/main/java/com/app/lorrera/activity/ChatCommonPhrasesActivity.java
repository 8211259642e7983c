/*
 * Shows the user's greeting phrase settings: an auto-reply switch and a list of phrases loaded by
 * the "get_person_template_msg" request, where a phrase can be made the default or edited.
 * initViews wires the views and starts loadPhrases. The reply sets the switch icon, stores the
 * flag in UserPreferences and hands the JSON array to the nested adapter. The three update methods
 * all call "update_person_template_msg" with a "type" of "3", "2" or "1". On success they change
 * local state instead of reloading: the switch flag, the default marker or a phrase's text. The
 * adapter edits its JSON objects in place, so the screen shows only the changes the server
 * accepted.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AddExampleDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天：常用语
 */
public class ChatCommonPhrasesActivity extends BaseActivity {

    /**
     * Visible only in loading state 2; showLoadingState hides it for every other state.
     */
    private LinearLayout phraseLayout;
    private ImageView switchImage;
    private RecyclerView phraseRecycler;
    private ChatCommonPhraseAdapter adapter;

    /**
     * Shared by the three update requests; each clears it before filling it, so keys from an
     * earlier request are not sent again.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Read from preferences when the activity is built, so the switch shows the last known value
     * before the server replies; loadPhrases then overwrites it.
     */
    private boolean isAutoReply = UserPreferences.getAutoPhrasesFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_common_phrases);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitleText("打招呼设置");
        setTitleBarRightVisible(false);

        phraseLayout = (LinearLayout) findViewSafely(R.id.ll_showPhrases);
        switchImage = (ImageView) findClickableView(R.id.iv_switch, true);
        phraseRecycler = (RecyclerView) findViewSafely(R.id.rv_chatCommonPhrase);
        phraseRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatCommonPhraseAdapter(this);
        phraseRecycler.setAdapter(adapter);

        switchImage.setImageResource(isAutoReply ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
        // State 1 also hides the phrase layout through the override of showLoadingState.
        showLoadingState(1);
        loadPhrases();
    }

    private void loadPhrases() {
        NetWorkRequest.request(this, "get_person_template_msg", null, new StringCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject item = new JSONObject(json);
                    if (item.optBoolean("success")) {
                        JSONObject pageinfo = item.optJSONObject("page");
                        JSONArray data = item.optJSONArray("data");
                        // Only an "is_auto" of exactly "1" turns the switch on; any other value,
                        // or a missing field, turns it off.
                        isAutoReply = TextUtils.equals(pageinfo.optString("is_auto"), "1");
                        switchImage.setImageResource(isAutoReply ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
                        // Keeps the cached flag in step with the server, so the next opening
                        // starts from this value.
                        UserPreferences.setAutoPhrasesFlag(isAutoReply);
                        adapter.setPhrases(data);
                        showLoadingState(2);
                    } else {
                        // The server's "msg" goes to the failure view, whose retry click calls
                        // onLoadingFailClick and loads again.
                        setLoadingState(3, item.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.printStackTrace();
                }
            }
        });
    }

    // 切换自动回复状态
    private void toggleAutoReply() {
        // The flag is flipped only after the server reports success, so a failed or unparsable
        // reply leaves the flag, the icon and the preference unchanged.
        showLoadingDialog("设置中...");
        params.clear();
        params.put("type", "3");
        // Sends the opposite of the current state: with auto-reply on, is_auto is "0"; with it
        // off, "1".
        params.put("is_auto", isAutoReply ? "0" : "1");
        NetWorkRequest.request(this, "update_person_template_msg", params, new StringCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject item = new JSONObject(s);
                    if (item.optBoolean("success")) {
                        isAutoReply = !isAutoReply;
                        switchImage.setImageResource(isAutoReply ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
                        UserPreferences.setAutoPhrasesFlag(isAutoReply);
                        ToastUtil.showToast("设置成功");
                    } else {
                        ToastUtil.showToast("设置失败");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    // Runs after success, failure and parse errors alike, so the loading dialog
                    // never stays up.
                    dismissLoadingDialog();
                }
            }
        });
    }

    // 设置默认打招呼语
    private void setDefaultPhrase(String id) {
        showLoadingDialog("设置中...");
        params.clear();
        // Type "2" names the phrase to make default; on success the adapter moves the default
        // marker locally instead of reloading.
        params.put("type", "2");
        params.put("id", id);
        NetWorkRequest.request(this, "update_person_template_msg", params, new StringCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject item = new JSONObject(json);
                    if (item.optBoolean("success")) {
                        adapter.markDefault(id);
                        ToastUtil.showToast("设置成功");
                    } else {
                        ToastUtil.showToast("设置失败");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * On failure the edit dialog stays open so the text can be retried. On success the adapter's
     * JSON takes the new content and the list is redrawn from it.
     */
    private void updatePhrase(String id, String content, AddExampleDialog dialog) {
        showLoadingDialog("设置中...");
        params.clear();
        // Type "1" sends the edited text together with the phrase id.
        params.put("type", "1");
        params.put("content", content);
        params.put("id", id);
        NetWorkRequest.request(this, "update_person_template_msg", params, new StringCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject item = new JSONObject(s);
                    if (item.optBoolean("success")) {
                        adapter.updateContent(id, content);
                        dialog.dismiss();
                        ToastUtil.showToast("设置成功");
                    } else {
                        ToastUtil.showToast("设置失败");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retry from the failure view: goes back to the loading state and repeats the whole load.
        showLoadingState(1);
        loadPhrases();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void showLoadingState(int which) {
        // Set before the base class handles the state, so the phrase layout is shown only for
        // state 2.
        phraseLayout.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
        super.showLoadingState(which);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the switch is handled here; the base class has already handled the click.
        if (v.getId() == R.id.iv_switch) {
            toggleAutoReply();
        }
    }

    /**
     * Inner class, not static, so its click handlers can call the activity's setDefaultPhrase and
     * updatePhrase. It holds the server's JSONArray directly and changes it in place.
     */
    public class ChatCommonPhraseAdapter extends BaseRecyclerViewAdapter {

        private Context context;
        private JSONArray phrases;

        public ChatCommonPhraseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getDataCount() {
            // Zero rows until setPhrases is given a non-null array.
            return phrases != null ? phrases.length() : 0;
        }

        @Override
        public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int basePosition) {
            // Rows are read by basePosition, not by position, so indexes into phrases follow the
            // base adapter's numbering.
            JSONObject item = phrases.optJSONObject(basePosition);
            ChatCommonPhraseViewHolder viewHolder = (ChatCommonPhraseViewHolder) holder;
            String id = item.optString("id");

            viewHolder.contentView.setText(item.optString("content"));
            viewHolder.contentView.setTag(id);

            // The default row gets the selected icon and tag "1", other rows the unselected icon
            // and tag "0"; the click listener below reads that tag.
            updateDefaultIcon(item.optString("is_default").equals("1"), viewHolder.setDefaultView);

            viewHolder.setDefaultView.setOnClickListener(v -> {
                // Tapping the row that is already default sends no request; only a row whose tag
                // is not "1" calls setDefaultPhrase.
                if (!CommonUtils.getViewTag(viewHolder.setDefaultView).equals("1")) {
                    setDefaultPhrase(id);
                }
            });

            viewHolder.editView.setOnClickListener(v -> {
                // The dialog opens prefilled with the text currently on screen, which matches the
                // adapter's JSON for this row.
                AddExampleDialog dialog = new AddExampleDialog(ChatCommonPhrasesActivity.this, viewHolder.contentView.getText().toString());
                // The dialog is passed along so updatePhrase can close it only once the save
                // succeeds.
                dialog.setListener(content -> updatePhrase(id, content, dialog));
                dialog.show();
            });
        }

        @NonNull
        @Override
        protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup view) {
            return new ChatCommonPhraseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_common_phrases, view, false));
        }

        /**
         * Replaces the whole array and redraws every row; a null array shows an empty list.
         */
        public void setPhrases(JSONArray phrases) {
            this.phrases = phrases;
            notifyDataSetChanged();
        }

        public void updateDefaultIcon(boolean checked, TextView textView) {
            if (textView == null) return;
            // Start-side drawable only; the other three positions are cleared with 0.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(checked ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
            textView.setTag(checked ? "1" : "0");
        }

        /**
         * Sets "is_default" on every row: "1" where the id matches, "0" elsewhere. Example: ids a,
         * b, c with b default; markDefault("c") leaves them "0", "0", "1".
         */
        public void markDefault(String id) {
            try {
                for (int i = 0; i < phrases.length(); i++) {
                    JSONObject item = phrases.optJSONObject(i);
                    item.put("is_default", TextUtils.equals(id, item.optString("id")) ? "1" : "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        /**
         * Only rows whose id equals the given one get the new content; the rest keep theirs, and
         * the whole list is redrawn.
         */
        private void updateContent(String id, String content) {
            try {
                for (int i = 0; i < phrases.length(); i++) {
                    JSONObject item = phrases.optJSONObject(i);
                    if (TextUtils.equals(id, item.optString("id"))) {
                        item.put("content", content);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        /**
         * Looks up the three views of item_chat_common_phrases once per holder, so binding only
         * fills them.
         */
        private class ChatCommonPhraseViewHolder extends DefaultViewHolder {

            private TextView contentView;   // 文本
            private TextView setDefaultView;    // 设为默认
            private TextView editView;  // 编辑

            public ChatCommonPhraseViewHolder(@NonNull View itemView) {
                super(itemView);

                contentView = itemView.findViewById(R.id.tv_phrases);
                setDefaultView = itemView.findViewById(R.id.tv_setDefault);
                editView = itemView.findViewById(R.id.tv_editPhrases);
            }
        }
    }
}
