/*
 * Builds a titled vertical block holding a horizontal strip of text options parsed from JSON, each
 * tagged with its code. selectedCode is the one piece of state. setSelectedCode stores it and
 * recolours every option by comparing its tag, and the constructor, reset and option taps all go
 * through it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One condition of the more-conditions popup: a title over a scrolling row of options from a JSON array of
 * {code, name}. At most one option is chosen; tapping the chosen one again clears it, and no
 * choice means "any" (an empty code).
 */
public class SingleChoiceFilter {

    private final LinearLayout view;
    private final LinearLayout options;
    private String selectedCode = "";

    public SingleChoiceFilter(Activity activity, ViewGroup container, String title, String items) {
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(AppUtils.dip2px(15), AppUtils.dip2px(10), AppUtils.dip2px(15), 0);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        view.addView(titleView);
        options = new LinearLayout(activity);
        // the options run across and scroll, so each shows whole
        HorizontalScrollView strip = new HorizontalScrollView(activity);
        strip.addView(options);
        view.addView(strip);
        try {
            // If the JSON fails to parse or an item is malformed, options stop at that point and
            // those already added stay.
            JSONArray array = new JSONArray(items);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // An item without a code gets the empty string, the same value that stands for no
                // choice.
                final String code = item.optString("code");
                TextView option = new TextView(activity);
                option.setText(item.optString("name"));
                option.setTag(code);
                option.setPadding(AppUtils.dip2px(10), AppUtils.dip2px(6), AppUtils.dip2px(10), AppUtils.dip2px(6));
                option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the chosen option passes the empty code and clears it; tapping
                        // another option switches to that one.
                        setSelectedCode(code.equals(selectedCode) ? "" : code);
                    }
                });
                options.addView(option);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Paints all options in the unselected colour once the row is built.
        setSelectedCode("");
    }

    public View getView() {
        return view;
    }

    public void reset() {
        setSelectedCode("");
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    public void setSelectedCode(String code) {
        // Null becomes the empty code, so getSelectedCode never returns null.
        selectedCode = code == null ? "" : code;
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i);
            // A code that no tag holds is still stored but highlights nothing.
            boolean selected = option.getTag().equals(selectedCode);
            option.setSelected(selected);
            option.setTextColor(ContextCompat.getColor(option.getContext(), selected ? R.color.enp_base_color : R.color.enp_color_base_font));
        }
    }
}
