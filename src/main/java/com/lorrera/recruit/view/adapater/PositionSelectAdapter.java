/*
 * Lists JSON rows on a picker screen and returns the tapped row to the calling screen. tagType is
 * fixed at construction and decides both which field each row shows and which extras the result
 * carries. A tap sets RESULT_OK with those extras and then finishes the hosting activity.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PositionSelectAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Compared with "1" on every bind and every tap, so it must be non-null.
     */
    private String tagType;
    private List<JSONObject> items = new ArrayList<>();

    public PositionSelectAdapter(Activity activity, String tagType) {
        this.activity = activity;
        this.tagType = tagType;
    }

    /**
     * A null list is ignored and the previous rows stay. Any other list is kept as given and the
     * view is refreshed.
     */
    public void setItems(List<JSONObject> list) {
        if (list != null) {
            this.items = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PositionViewHolder positionViewHolder;
        if (view == null) {
            positionViewHolder = new PositionViewHolder();
            view = LayoutInflater.from(this.activity).inflate(R.layout.enp_activity_position_selection_listview_item, null);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_position_name);
            positionViewHolder.stateLayout = (LinearLayout) view.findViewById(R.id.ll_position_state_and_number);
            positionViewHolder.positionNameText = (TextView) view.findViewById(R.id.tv_position_name);
            positionViewHolder.stopText = (TextView) view.findViewById(R.id.tv_position_stop);
            view.setTag(positionViewHolder);
        } else {
            positionViewHolder = (PositionViewHolder) view.getTag();
        }
        final JSONObject row = this.items.get(i);
        // Both views are hidden on every bind, including recycled rows, so this adapter never
        // shows the state area or the stop label.
        positionViewHolder.stateLayout.setVisibility(View.GONE);
        positionViewHolder.stopText.setVisibility(View.GONE);
        // Type "1" lists tags, anything else lists accounts
        String nameKey = "tag_name";
        if (!this.tagType.equals("1")) {
            nameKey = "account_name";
        }
        positionViewHolder.positionNameText.setText(row.optString(nameKey));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // With tagType "1" the result carries tag_name, tag_id, account_id and
                // account_name; with any other tagType it carries only the two account fields.
                // optString fills any missing field with an empty string.
                if (PositionSelectAdapter.this.tagType.equals("1")) {
                    intent.putExtra("tag_name", row.optString("tag_name"));
                    intent.putExtra("tag_id", row.optString("tag_id"));
                }
                intent.putExtra("account_id", row.optString("account_id"));
                intent.putExtra("account_name", row.optString("account_name"));
                // setResult has to run before finish so the caller receives RESULT_OK and this
                // intent when the activity closes.
                PositionSelectAdapter.this.activity.setResult(Activity.RESULT_OK, intent);
                PositionSelectAdapter.this.activity.finish();
            }
        });
        return view;
    }

    public class PositionViewHolder {
        public LinearLayout stateLayout;
        public TextView positionNameText;
        public TextView stopText;
    }
}
