package com.app.lorrera.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.app.lorrera.widget.date.OptionsPopup;
import com.app.lorrera.widget.date.TimePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The wheel pickers of the resume and house forms. A code picker shows the options of a code type
 * and writes the chosen name into the TextView and its code into the tag; a number picker
 * (TimePopup) writes a date, a year or a number as its mode shows it.
 */
public class OptionPickerHelper {
    private static final OptionPickerHelper instance = new OptionPickerHelper();

    /** Code type to {code, name} options. */
    private static final Map<String, String[][]> OPTIONS = new HashMap<>();
    /** Linked code types: the first level, and for each of its options the second level. */
    private static final Map<String, String[][]> LINKED_PARENTS = new HashMap<>();
    private static final Map<String, String[][][]> LINKED_CHILDREN = new HashMap<>();

    static {
        String[][] degrees = {{"01", "初中"}, {"02", "高中"}, {"03", "中专/中技"}, {"05", "大专"}, {"06", "本科"}, {"07", "硕士"}, {"08", "博士"}};
        String[][] jobStates = {{"1", "不在职，正在找工作"}, {"2", "在职，打算近期换工作"}, {"3", "在职，有更好的机会才考虑"}, {"4", "不考虑换工作"}};
        OPTIONS.put("12", degrees);
        OPTIONS.put("15", jobStates);
        OPTIONS.put("16", new String[][]{{"1", "全职"}, {"2", "兼职"}, {"3", "实习"}});
        OPTIONS.put("17", new String[][]{{"1", "学历教育"}, {"2", "职业技能培训"}});
        OPTIONS.put("20", new String[][]{{"1", "整租"}, {"2", "合租"}});
        OPTIONS.put("21", new String[][]{{"1", "押一付一"}, {"2", "押一付二"}, {"3", "押一付三"}, {"4", "押二付一"}, {"5", "半年付"}, {"6", "年付"}});
        OPTIONS.put("22", new String[][]{{"0", "不限"}, {"1", "近一天"}, {"3", "近三天"}, {"7", "近七天"}});
        OPTIONS.put("23", new String[][]{{"1", "1公里以内"}, {"2", "3公里以内"}, {"3", "5公里以内"}, {"4", "10公里以内"}});
        OPTIONS.put("24", new String[][]{{"01", "一般"}, {"02", "良好"}, {"03", "熟练"}, {"04", "精通"}});
        OPTIONS.put("25", new String[][]{{"01", "面议"}, {"02", "2000以下"}, {"03", "2000-3000"}, {"04", "3000-5000"},
                {"05", "5000-8000"}, {"06", "8000-12000"}, {"07", "12000-20000"}, {"08", "20000以上"}});

        // 26: job state, then when the seeker can start; "不考虑换工作" has no start time.
        LINKED_PARENTS.put("26", jobStates);
        String[][] employed = {{"03", "一个月内"}, {"04", "三个月内"}, {"05", "到岗时间另议"}};
        LINKED_CHILDREN.put("26", new String[][][]{{{"01", "随时到岗"}, {"02", "一周内"}, {"03", "一个月内"}}, employed, employed, {{"", ""}}});
        // 27: degree, then full-time or not.
        LINKED_PARENTS.put("27", degrees);
        String[][][] studyModes = new String[degrees.length][][];
        for (int i = 0; i < degrees.length; i++) {
            studyModes[i] = new String[][]{{"1", "全日制"}, {"2", "非全日制"}};
        }
        LINKED_CHILDREN.put("27", studyModes);
    }

    public interface SimpleCallback {
        void onSelected();
    }

    /** Told when a picker chained to the next one is done. */
    public interface OptionPickerSimpleListener extends SimpleCallback {
        void onFinish();

        @Override
        default void onSelected() {
            onFinish();
        }
    }

    public interface LinkedCallback {
        void onSelected(String firstCode, String firstText, String secondCode, String secondText);
    }

    public static OptionPickerHelper getInstance() {
        return instance;
    }

    /** The {code, name} options of a code type; empty for an unknown type. */
    public static String[][] getOptions(String codeType) {
        String[][] options = OPTIONS.get(codeType);
        return options == null ? new String[0][] : options;
    }

    ///////////////////////////////////////// code pickers /////////////////////////////////////////

    public void showPicker(Activity activity, TextView textView, String codeType, String title) {
        showPickerWithCancel(activity, textView, codeType, "", title, null, null);
    }

    public void showPickerWithCallback(Activity activity, TextView textView, String codeType, String title, SimpleCallback callback) {
        showPickerWithCancel(activity, textView, codeType, "", title, callback, null);
    }

    /**
     * The wheel starts on selectedCode, or on the code in the view's tag when that is empty.
     */
    public void showPickerWithCancel(Activity activity, final TextView textView, String codeType, String selectedCode, String title,
                                     final SimpleCallback callback, OptionsPopup.OnCancelListener cancelListener) {
        final String[][] options = getOptions(codeType);
        if (options.length == 0 || activity == null || activity.isFinishing()) {
            return;
        }
        String current = TextUtils.isEmpty(selectedCode) ? CommonUtils.getViewTag(textView) : selectedCode;
        OptionsPopup popup = new OptionsPopup(activity, title);
        popup.wheelGroup.setItems(column(options, 1), Math.max(indexOf(options, 0, current), 0));
        popup.setSubmitListener((option1, option2, option3) -> {
            textView.setText(options[option1][1]);
            textView.setTag(options[option1][0]);
            if (callback != null) {
                callback.onSelected();
            }
        });
        popup.setCancelListener(cancelListener);
        popup.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Two linked wheels (26: job state and start time, 27: degree and study mode), starting on the
     * given texts; the callback gets both codes and texts.
     */
    public void showLinkedPicker(Activity activity, TextView anchor, String title, String codeType, String firstText, String secondText,
                                 final LinkedCallback callback) {
        final String[][] parents = LINKED_PARENTS.get(codeType);
        final String[][][] children = LINKED_CHILDREN.get(codeType);
        if (parents == null || activity == null || activity.isFinishing()) {
            return;
        }
        int first = Math.max(indexOf(parents, 1, firstText), 0);
        int second = Math.max(indexOf(children[first], 1, secondText), 0);
        ArrayList<ArrayList<String>> childNames = new ArrayList<>();
        for (String[][] child : children) {
            childNames.add(column(child, 1));
        }
        OptionsPopup popup = new OptionsPopup(activity, title);
        popup.wheelGroup.setTwoLevelItems(column(parents, 1), childNames, true, first, second);
        popup.setSubmitListener((option1, option2, option3) -> {
            String[] parent = parents[option1];
            String[][] child = children[option1];
            String[] picked = child[Math.min(option2, child.length - 1)];
            if (callback != null) {
                callback.onSelected(parent[0], parent[1], picked[0], picked[1]);
            }
        });
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    ///////////////////////////////////////// number and date pickers /////////////////////////////////////////

    public void showNumberPicker(Activity activity, TextView textView, int mode, String range, String title) {
        showValuePickerWithCancel(activity, textView, "", mode, range, "", title, null, null);
    }

    public void showNumberPickerWithCallback(Activity activity, TextView textView, int mode, String range, String title, SimpleCallback callback) {
        showValuePickerWithCancel(activity, textView, "", mode, range, "", title, callback, null);
    }

    public void showNumberPickerWithHint(Activity activity, TextView textView, String defaultValue, int mode, String range, String title) {
        showValuePickerWithCancel(activity, textView, defaultValue, mode, range, "", title, null, null);
    }

    /** otherName (e.g. "至今") adds a button that writes that text instead of a date. */
    public void showNumberPickerWithUnit(Activity activity, TextView textView, String defaultValue, int mode, String range, String otherName, String title) {
        showValuePickerWithCancel(activity, textView, defaultValue, mode, range, otherName, title, null, null);
    }

    public void showDatePickerWithCallback(Activity activity, TextView textView, String defaultValue, int mode, String range, String otherName,
                                           String title, SimpleCallback callback) {
        showValuePickerWithCancel(activity, textView, defaultValue, mode, range, otherName, title, callback, null);
    }

    /**
     * mode is TimePopup's (1 year-month-day, 2 year-month, 3 and 6 year alone) and range its year
     * range ("1" birthdays, "2" past years, "3" body heights 150-220, "5" study years). The wheels
     * start on defaultValue, else on the view's text.
     */
    public void showValuePickerWithCancel(Activity activity, final TextView textView, String defaultValue, final int mode, String range,
                                          String otherName, String title, final SimpleCallback callback,
                                          TimePopup.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String start = TextUtils.isEmpty(defaultValue) ? textView.getText().toString().trim() : defaultValue;
        if (!TextUtils.isEmpty(otherName) && start.equals(otherName)) {
            start = "";
        }
        TimePopup popup = new TimePopup(activity, mode, title, otherName);
        popup.initDateWheels(start, range);
        popup.setSingleListener(dateString -> {
            textView.setText(formatPicked(dateString, mode));
            if (callback != null) {
                callback.onSelected();
            }
        });
        popup.setCancelListener(cancelListener);
        popup.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
    }

    /** Mode 7: a start and an end year; the callback gets both. */
    public void showDatePicker(Activity activity, TextView anchor, String title, int mode, String range, String startYear, String endYear,
                               TimePopup.OnRangeSelectListener callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TimePopup popup = new TimePopup(activity, mode, title, "");
        popup.initYearRange(startYear, endYear, range);
        popup.setRangeListener(callback);
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * TimePopup answers "yyyy-MM-dd " or the other button's text. Mode 1 keeps the day, mode 2 the
     * month, modes 3 and 6 only the first number (a year or a height); other texts stay.
     */
    public static String formatPicked(String picked, int mode) {
        String value = picked == null ? "" : picked.trim();
        if (!value.matches("\\d+-\\d{2}-\\d{2}")) {
            return value;
        }
        switch (mode) {
            case 2:
                return value.substring(0, value.lastIndexOf('-'));
            case 3:
            case 6:
                return value.substring(0, value.indexOf('-'));
            default:
                return value;
        }
    }

    private static ArrayList<String> column(String[][] rows, int column) {
        ArrayList<String> values = new ArrayList<>();
        for (String[] row : rows) {
            values.add(row[column]);
        }
        return values;
    }

    private static int indexOf(String[][] rows, int column, String value) {
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < rows.length; i++) {
                if (value.equals(rows[i][column])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
