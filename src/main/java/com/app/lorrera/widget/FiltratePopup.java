/*
 * Holds the current choice in three fields: a sex code, an agent code and a list of other codes.
 * After every change it redraws all three chip groups from those fields, building the chips as
 * plain TextViews from fixed JSON option strings. Taps only change the fields. Reset clears them,
 * and confirm hands them to the listener, with the other codes joined as "code," pieces.
 * setSelectedValues puts a previous answer back by splitting that joined text. Confirm does not
 * close the popup.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 租房筛选弹窗：性别限制(sex)、房源来源(agent_type) 单选，其他要求(other_require) 多选，以 "1,3," 的形式交回
 */
public class FiltratePopup extends PopupWindow implements View.OnClickListener {

    public interface FiltrateSelectListener {
        void onFiltrateSelected(String sex, String agentType, String other);
    }

    /**
     * Single quotes are accepted by the org.json parser. The code is what the listener receives,
     * and the name is the chip text.
     */
    private static final String SEX_OPTIONS = "[{'code':'1','name':'不限'},{'code':'2','name':'限女生'},{'code':'3','name':'限男生'}]";
    private static final String AGENT_OPTIONS = "[{'code':'1','name':'个人'},{'code':'2','name':'中介'}]";
    private static final String OTHER_OPTIONS = "[{'code':'1','name':'不带小孩'},{'code':'2','name':'不吸烟'},{'code':'3','name':'不养宠物'}]";

    private Activity activity;
    private LinearLayout sexLayout, agentLayout, otherLayout;
    /**
     * An empty string means nothing is chosen in that group.
     */
    private String sex = "", agentType = "";
    private List<String> others = new ArrayList<>();
    private FiltrateSelectListener listener;

    public FiltratePopup(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_rent_filtrate, null);
        sexLayout = view.findViewById(R.id.ll_sex);
        agentLayout = view.findViewById(R.id.ll_agentType);
        otherLayout = view.findViewById(R.id.ll_otherRequire);
        view.findViewById(R.id.tv_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.color_00000000)));
        refreshOptions();
    }

    public void setOnFiltrateSelectListener(FiltrateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given choices again; other is the "code," list that was handed out before.
     */
    public void setSelectedValues(String sex, String agentType, String other) {
        this.sex = sex;
        this.agentType = agentType;
        others.clear();
        // "1,3," splits into "1" and "3", and empty pieces are skipped, so an empty string gives
        // an empty list.
        for (String code : other.split(",")) {
            if (!TextUtils.isEmpty(code)) {
                others.add(code);
            }
        }
        refreshOptions();
    }

    private void refreshOptions() {
        fillOptions(sexLayout, SEX_OPTIONS, 0);
        fillOptions(agentLayout, AGENT_OPTIONS, 1);
        fillOptions(otherLayout, OTHER_OPTIONS, 2);
    }

    private void fillOptions(LinearLayout layout, String optionJson, final int group) {
        // The chips are rebuilt from scratch on every refresh, so each click listener captures the
        // current code and group.
        layout.removeAllViews();
        try {
            JSONArray options = new JSONArray(optionJson);
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.optJSONObject(i);
                final String code = option.optString("code");
                TextView textView = new TextView(activity);
                // These padding values are in pixels, not dp.
                textView.setPadding(24, 16, 24, 16);
                textView.setText(option.optString("name"));
                // Groups 0 and 1 compare against one code each; group 2 checks whether the code is
                // in the list.
                boolean checked = group == 0 ? code.equals(sex) : group == 1 ? code.equals(agentType) : others.contains(code);
                textView.setSelected(checked);
                textView.setTextColor(ContextCompat.getColor(activity, checked ? R.color.base_color : R.color.color_333333));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the chosen chip clears its group; other requirements toggle one by one.
                        if (group == 0) {
                            sex = code.equals(sex) ? "" : code;
                        } else if (group == 1) {
                            agentType = code.equals(agentType) ? "" : code;
                        } else if (!others.remove(code)) {
                            others.add(code);
                        }
                        // Redraws all three groups, not just the one that was tapped.
                        refreshOptions();
                    }
                });
                layout.addView(textView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset:
                // Reset only clears the chips; it does not call the listener.
                setSelectedValues("", "", "");
                break;
            case R.id.tv_confirm:
                // Codes are joined in tap order, each followed by a comma: choosing 3 and then 1
                // gives "3,1,", and choosing none gives "".
                StringBuilder other = new StringBuilder();
                for (String code : others) {
                    other.append(code).append(",");
                }
                if (null != listener) {
                    listener.onFiltrateSelected(sex, agentType, other.toString());
                }
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From Android N on, the height is set to the screen space below the anchor: a screen
        // height of 2000 with an anchor bottom of 600 gives 1400. On earlier versions the height
        // set in the constructor is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect anchorRect = new Rect();
            anchor.getGlobalVisibleRect(anchorRect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - anchorRect.bottom);
        }
        super.showAsDropDown(anchor);
    }
}
