/*
 * Full-screen popup with a single-choice filter list: company size when type is "1", company
 * nature for any other type. The constructor inflates the frame, then fillItems builds one row per
 * option and highlights rows whose code is in the selected list. Tapping a row highlights it and
 * sets the selection to that one code. If a listener is set, the row's code and name are reported
 * and the popup closes. Tapping the dimmed backdrop also tells the listener to dismiss.
 * showAsDropDown sizes the popup to fill the space from the anchor down to the screen bottom.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterListPopup extends PopupWindow implements View.OnClickListener {
    private LinearLayout itemContainer;
    /**
     * A list passed by the caller is kept by reference, so a row tap clears and refills the
     * caller's own list.
     */
    private List<String> selectedCodes = new ArrayList<>();
    private Activity activity;
    private String type;
    /**
     * The one highlighted row; selectItem moves the highlight here, so at most one row is shown as
     * selected.
     */
    private View selectedView;
    private FilterSelectListener listener;

    public FilterListPopup(Activity activity, String type, List<String> codes) {
        this.activity = activity;
        this.type = type;
        if (codes != null) {
            this.selectedCodes = codes;
        }
        initView();
        fillItems();
    }

    private void fillItems() {
        if (TextUtils.isEmpty(type) || activity == null) {
            return;
        }
        itemContainer.removeAllViews();
        try {
            JSONObject itemObject = null;
            JSONArray data = null;
            if ("1".equals(type)) {
                data = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]");
            } else {
                data = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]");
            }
            for (int i = 0; i < data.length(); i++) {
                itemObject = data.optJSONObject(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_scren_and_time_condition_item, null);
                TextView name = view.findViewById(R.id.tv_name);
                ImageView correct = view.findViewById(R.id.iv_select);
                String itemName = itemObject.optString("name");
                name.setText(itemName);
                view.setTag("0");
                name.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
                correct.setVisibility(View.GONE);
                final String code = itemObject.optString("code");
                // Any row whose code matches a selected code is highlighted; if several rows
                // match, the last one keeps the highlight because selectItem un-highlights the
                // previous one.
                for (String selectedCode : selectedCodes) {
                    if (code.equals(selectedCode)) {
                        selectItem(view);
                    }
                }
                itemContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // updateItemState and fillItems always set a tag of "0" or "1", so the
                        // click goes through for any row, including the one already selected.
                        if (v.getTag() != null) {
                            selectItem(v);
                            selectedCodes.clear();
                            selectedCodes.add(code);
                            // Without a listener the selection still changes, but the popup stays
                            // open.
                            if (listener != null) {
                                listener.onItemSelected(code, itemName);
                                dismiss();
                            }
                        }

                    }
                });
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }


    }

    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_screen_and_time_condition, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        itemContainer = contentView.findViewById(R.id.ll_item);
        LinearLayout popup = contentView.findViewById(R.id.ll_popup);
        // Alpha 110 of 255 draws the backdrop at about 43% opacity; a click on it closes the popup
        // through onClick.
        popup.getBackground().setAlpha(110); //0~255透明度值
        popup.setOnClickListener(this);
        contentView.findViewById(R.id.btn_clear).setOnClickListener(this);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        contentView.findViewById(R.id.ll_btn).setVisibility(View.GONE);

    }


    /**
     * Tag "1" marks a selected row and "0" an unselected one; the text color and the check icon
     * follow the same flag.
     */
    private void updateItemState(View itemView, boolean selected) {
        TextView v = itemView.findViewById(R.id.tv_name);
        v.setTextColor(ContextCompat.getColor(activity, selected ? R.color.base_color : R.color.color_222222));
        itemView.findViewById(R.id.iv_select).setVisibility(selected ? View.VISIBLE : View.GONE);
        itemView.setTag(selected ? "1" : "0");
    }

    /**
     * Given a view, highlights it, clears the previous selectedView and then replaces it. Given
     * null, re-applies the highlight to the current selectedView, or does nothing if there is
     * none.
     */
    private void selectItem(View itemView) {
        if (itemView == null && selectedView != null) {
            updateItemState(selectedView, true);
            return;
        }

        if (itemView != null && selectedView != null) {
            updateItemState(itemView, true);
            updateItemState(selectedView, false);
            selectedView = itemView;
        } else if (itemView != null) {
            updateItemState(itemView, true);
            selectedView = itemView;
        }
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Only replaces the stored type and selection; rows already built are not redrawn here.
     */
    public void setFilterData(String type, List<String> codes) {
        if (codes != null) {
            selectedCodes = codes;
        }
        this.type = type;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_popup) {
            if (listener != null) {
                listener.dismiss();
            }
            dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        int height = 0;
        // Below API 24 the popup keeps the MATCH_PARENT height set in initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.bottom;
            int navigationBarHeight = CommonUtils.getNavigationBarHeight(activity);
            boolean hasNavigationBar = visibleHeight != CommonUtils.getDisplayMetrics(activity).heightPixels;
            // 这里计算要showAsDropDown的View自己的位置和高度
            Rect location = new Rect();
            anchor.getGlobalVisibleRect(location);
            // The height runs from the anchor's bottom edge to the display bottom. The navigation
            // bar height is added when the visible frame ends above the display height. Example:
            // display 2000 px, frame bottom 1880, navigation bar 120, anchor bottom 400 gives 2000
            // − 400 + 120 = 1720.
            height = anchor.getResources().getDisplayMetrics().heightPixels - location.bottom + (hasNavigationBar ? navigationBarHeight : 0);
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * code is the option's code string and name its display text; dismiss is called when the
     * backdrop is tapped.
     */
    public interface FilterSelectListener {
        /**
         * 选择条件
         *
         * @param code
         */
        public void onItemSelected(String code, String name);

        /**
         * 关闭弹窗
         */
        public void dismiss();

    }
}
