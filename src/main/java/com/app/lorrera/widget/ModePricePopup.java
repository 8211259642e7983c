/*
 * A full-width drop-down filter that lists either price ranges or room counts as tappable text
 * rows, built from one of two inline JSON arrays. The constructor calls refreshCondition, and the
 * caller can call it again to switch the same popup between the two lists. The row whose code
 * equals selectedId is coloured base_color. A tap passes the row's code and name to the
 * ModeSelectListener, and nothing here dismisses the popup, so closing it is left to the caller.
 * showAsDropDown sizes the popup to fill the screen below its anchor.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 租房价格/户型筛选弹窗：conditionName 为 clickPriceCondition 时列出价格区间，否则列出户型；选中项的 code 即 fee_id / type_id
 */
public class ModePricePopup extends PopupWindow {

    public interface ModeSelectListener {
        void onModeSelected(String id, String name);
    }

    /**
     * Each entry's code is what the listener receives as id. A null selectedId highlights no row,
     * because code.equals(null) is false.
     */
    private static final String PRICE_OPTIONS = "[{'code':'','name':'不限'},{'code':'1','name':'500元以下'},{'code':'2','name':'500-1000元'},{'code':'3','name':'1000-1500元'},{'code':'4','name':'1500-2000元'},{'code':'5','name':'2000-3000元'},{'code':'6','name':'3000元以上'}]";
    private static final String MODE_OPTIONS = "[{'code':'','name':'不限'},{'code':'1','name':'一室'},{'code':'2','name':'二室'},{'code':'3','name':'三室'},{'code':'4','name':'四室及以上'}]";

    private Activity activity;
    private LinearLayout optionLayout;
    private ModeSelectListener listener;

    public ModePricePopup(Activity activity, String conditionName, String selectedId) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_mode_price, null);
        optionLayout = view.findViewById(R.id.ll_options);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside does not close the popup, so the caller has to dismiss it.
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.color_00000000)));
        refreshCondition(conditionName, selectedId);
    }

    public void setOnModeSelectListener(ModeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the option rows for the given condition and marks the one whose code is selectedId.
     */
    public void refreshCondition(String conditionName, String selectedId) {
        optionLayout.removeAllViews();
        try {
            // Any conditionName other than "clickPriceCondition", including null, picks the
            // room-count list.
            JSONArray options = new JSONArray("clickPriceCondition".equals(conditionName) ? PRICE_OPTIONS : MODE_OPTIONS);
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.optJSONObject(i);
                final String code = option.optString("code");
                final String name = option.optString("name");
                // Passing the parent with attachToRoot false gives the row layout params for
                // optionLayout without adding it yet; addView below adds it.
                View itemView = LayoutInflater.from(activity).inflate(R.layout.dialog_scroll_right_item, optionLayout, false);
                TextView textView = itemView.findViewById(R.id.tv_right);
                textView.setText(name);
                textView.setTextColor(ContextCompat.getColor(activity, code.equals(selectedId) ? R.color.base_color : R.color.color_333333));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at tap time, so a listener set after the rows
                        // were built still receives the taps.
                        if (null != listener) {
                            listener.onModeSelected(code, name);
                        }
                    }
                });
                optionLayout.addView(itemView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above the height becomes the distance from the anchor's bottom to the
        // screen bottom: a 1920 px tall display with the anchor ending at 400 px gives 1520 px.
        // Below API 24 the WRAP_CONTENT height from the constructor stays. The height set here
        // also stays for later shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect anchorRect = new Rect();
            anchor.getGlobalVisibleRect(anchorRect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - anchorRect.bottom);
        }
        super.showAsDropDown(anchor);
    }
}
