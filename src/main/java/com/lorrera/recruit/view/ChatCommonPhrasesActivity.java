/*
 * Lets the user manage two greeting phrases and an auto-greeting switch stored on the server.
 * initViews first draws the switch from the cached AppPrefs flag. loadTemplates then fetches the
 * server flag and both phrases, fills the two TextViews and keeps each phrase's server id in that
 * view's tag. Each change (toggle, choose default, edit text) goes to update_person_template_msg
 * with a different "type" in the shared requestParams map, and the UI, tags and cached flag change
 * only when the response reports success. The default markers store "1" or "0" in their tags, so
 * clicking a phrase that is already default sends no request.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.ExampleWordDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//应聘者消息-打招呼设置
public class ChatCommonPhrasesActivity extends BaseActivity {

    private LinearLayout phrasesContainer;
    private TextView phraseOne;
    private TextView phraseTwo;
    private TextView setDefaultOneView;
    private TextView setDefaultTwoView;
    private ImageView switchIcon;
    /**
     * One map reused by all three update calls; each clears it first, so keys such as id or
     * content from an earlier request don't carry into the next.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    /**
     * Starts from the locally cached flag so the switch icon is right before the server answers;
     * loadTemplates and toggleAutoReply overwrite it.
     */
    private boolean autoReplyEnabled = AppPrefs.getAutoPhrasesFlag();

    private void initViews() {
        this.initTitleBar("打招呼设置", "", true, false, "");
        this.initLoadingLayout();
        phrasesContainer = (LinearLayout) findView(R.id.ll_showPhrases);
        switchIcon = (ImageView) findClickableView(R.id.iv_switch, true);
        phraseOne = (TextView) findView(R.id.tv_phrasesOne);
        setDefaultOneView = (TextView) findClickableView(R.id.tv_setDefaultOne, true);
        TextView editPhrasesOneView = (TextView) findClickableView(R.id.tv_editPhrasesOne, true);
        phraseTwo = (TextView) findView(R.id.tv_phrasesTwo);
        setDefaultTwoView = (TextView) findClickableView(R.id.tv_setDefaultTwo, true);
        TextView editPhrasesTwoView = (TextView) findClickableView(R.id.tv_editPhrasesTwo, true);

        // Drawn from the cached flag; loadTemplates redraws it once the server value arrives.
        switchIcon.setImageResource(autoReplyEnabled ? R.mipmap.enp_my_open_icon : R.mipmap.enp_my_conceal_icon);
        // The phrase container stays in state 1 until the template request sets 2 or 3.
        setLoadingState(1, phrasesContainer, "");

        loadTemplates();
    }

    private void loadTemplates() {
        NetWorkRequestUtils.request(this, "get_person_template_msg", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.optBoolean("success")) {
                        JSONObject data = root.optJSONObject("data");
                        // is_auto arrives as a string, and only "1" turns the switch on; any other
                        // value or a missing field turns it off.
                        autoReplyEnabled = TextUtils.equals(data.optString("is_auto"), "1");
                        switchIcon.setImageResource(autoReplyEnabled ? R.mipmap.enp_my_open_icon : R.mipmap.enp_my_conceal_icon);
                        // Caches the server value so the next visit opens with the same icon.
                        AppPrefs.setAutoPhrasesFlag(autoReplyEnabled);

                        JSONArray phrases = data.optJSONArray("list");
                        // Only entries 0 and 1 of "list" are read, into the first and second rows;
                        // any further entries are ignored.
                        JSONObject phraseObj = phrases.optJSONObject(0);
                        phraseOne.setText(phraseObj.optString("content"));
                        // The id goes into the tag, and setDefaultPhrase, updatePhrase and onClick
                        // read it back through AppUtils.getTagString.
                        phraseOne.setTag(phraseObj.optString("id"));
                        // An is_default of "1" shows the selected icon; any other value shows the
                        // unselected one.
                        updateDefaultIcon(true, phraseObj.optString("is_default").equals("1"));

                        phraseObj = phrases.optJSONObject(1);
                        phraseTwo.setText(phraseObj.optString("content"));
                        phraseTwo.setTag(phraseObj.optString("id"));
                        updateDefaultIcon(false, phraseObj.optString("is_default").equals("1"));

                        setLoadingState(2, phrasesContainer, "");
                    } else {
                        setLoadingState(3, phrasesContainer, root.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A JSON parse failure shows state 3 with a fixed message instead of the
                    // server's msg.
                    setLoadingState(3, phrasesContainer, "对不起,没找到你要的信息");
                    e.printStackTrace();
                }
            }
        });
    }

    private void toggleAutoReply() {
        showLoadingDialog(this, "设置中...");
        requestParams.clear();
        // Type "3" selects the auto-reply switch on the shared update endpoint.
        requestParams.put("type", "3");
        // Sends the opposite of the current flag. The local flag flips only after success, so a
        // failed request leaves the icon and the cache unchanged.
        requestParams.put("is_auto", autoReplyEnabled ? "0" : "1");

        NetWorkRequestUtils.request(this, "update_person_template_msg", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String jsonStr) {
                try {
                    JSONObject root = new JSONObject(jsonStr);
                    if (root.optBoolean("success")) {
                        // Example: the flag is false, so the request carries is_auto "1"; on
                        // success the flag becomes true, the open icon shows and AppPrefs stores
                        // true.
                        autoReplyEnabled = !autoReplyEnabled;
                        switchIcon.setImageResource(autoReplyEnabled ? R.mipmap.enp_my_open_icon : R.mipmap.enp_my_conceal_icon);
                        AppPrefs.setAutoPhrasesFlag(autoReplyEnabled);
                        ToastUtils.showToast("设置成功");
                    } else {
                        ToastUtils.showToast("设置失败");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    // In finally so the loading dialog closes after success, failure and
                    // exceptions alike.
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void setDefaultPhrase(final String phraseId) {
        showLoadingDialog(this, "设置中...");
        requestParams.clear();
        // Type "2" makes the phrase with the given id the default.
        requestParams.put("type", "2");
        requestParams.put("id", phraseId);

        NetWorkRequestUtils.request(this, "update_person_template_msg", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String jsonStr) {
                try {
                    JSONObject root = new JSONObject(jsonStr);
                    if (root.optBoolean("success")) {
                        // Finds the default row by comparing the first phrase's tag with the
                        // requested id. For example, if the id equals phraseOne's tag, row one
                        // shows selected and row two unselected; otherwise the reverse.
                        boolean firstIsDefault = AppUtils.getTagString(phraseOne).equals(phraseId);
                        updateDefaultIcon(true, firstIsDefault);
                        updateDefaultIcon(false, !firstIsDefault);
                        // phraseOne 的 ID 等于传入的 phraseId 时为 true
                        updateDefaultIcon(AppUtils.getTagString(phraseOne).equals(phraseId), true);
                        ToastUtils.showToast("设置成功");
                    } else {
                        ToastUtils.showToast("设置失败");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void updatePhrase(final  boolean isFirst, final String content, final ExampleWordDialog dialog) {
        showLoadingDialog(this, "设置中...");
        requestParams.clear();
        // Type "1" replaces a phrase's text; the id is the tag loadTemplates stored on the chosen
        // row.
        requestParams.put("type", "1");
        requestParams.put("content", content);
        requestParams.put("id", AppUtils.getTagString(isFirst ? phraseOne : phraseTwo));

        NetWorkRequestUtils.request(this, "update_person_template_msg", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String jsonStr) {
                try {
                    JSONObject root = new JSONObject(jsonStr);
                    if (root.optBoolean("success")) {
                        if (isFirst) {
                            phraseOne.setText(content);
                        } else {
                            phraseTwo.setText(content);
                        }
                        // The dialog closes only on success; after a failure it stays open with
                        // the entered text.
                        dialog.dismiss();
                        ToastUtils.showToast("设置成功");
                    } else {
                        ToastUtils.showToast("设置失败");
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
     * Sets the selected or unselected icon at the start of the chosen marker and copies that state
     * into its tag as "1" or "0", which onClick checks before sending anything.
     */
    private void updateDefaultIcon(boolean isFirst, boolean setToDefault) {
        if (isFirst) {
            setDefaultOneView.setCompoundDrawablesRelativeWithIntrinsicBounds(setToDefault ? R.mipmap.enp_data_selected_icon : R.mipmap.enp_data_unselected_icon, 0, 0, 0);
            setDefaultOneView.setTag(setToDefault ? "1" : "0");
        } else {
            setDefaultTwoView.setCompoundDrawablesRelativeWithIntrinsicBounds(setToDefault ? R.mipmap.enp_data_selected_icon : R.mipmap.enp_data_unselected_icon, 0, 0, 0);
            setDefaultTwoView.setTag(setToDefault ? "1" : "0");
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.iv_switch) {
            toggleAutoReply();

        // 常用语1_设置默认设置
        } else if (id == R.id.tv_setDefaultOne) {
            // A tag of "1" means this phrase is already the default, so no request is sent.
            if (!AppUtils.getTagString(setDefaultOneView).equals("1")) {
                setDefaultPhrase(AppUtils.getTagString(phraseOne));
            }

        // 常用语1_编辑
        } else if (id == R.id.tv_editPhrasesOne) {
            // The dialog opens with the current text, and its confirm callback passes the new text
            // and the dialog itself, so updatePhrase can close it on success.
            final ExampleWordDialog dialog = new ExampleWordDialog(this, phraseOne.getText().toString());
            dialog.setListener(new ExampleWordDialog.ExampleWordListener() {
                @Override
                public void onConfirmed(String phraseContent) {
                    updatePhrase(true, phraseContent, dialog);
                }
            });
            dialog.show();

        // 常用语2_设置默认设置
        } else if (id == R.id.tv_setDefaultTwo) {
            if (!AppUtils.getTagString(setDefaultTwoView).equals("1")) {
                setDefaultPhrase(AppUtils.getTagString(phraseTwo));
            }

        // 常用语2_编辑
        } else if (id == R.id.tv_editPhrasesTwo) {
            // Same as editing the first row, but with isFirst false, so the second row's text and
            // tag are used.
            final ExampleWordDialog dialog = new ExampleWordDialog(this, phraseTwo.getText().toString());
            dialog.setListener(new ExampleWordDialog.ExampleWordListener() {
                @Override
                public void onConfirmed(String phraseContent) {
                    updatePhrase(false, phraseContent, dialog);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat_common_phrases);

        initViews();
    }
}
