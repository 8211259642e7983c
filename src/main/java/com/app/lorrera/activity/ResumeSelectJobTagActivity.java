/*
 * Lets the user pick up to three job tags for a job category from skill, ability and custom groups
 * fetched from the server, and returns the picks as a JSON array string. readIntentData seeds
 * selectedTags from the "jobsort_tag" extra and then calls loadTags. bindTags and renderTags build
 * one view per tag and highlight those whose id is already in selectedTags. Tag clicks go through
 * setTagState, which keeps selectedTags and the confirm button's counter in step. Custom tags are
 * added through a dialog (save_resume) or deleted (delete_resume), and both responses rebuild the
 * custom group. Confirm returns every value of selectedTags under "selectJobTag".
 */
package com.app.lorrera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.InputTagDialog;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签选择页
 */
public class ResumeSelectJobTagActivity extends BaseActivity {

    /**
     * 技能标签标题
     */
    private TextView skillTagTitle;
    /**
     * 能力标签标题
     */
    private TextView abilityTagTitle;
    /**
     * 能力标题底线
     */
    private View abilityBottomLine;
    /**
     * 确定按钮
     */
    private Button confirmButton;
    /**
     * 技能
     */
    private AutoLineFeedWidget skillLayout;
    /**
     * 能力
     */
    private AutoLineFeedWidget abilityLayout;
    /**
     * 自定义标签
     */
    private AutoLineFeedWidget customizeLayout;
    /**
     * 职位分类id
     */
    private String jobsortId = "";
    /**
     * Sent only with the load request, not with save or delete.
     */
    private String workId = "";
    /**
     * Custom-tag array from the server, replaced after a delete and appended to after an add; null
     * until the load supplies it or the first add creates it. Its length blocks adding a fourth
     * custom tag.
     */
    private JSONArray customTags;
    /**
     * Keyed by each tag's "id" string, so a second tag with the same id replaces the first. Its
     * size drives the 3-tag limit and the button counter, and its values are what confirm returns,
     * in HashMap order rather than the order picked.
     */
    private Map<String, JSONObject> selectedTags = new HashMap<>();

    /**
     * Fetches all tag groups in one "get_resume" call with part "skillTag"; the callback is
     * onLoadTagsResponse.
     */
    private void loadTags() {
        HashMap<String, String> map = new HashMap<>();
        map.put("part", "skillTag");
        map.put("jobsort_id", jobsortId);
        map.put("work_id", workId);
        NetWorkRequest.request(this, "get_resume", map, response -> onLoadTagsResponse(response));
    }

    /**
     * On success, binds data.skillTag and moves the loading view to state 2. A false "success"
     * gives state 3 with the server's "msg". Any exception, such as a missing "data" object or a
     * missing tag array inside bindTags, gives state 3 with a fixed message.
     */
    private void onLoadTagsResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                JSONObject data = jsonObject.optJSONObject("data");
                bindTags(data.optJSONObject("skillTag"));
                showLoadingState(2);
            } else {
                setLoadingState(3, jsonObject.optString("msg"));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            setLoadingState(3, "对不起，没找到您要的信息！");
        }
    }

    /**
     * Each fixed group and its title are shown only when their array is non-empty. Only the custom
     * group is rendered with delete icons.
     */
    private void bindTags(JSONObject jsonObject) {
        JSONArray skills = jsonObject.optJSONArray("skill_tag");
        JSONArray ability = jsonObject.optJSONArray("ability_tag");
        this.customTags = jsonObject.optJSONArray("custom_tag");
        skillTagTitle.setVisibility(skills.length() > 0 ? View.VISIBLE : View.GONE);
        skillLayout.setVisibility(skills.length() > 0 ? View.VISIBLE : View.GONE);
        abilityTagTitle.setVisibility(ability.length() > 0 ? View.VISIBLE : View.GONE);
        abilityLayout.setVisibility(ability.length() > 0 ? View.VISIBLE : View.GONE);
        // Reads the two title visibilities set just above, so it must run after them. The line
        // shows if either group is shown, e.g. no skills but two ability tags still shows it.
        abilityBottomLine.setVisibility((skillTagTitle.getVisibility() == View.VISIBLE || abilityTagTitle.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        renderTags(skillLayout, skills, false);
        renderTags(abilityLayout, ability, false);
        renderTags(customizeLayout, customTags, true);
    }

    /**
     * A null array returns early without clearing the layout, so any views already there stay.
     * Otherwise the layout is cleared and rebuilt, which is why add and delete re-render the whole
     * custom group.
     */
    private void renderTags(AutoLineFeedWidget layout, JSONArray tags, boolean canDelete) {
        if (tags == null) return;
        try {
            layout.removeAllViews();
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.optJSONObject(i);
                View view = View.inflate(this, R.layout.layout_text_tag_can_delete, null);
                TextView textView = view.findViewById(R.id.tv_label);
                ImageView close = view.findViewById(R.id.iv_labelDelete);
                if (canDelete) {
                    close.setVisibility(View.VISIBLE);
                    // Deleting goes to the server at once; the tag leaves the list only when that
                    // call succeeds.
                    close.setOnClickListener(v -> onDeleteTagClick(tag, v));
                } else {
                    close.setVisibility(View.GONE);
                }
                // Drops CRLF pairs so a name that holds line breaks stays on one line in the chip.
                textView.setText(tag.optString("tag_name").replace("\r\n", ""));
                textView.setBackgroundResource(R.drawable.common_label_default_style);
                textView.setPadding(CommonUtils.dp2px(8f), CommonUtils.dp2px(8f), CommonUtils.dp2px(8f), CommonUtils.dp2px(8f));
                // Re-marks tags that are already chosen, for example seeded from the intent.
                // setTagState then puts this server object into the map in place of the seeded one
                // with the same id. Tags not found here keep a null view tag, which onTagClick
                // treats as unselected.
                if (selectedTags.get(tag.optString("id")) != null) {
                    tag.put("selected", true);
                    setTagState(textView, tag.optBoolean("selected"), tag);
                }
                view.setOnClickListener(v -> onTagClick(textView, tag, v));
                layout.addView(view);
            }
        } catch (Exception e) {
            // An exception stops the loop, so the tags after the failing one are not shown.
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void onDeleteTagClick(JSONObject json, View view) {
        deleteTag(json);
    }

    /**
     * The view tag "1" written by setTagState marks a selected chip. Deselecting is always
     * allowed, and selecting is refused once three are chosen: with 3 selected, a fourth click
     * only shows a toast, while clicking a selected chip drops the count to 2.
     */
    private void onTagClick(TextView labelText, JSONObject json, View view) {
        try {
            // The cast to CharSequence fits because setTagState stores a String. A fresh chip's
            // null tag does not equal "1".
            if (TextUtils.equals("1", (CharSequence) labelText.getTag())) {
                json.put("selected", false);
                setTagState(labelText, false, json);
            } else if (selectedTags.size() >= 3) {
                ToastUtil.showToast("最多只能选择3个");
            } else {
                json.put("selected", true);
                setTagState(labelText, true, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存
     */
    private void saveTag(String inputString, Dialog dialog) {
        // Sends the typed name with the category id. The dialog is handed on so it closes only
        // when the save succeeds.
        showLoadingDialog("正在添加...");
        HashMap<String, String> map = new HashMap<>();
        map.put("part", "skillTag");
        map.put("jobsort_id", jobsortId);
        map.put("tag_name", inputString);
        NetWorkRequest.request(this, "save_resume", map, response -> onSaveTagResponse(dialog, response));
    }

    /**
     * On success, the returned tag is marked selected and put straight into selectedTags, skipping
     * onTagClick's limit; onClick refuses to open the dialog when exactly three are selected. The
     * tag is then appended and the custom group is redrawn, which highlights it and updates the
     * counter. The loading dialog closes in every case.
     */
    private void onSaveTagResponse(Dialog dialog, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                JSONObject data = jsonObject.optJSONObject("data");
                // Needed when the load gave no "custom_tag" array or failed.
                if (customTags == null) customTags = new JSONArray();
                data.put("selected", true);
                selectedTags.put(data.optString("id"), data);
                customTags.put(data);
                renderTags(customizeLayout, customTags, true);
                if (dialog != null) dialog.dismiss();
                ToastUtil.showToast("添加标签成功");
            } else {
                ToastUtil.showToast(jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
            ToastUtil.showToast("添加标签失败");
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * The id goes out as "div_id" and is also captured so the response knows which tag to remove.
     */
    private void deleteTag(JSONObject json) {
        showLoadingDialog("正在删除...");
        String tagId = json.optString("id");
        HashMap<String, String> map = new HashMap<>();
        map.put("part", "skillTag");
        map.put("div_id", tagId);
        NetWorkRequest.request(this, "delete_resume", map, response -> onDeleteTagResponse(tagId, response));
    }

    private void onDeleteTagResponse(String tagId, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                // Removed whether or not it was selected. The counter is set here because no
                // setTagState call runs for a chip that is about to disappear.
                selectedTags.remove(tagId);
                confirmButton.setText(MessageFormat.format("确定（已设置{0}/3 ）", selectedTags.size()));
                // The array returned here becomes the new customTags and is redrawn.
                JSONArray customs = JsonUtils.removeWhereFieldEquals(customTags, "id", tagId);
                customTags = customs;
                renderTags(customizeLayout, customs, true);
            } else {
                ToastUtil.showToast(jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            // A parse error only closes the loading dialog, with no message.
            e.getLocalizedMessage();
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Each object in the "jobsort_tag" JSON array is seeded by id. Seeding does not enforce the
     * limit, so four seeded tags leave selection blocked until one is deselected.
     */
    private void readIntentData() {
        try {
            Intent intent = getIntent();
            if (intent == null) return;
            //获取职位分类id
            jobsortId = intent.getStringExtra("jobsort_id");
            workId = intent.getStringExtra("work_id");
            String jobsortTag = intent.getStringExtra("jobsort_tag");
            if (!TextUtils.isEmpty(jobsortTag)) {
                JSONArray tagArray = new JSONArray(jobsortTag);
                for (int idx = 0; idx < tagArray.length(); idx++) {
                    JSONObject tag = tagArray.optJSONObject(idx);
                    selectedTags.put(tag.optString("id"), tag);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        // Sits outside the try so the load still runs when the extras are missing or the tag JSON
        // is malformed.
        showLoadingState(1);
        loadTags();
    }

    /**
     * Must run before readIntentData, since the load callbacks write to these views.
     */
    private void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitleText("选择职业标签");
        skillTagTitle = findViewById(R.id.tv_skillTagTitle);
        abilityTagTitle = findViewById(R.id.tv_abilityTagTitle);
        abilityBottomLine = findViewById(R.id.v_abilityBottomLine);
        confirmButton = findViewById(R.id.bt_selectTagOk);
        skillLayout = findViewById(R.id.al_skillLayout);
        abilityLayout = findViewById(R.id.al_abilityLayout);
        customizeLayout = findViewById(R.id.al_customizeLayout);
        // onClick handles this view's id to open the add-tag dialog.
        findClickableView(R.id.tv_addCustomTag, true);
        //设置间距
        skillLayout.setSpacing(10, 10);
        abilityLayout.setSpacing(10, 10);
        customizeLayout.setSpacing(10, 10);
        // Routes confirm clicks to onClick, which handles bt_selectTagOk.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    /**
     * Adding is refused at three selected tags or three custom tags. Confirm packs the map's
     * values into one array and finishes with RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_addCustomTag) {
            if (selectedTags.size() == 3) {
                showMessageDialog("最多设置3个职业标签");
                return;
            }
            if (customTags != null && customTags.length() == 3) {
                showMessageDialog("最多添加3个自定义标签");
                return;
            }
            InputTagDialog inputTagDialog = new InputTagDialog(this);
            inputTagDialog.setOnConfirmListener(inputString -> onNewTagInput(inputTagDialog, inputString));
            inputTagDialog.show();
        } else if (id == R.id.bt_selectTagOk) {
            // The result order follows HashMap iteration, not the order in which tags were picked.
            Set<Map.Entry<String, JSONObject>> entries = selectedTags.entrySet();
            Iterator<Map.Entry<String, JSONObject>> iterator = entries.iterator();
            JSONArray newTagArray = new JSONArray();
            while (iterator.hasNext()) {
                newTagArray.put(iterator.next().getValue());
            }
            Intent data = new Intent();
            data.putExtra("selectJobTag", newTagArray.toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Keeps the dialog reference so onSaveTagResponse can dismiss it after a successful save.
     */
    private void onNewTagInput(InputTagDialog dialog, String inputString) {
        saveTag(inputString, dialog);
    }

    /**
     * Sets the view tag to "1" or "0" for onTagClick to read, changes text colour and background,
     * and adds or removes the map entry by id. It then rewrites the counter, e.g. with two entries
     * the button reads "确定（已设置2/3 ）".
     */
    private void setTagState(TextView tv, boolean selected, JSONObject json) {
        if (tv == null) return;
        String checkValue = selected ? "1" : "0";
        Drawable background = selected ? getResources().getDrawable(R.drawable.common_label_selected_style) :
                getResources().getDrawable(R.drawable.common_label_default_style);
        tv.setTag(checkValue);
        tv.setTextColor(ContextCompat.getColor(this, selected ? R.color.base_color : R.color.color_222222));
        tv.setBackground(background);
        if (selected) {
            selectedTags.put(json.optString("id"), json);
        } else {
            selectedTags.remove(json.optString("id"));
        }
        confirmButton.setText(MessageFormat.format("确定（已设置{0}/3 ）", selectedTags.size()));
    }

    /**
     * The views are set up first because readIntentData starts the network load at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_select_job_tag);
        initViews();
        readIntentData();
    }
}
