/*
 * Opens bottom wheel pickers anchored to a target view: one to three option columns, a two-column
 * range, a single list with a callback, or a date. The option and range pickers store the chosen
 * indexes in the view's tag as text, such as "3" or "2-5". They read that tag back to preselect
 * the wheels next time and write the chosen labels into the view's text. showSinglePicker only
 * reports the choice to its listener. The option, range and single pickers are prepared inside a
 * try that swallows exceptions, so a bad tag leaves no picker shown.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.date.DatePickerPopup;
import com.lorrera.recruit.widget.date.WheelPickerPopup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @className: PickerDialogUtils
 * @packageName: com.lorrera.recruit.utils
 * @package: com.lorrera.recruit.utils
 * @describe: 底部选择器工具类
 */
public class PickerDialogUtils {

    /**
     * Fetched once from the constructor's activity and shared by every picker that hides the
     * keyboard.
     */
    private InputMethodManager inputMethodManager = null;

    /**
     * showOptionsPicker, showSinglePicker and showToast use this activity, while showRangePicker
     * and showDatePicker use the activity passed to them.
     */
    private Activity activity;

    public PickerDialogUtils(Activity activity) {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        this.activity = activity;
    }

    /**
     * 显示提示
     *
     * @param msg
     */
    private void showToast(String msg) {
        if (activity == null) {
            return;
        }
        // Despite the name, the message is shown in a CommonDialog rather than a toast.
        CommonDialog commonDialog = new CommonDialog(activity, msg, 1);
        commonDialog.show();
    }

    /**
     * Receives the chosen label and its index from showSinglePicker.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String option, int position);
    }

    /**
     * Called after showOptionsPicker has written the choice into every given view.
     */
    public interface OnConfirmListener {
        void onSelected();
    }

    /**
     * 选择器
     *
     * @param name1Val   标题
     * @param items1     选项1
     * @param items2     选项2
     * @param items3     选项3
     * @param name1View  显示1
     * @param name2View  显示2
     * @param name3View  显示3
     * @param onConfirmListener 确认回调
     */
    private void showOptionsPicker(String name1Val,
                                   String[] items1,
                                   String[] items2,
                                   String[] items3,
                                   final TextView name1View,
                                   final TextView name2View,
                                   final TextView name3View,
                                   final OnConfirmListener onConfirmListener) {

        try {
            // Only the first column and its view are required; the second and third items and
            // views may be null.
            if (activity == null || items1 == null || name1View == null) {
                return;
            }
            //关闭软键盘
            inputMethodManager.hideSoftInputFromWindow(name1View.getWindowToken(), 0);

            // 获取默认选择的key
            int name1ValInt = 0;
            // The tag holds the index written by an earlier onPick. A non-numeric tag throws
            // NumberFormatException, which the catch swallows, so no picker is shown.
            if (name1View.getTag() != null && !TextUtils.isEmpty(name1View.getTag().toString())) {
                name1ValInt = Integer.valueOf(name1View.getTag().toString());
            }
            int name2ValInt = 0;
            if (items2 != null && name2View != null
                    && name2View.getTag() != null && !TextUtils.isEmpty(name2View.getTag().toString())) {
                name2ValInt = Integer.valueOf(name2View.getTag().toString());
            }
            int name3ValInt = 0;
            if (items3 != null && name3View != null
                    && name3View.getTag() != null && !TextUtils.isEmpty(name3View.getTag().toString())) {
                name3ValInt = Integer.valueOf(name3View.getTag().toString());
            }

            // The lists are copied into final variables so the pick listener can index into them
            // after this method returns.
            final ArrayList<String> items1List = new ArrayList<>(Arrays.asList(items1));
            ArrayList<String> items2List = null;
            ArrayList<String> items3List = null;
            if (items2 != null) {
                items2List = new ArrayList<>(Arrays.asList(items2));
            }
            if (items3 != null) {
                items3List = new ArrayList<>(Arrays.asList(items3));
            }
            final WheelPickerPopup wheelPickerPopup = new WheelPickerPopup(activity, name1ValInt, name1Val);
            wheelPickerPopup.wheelOptions.setPicker(items1List, items2List, items3List, name1ValInt, name2ValInt, name3ValInt - 1);
            wheelPickerPopup.showAtLocation(name1View, Gravity.BOTTOM, 0, 0);
            final ArrayList<String> finalItems2List = items2List;
            final ArrayList<String> finalItems3List = items3List;
            wheelPickerPopup.setOnPickListener(new WheelPickerPopup.OnPickListener() {
                @Override
                public void onPick(int v1, int v2, int v3) {
                    // Text and tag are written together so the next call preselects the same
                    // index. Example: picking index 2 of {"A","B","C"} sets text "C" and tag "2".
                    name1View.setText(items1List.get(v1));
                    name1View.setTag(String.valueOf(v1));
                    if (finalItems2List != null && name2View != null) {
                        name2View.setText(finalItems2List.get(v2));
                        name2View.setTag(String.valueOf(v2));
                    }
                    if (finalItems3List != null && name3View != null) {
                        name3View.setText(finalItems3List.get(v3));
                        name3View.setTag(String.valueOf(v3));
                    }
                    // Runs only after all views have been updated.
                    if (onConfirmListener != null) {
                        onConfirmListener.onSelected();
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 区间选择器
     *
     * @param activity
     * @param name1Val
     * @param items1
     * @param items2
     * @param view
     */
    public void showRangePicker(final Activity activity,
                                final String name1Val,
                                final String[] items1,
                                final String[] items2,
                                final TextView view) {
        // Both columns and the view are required here.
        if (activity == null || items1 == null || items2 == null || view == null) {
            return;
        }

        try {
            final String title = name1Val;
            // 获取默认选择的key
            int name1ValInt = 0;
            int name2ValInt = 0;
            if (view.getTag() != null && !TextUtils.isEmpty(view.getTag().toString())) {
                // 获取选中的index
                String tag = view.getTag().toString();
                // Tag "2-5" gives dashIndex 1, so the wheels start at indexes 2 and 5. A tag
                // without a dash makes substring(0, -1) throw, which the catch swallows.
                int dashIndex = tag.indexOf("-");
                name1ValInt = Integer.valueOf(tag.substring(0, dashIndex));
                name2ValInt = Integer.valueOf(tag.substring(dashIndex + 1, tag.length()));
            }
            //关闭软键盘
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            final ArrayList<String> items1List = new ArrayList<>(Arrays.asList(items1));
            final ArrayList<String> items2List = new ArrayList<>(Arrays.asList(items2));
            final WheelPickerPopup wheelRangPickerPopup = new WheelPickerPopup(activity, name1ValInt, title);
            wheelRangPickerPopup.wheelOptions.setPicker(items1List, items2List, null, name1ValInt, name2ValInt, 0);
            wheelRangPickerPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            wheelRangPickerPopup.setOnPickListener(new WheelPickerPopup.OnPickListener() {
                @Override
                public void onPick(int v1, int v2, int v3) {
                    // Only the title "年龄" (age) validates the pair: both labels must parse as
                    // integers and the first must be smaller. "20" and "30" set the text "20-30";
                    // "25" and "25" show an error dialog and leave the view unchanged.
                    if (title.equals("年龄")) {
                        int year1 = Integer.valueOf(items1List.get(v1));
                        int year2 = Integer.valueOf(items2List.get(v2));
                        if (year1 >= year2) {
                            showToast("请选择正确的年龄区间");
                        } else {
                            view.setText(items1List.get(v1) + "-" + items2List.get(v2));
                            // The tag stores indexes, not labels, in the "i-j" form parsed above.
                            view.setTag(String.valueOf(v1 + "-" + v2));
                        }
                    } else {
                        view.setText(items1List.get(v1) + "-" + items2List.get(v2));
                        view.setTag(String.valueOf(v1 + "-" + v2));
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 单数据显示选择器
     *
     * @param name1Val
     * @param items
     * @param name1View
     * @param onItemSelectedListener
     */
    public void showSinglePicker(String name1Val,
                                 String[] items,
                                 final View name1View,
                                 final OnItemSelectedListener onItemSelectedListener) {

        try {
            if (activity == null || items == null || name1View == null) {
                return;
            }
            // 获取默认选择的key
            int name1ValInt = 0;
            // On this picker the keyboard is hidden only when the view already carries a selection
            // tag.
            if (name1View.getTag() != null && !TextUtils.isEmpty(name1View.getTag().toString())) {
                //关闭软键盘
                inputMethodManager.hideSoftInputFromWindow(name1View.getWindowToken(), 0);
                // 获取选中的index
                name1ValInt = Integer.valueOf(name1View.getTag().toString());
            }

            final ArrayList<String> itemList = new ArrayList<>(Arrays.asList(items));
            final WheelPickerPopup wheelSinglePickerPopup = new WheelPickerPopup(activity, name1ValInt, name1Val);
            // This picker never writes the view's text or tag, so preselecting on reopening
            // depends on the caller storing the index as the tag.
            wheelSinglePickerPopup.wheelOptions.setSinglePicker(itemList, name1ValInt);
            wheelSinglePickerPopup.showAtLocation(name1View, Gravity.BOTTOM, 0, 0);
            wheelSinglePickerPopup.setOnPickListener(new WheelPickerPopup.OnPickListener() {
                @Override
                public void onPick(int v1, int v2, int v3) {
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(itemList.get(v1), v1);
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 单选选择器
     *
     * @param hint
     * @param dataItems
     * @param editText
     */
    public void showPicker(final String hint,
                           final String[] dataItems,
                           final TextView editText) {
        // Single column through the tag-writing path, unlike showSinglePicker.
        showOptionsPicker(hint, dataItems, null, null, editText, null, null, null);
    }

    /**
     * 单选选择器,设置回调
     *
     * @param hint
     * @param dataItems
     * @param editText
     * @param onConfirmListener
     */
    public void showPickerWithCallback(final String hint,
                                       final String[] dataItems,
                                       final TextView editText,
                                       final OnConfirmListener onConfirmListener) {

        // Same as showPicker, then notifies onConfirmListener once the view is updated.
        showOptionsPicker(hint, dataItems, null, null, editText, null, null, onConfirmListener);
    }

    /**
     * 日期选择器
     *
     * @param activity
     * @param view
     * @param title
     * @param startYear
     * @param endYear
     * @param defaultText
     */
    public void showDatePicker(Activity activity, final TextView view, String title, int startYear, int endYear, String defaultText) {
        // No null checks or keyboard handling here. The picked date string replaces the view's
        // text and is not stored in the tag.
        final DatePickerPopup datePickerPopup = new DatePickerPopup(activity, DatePickerPopup.Mode.YEAR_MONTH_DAY, defaultText);
        datePickerPopup.setYearRange(startYear, endYear);
        datePickerPopup.showPicker(view, Gravity.BOTTOM, 0, 0, title, 1);
        datePickerPopup.setOnDatePickListener(new DatePickerPopup.OnDatePickListener() {
            @Override
            public void onDatePicked(String date) {
                view.setText(date);
            }
        });
    }
}
