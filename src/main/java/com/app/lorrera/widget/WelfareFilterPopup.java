/*
 * Shows a full-screen drop-down filter with a salary range slider and toggleable benefit labels.
 * The choice is reported as a SparseArray: key 0 holds the minimum salary, key 1 the maximum and
 * key 2 a comma-separated list of benefit codes. The constructor builds the views first and then
 * restores state from the given conditions, because restoring needs the slider and the label
 * container. Slider moves write keys 0 and 1 straight into conditions, while label taps edit
 * selectedCodes, which is joined into key 2 only when OK is pressed. Clear resets the slider, the
 * labels and all conditions, and a tap on the dimmed backdrop closes the popup and notifies the
 * listener.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.lorrera.component.weight.DoubleSideSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 福利筛选: 薪资区间和福利标签
 */
public class WelfareFilterPopup extends PopupWindow implements View.OnClickListener {
    private FilterPopupListener listener;
    private DoubleSideSeekBar salarySeekBar;
    private TextView salaryText;
    private AutoLineFeedWidget welfareWidget;
    /**
     * Holds the labels currently drawn as selected, so Clear can reset their look without walking
     * the container.
     */
    private List<TextView> selectedLabels = new ArrayList<>(); //已选中的标签
    /**
     * A SparseArray passed in is used directly, so slider moves and OK write into the caller's own
     * object.
     */
    private SparseArray<String> conditions = new SparseArray<>(); //筛选条件
    /**
     * Benefit codes currently ticked; a label must be toggled off, which removes its code, before
     * it can add the code again.
     */
    private List<String> selectedCodes = new ArrayList<>();
    private Activity activity;

    public WelfareFilterPopup(Activity activity, SparseArray<String> conditions) {
        this.activity = activity;
        if (conditions != null) {
            this.conditions = conditions;
        }
        // initView must run before initData, because restoreSalary and renderWelfareLabels use
        // salarySeekBar and welfareWidget.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */

    private void initData() {
        try {
            if (activity == null) {
                return;
            }
            selectedCodes.clear();
            restoreSalary();
            if (conditions.size() > 0) {
                // Key 2 holds codes such as "01,03", which are split into selectedCodes so the
                // matching labels render as selected.
                if (!TextUtils.isEmpty(conditions.get(2))) {
                    String[] split = conditions.get(2).split(",");
                    if (split.length > 0) {
                        selectedCodes.addAll(Arrays.asList(split));
                    }
                }
            }
            // The labels come from a fixed inline JSON list of five code and name pairs, not from
            // the conditions.
            renderWelfareLabels(new JSONArray("[{'code':'01','name':'五险'},{'code':'02','name':'住房公积金'},{'code':'03','name':'包吃'},{'code':'04','name':'包住'},{'code':'05','name':'周末双休'}]"));
        } catch (Exception e) {
            // Exceptions are caught and ignored, which leaves whatever was built up to that point.
            e.getLocalizedMessage();
        }
    }

    /**
     * 回显薪资值
     */
    private void restoreSalary() {
        try {
            String min = conditions.get(0);
            String max = conditions.get(1);
            int left = 0, right = 0;
            if (!TextUtils.isEmpty(min)) {
                // Conditions hold salaries in units and the slider works in thousands, so "5000"
                // becomes 5; integer division drops the remainder, so "5500" also gives 5, and a
                // non-numeric value throws and skips the slider update.
                left = Integer.valueOf(min) / 1000;
            }
            if (!TextUtils.isEmpty(max)) {
                right = Integer.valueOf(max) / 1000;
            }
            // With neither bound set, the default range text is shown and the slider spans its
            // full range; with only a minimum, for example "5000", the slider spans 5 to its
            // largest value, and with only a maximum the left end stays 0.
            if (left == 0 && right == 0) {
                setSalaryText("1千-不限");
                left = salarySeekBar.getSmallValue();
                right = salarySeekBar.getBigValue();
            } else if (TextUtils.isEmpty(max)) {
                right = salarySeekBar.getBigValue();
            }
            salarySeekBar.setValues(left, right);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_wekfare_condition, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(view);

        LinearLayout llPopup = view.findViewById(R.id.ll_popup);
        // An alpha of 110 out of 255 makes the backdrop partly see-through; onClick treats a tap
        // on it as a dismiss.
        llPopup.getBackground().setAlpha(110);
        llPopup.setOnClickListener(this);

        salarySeekBar = (DoubleSideSeekBar) view.findViewById(R.id.salary_seekBar);
        salaryText = (TextView) view.findViewById(R.id.tv_salary);
        welfareWidget = (AutoLineFeedWidget) view.findViewById(R.id.al_welfare);
        welfareWidget.setSpacing(10, 10);
        Button clear = (Button) view.findViewById(R.id.btn_clear);
        Button ok = (Button) view.findViewById(R.id.btn_ok);
        clear.setOnClickListener(this);
        ok.setOnClickListener(this);
        // Every slider move rewrites the salary keys in conditions at once, before OK is pressed.
        salarySeekBar.setOnSeekBarChangeListener((leftValue, leftText, rightValue, rightText) -> onSalaryChanged(leftValue, leftText, rightValue, rightText));
        // Placeholder text; restoreSalary replaces it only when no salary bound is set.
        setSalaryText("不限");
    }

    private void onSalaryChanged(int leftValue, String leftText, int rightValue, String rightText) {
        // A thumb at the slider's end stores "", meaning no bound; otherwise the value times 1000
        // is stored, so a left value of 8 stores "8000".
        conditions.put(0, leftValue == salarySeekBar.getSmallValue() ? "" : String.valueOf(leftValue * 1000));
        conditions.put(1, rightValue == salarySeekBar.getBigValue() ? "" : String.valueOf(rightValue * 1000));
        setSalaryText(leftText + "-" + (TextUtils.isEmpty(rightText) ? "不限" : rightText));
    }

    /**
     * 渲染福利标签
     */

    private void renderWelfareLabels(JSONArray welfare) {
        try {
            welfareWidget.removeAllViews();
            for (int i = 0; i < welfare.length(); i++) {
                JSONObject object = welfare.optJSONObject(i);
                String name = object.optString("name");
                String code = object.optString("code");
                // The click listener sits on the inflated root, but it reads and flips the tag of
                // the inner TextView.
                View welfareView = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_more_condition_lable, null);
                TextView labelView = welfareView.findViewById(R.id.tv_lable);
                labelView.setText(name);
                setLabelState(labelView, selectedCodes.contains(code));
                welfareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setLabelState always sets a tag, so the tag is non-null here; a tap on a
                        // selected label removes its code, a tap on an unselected one adds it, and
                        // the label is redrawn in the opposite state.
                        if (labelView.getTag() != null) {
                            boolean tag = "1".equals(labelView.getTag().toString());
                            if (tag) {
                                selectedCodes.remove(code);
                            } else {
                                selectedCodes.add(code);
                            }
                            setLabelState(labelView, !tag);
                        }
                    }
                });
                welfareWidget.addView(welfareView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Keeps the tag, text color, background and selectedLabels membership in step, so Clear resets
     * exactly the labels drawn as selected.
     */
    private void setLabelState(TextView view, boolean select) {
        if (view == null) {
            return;
        }
        String tab = select ? "1" : "0";
        Drawable drawable = select ? activity.getResources().getDrawable(R.drawable.common_label_selected_style) : activity.getResources().getDrawable(R.drawable.common_label_default_style);
        view.setTag(tab);
        view.setTextColor(ContextCompat.getColor(activity, select ? R.color.base_color : R.color.color_222222));
        view.setBackground(drawable);
        if (select) {
            selectedLabels.add(view);
        } else {
            selectedLabels.remove(view);
        }
    }

    private void setSalaryText(String text) {
        // The range text is wrapped in a colored font tag after the fixed label and parsed with
        // Html.fromHtml.
        salaryText.setText(Html.fromHtml("薪资  <font color=#1ac9a6>( " + text + " )</font>"));
    }

    public void setListener(FilterPopupListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces conditions for later slider moves and for OK only; the slider and labels are not
     * redrawn here.
     */
    public void setConditions(SparseArray<String> conditions) {
        if (conditions != null) {
            this.conditions = conditions;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_popup:
                if (listener != null) {
                    // The listener is told before the popup closes; with no listener set, the
                    // popup simply closes.
                    listener.dismiss();
                }
                dismiss();
                break;

            case R.id.btn_ok:
                if (listener != null) {
                    // Joins selectedCodes in tap order with commas, so ["03","01"] gives "03,01"
                    // and no selection stores "" under key 2; without a listener, key 2 is left
                    // untouched.
                    String welfareCodes = "";
                    if (selectedCodes != null && selectedCodes.size() > 0) {
                        for (int i = 0; i < selectedCodes.size(); i++) {
                            welfareCodes += selectedCodes.get(i) + (i == selectedCodes.size() - 1 ? "" : ",");
                        }
                    }
                    conditions.put(2, welfareCodes.trim());
                    listener.onConfirm(conditions);
                }
                dismiss();
                break;

            case R.id.btn_clear:
                // Conditions are cleared first so that restoreSalary finds no bounds and resets
                // the slider to its full span with the default text.
                conditions.clear();
                selectedCodes.clear();
                restoreSalary();
                // Only the labels held in selectedLabels are redrawn, and the list is then emptied
                // because none of them stays selected.
                for (TextView view : selectedLabels) {
                    view.setTag("0");
                    view.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
                    view.setBackground(activity.getResources().getDrawable(R.drawable.common_label_default_style));
                }
                selectedLabels.clear();
                break;
        }
    }

    /**
     * 7.0及以上将弹窗高度设为锚点下方到屏幕底部的距离
     */

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above the height is set to the space from the anchor's bottom to the
        // screen bottom; below that, the MATCH_PARENT height from initView is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int usableHeight = visibleFrame.bottom;
            int navBarHeight = CommonUtils.getNavigationBarHeight(activity);
            //可见区域底部与屏幕高度不一致时加上导航栏高度
            boolean hasNavigationBar = usableHeight != CommonUtils.getDisplayMetrics(activity).heightPixels;
            Rect frame = new Rect();
            anchor.getGlobalVisibleRect(frame);
            // For example, a screen height of 1920, an anchor bottom of 400 and a counted
            // navigation bar of 120 give 1920 - 400 + 120 = 1640.
            int heightDiff = anchor.getResources().getDisplayMetrics().heightPixels - frame.bottom + (hasNavigationBar ? navBarHeight : 0);
            setHeight(heightDiff);
        }
        super.showAsDropDown(anchor);
    }


    /**
     * dismiss is called only for backdrop taps, and onConfirm receives the same conditions object
     * that the popup writes into.
     */
    public interface FilterPopupListener {
        void dismiss();

        void onConfirm(SparseArray<String> conditions);
    }

}
