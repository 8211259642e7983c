/*
 * Shows a list of positions (or, in one mode, tags) from JSON rows on a selection screen. Tapping
 * a row hands its name, key and index back through the hosting activity's result and then finishes
 * that activity. The type string given to the constructor decides, for each row, which JSON fields
 * give the name and key, whether the stopped label shows, and whether a state label with a count
 * appears. The editable flag matters only in the counted modes, where it decides whether rows for
 * stopped positions are shown. Rows reuse their child views through a holder stored in each row's
 * tag.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PositionSelectionAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before setItems is called; setItems swaps this reference
     * rather than copying the rows.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Compared with fixed strings in getView through type.equals, so it must not be null; a value
     * that matches no branch leaves the name and key empty.
     */
    private String type = "";
    private boolean editable;

    public PositionSelectionAdapter(Activity activity, String type, boolean editable) {
        this.activity = activity;
        this.type = type;
        this.editable = editable;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Only swaps the list; the ListView shows the new rows after notifyDataSetChanged, which
     * setEditable calls but this method does not.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    /**
     * Rebinds the visible rows, since editable changes which stopped rows are hidden in the
     * counted modes.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PositionSelectionViewHolder holder;
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and cached in the holder set as the tag.
        if (convertView == null) {
            holder = new PositionSelectionViewHolder();
            convertView = inflater.inflate(R.layout.enp_activity_position_selection_listview_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_position_number);
            holder.stateAndNumberLayout = (LinearLayout) convertView.findViewById(R.id.ll_position_state_and_number);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_position_state);
            holder.stopView = (TextView) convertView.findViewById(R.id.tv_position_stop);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_position_name);
            convertView.setTag(holder);
        } else {
            holder = (PositionSelectionViewHolder) convertView.getTag();
        }
        JSONObject object = items.get(position);
        // Reset on every bind because a recycled row may have had its content hidden by the
        // editable rule below.
        holder.itemLayout.setVisibility(View.VISIBLE);
        String station = "";
        String jobKey = "";
        // In search mode the key comes from job_flag instead of job_id, and no state count is
        // shown.
        if (type.equals("get_search_job")) {
            station = object.optString("station");
            jobKey = object.optString("job_flag");
            holder.stateAndNumberLayout.setVisibility(View.GONE);
            // optString returns an empty string for a missing field, so only an explicit "0" hides
            // the stopped label; a missing field or "1" both show it.
            if (object.optString("is_stop").equals("0")) {
                holder.stopView.setVisibility(View.GONE);
            } else {
                holder.stopView.setVisibility(View.VISIBLE);
            }
        } else if (type.equals("get_invite_station")) {//简历邀请
            station = object.optString("station");
            holder.stateAndNumberLayout.setVisibility(View.GONE);
            holder.stopView.setVisibility(View.GONE);
        } else if (type.equals("get_apply_jobs")) {
            station = object.optString("station");
            jobKey = object.optString("job_id");
            if (object.optString("is_stop").equals("0")) {
                holder.stopView.setVisibility(View.GONE);
            } else {
                holder.stopView.setVisibility(View.VISIBLE);
            }
            // The four counted modes (apply, invite, automatic, refuse) share this shape: a fixed
            // state label plus a count read from a mode-specific field, here not_reply_num.
            holder.stateAndNumberLayout.setVisibility(View.VISIBLE);
            holder.stateView.setText("待回复");
            holder.numberView.setText(object.optString("not_reply_num"));
            // Must follow the is_stop check because it reads the visibility that check just set; a
            // stopped position's row content is hidden unless editable is true.
            if (holder.stopView.getVisibility() == View.VISIBLE) {
                holder.itemLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
            }
        } else if (type.equals("get_fav_tag")) {
            // Tag mode reads tag_name and tag_id, so the returned positionName and jobFlag carry a
            // tag rather than a job.
            station = object.optString("tag_name");
            jobKey = object.optString("tag_id");
            holder.stopView.setVisibility(View.GONE);
            holder.stateAndNumberLayout.setVisibility(View.GONE);
        } else if (type.equals("get_recommend_jobs")) {
            station = object.optString("station");
            jobKey = object.optString("job_id");
            if (object.optString("is_stop").equals("0")) {
                holder.stopView.setVisibility(View.GONE);
            } else {
                holder.stopView.setVisibility(View.VISIBLE);
            }
            holder.stateAndNumberLayout.setVisibility(View.GONE);
        } else if (type.equals("get_invite_jobs")) {
            station = object.optString("station");
            jobKey = object.optString("job_id");
            if (object.optString("is_stop").equals("0")) {
                holder.stopView.setVisibility(View.GONE);
            } else {
                holder.stopView.setVisibility(View.VISIBLE);
            }
            holder.stateAndNumberLayout.setVisibility(View.VISIBLE);
            holder.stateView.setText("已邀请");
            holder.numberView.setText(object.optString("invite_num"));
            if (holder.stopView.getVisibility() == View.VISIBLE) {
                holder.itemLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
            }
        } else if (type.equals("get_automatic_jobs")) {
            station = object.optString("station");
            jobKey = object.optString("job_id");
            if (object.optString("is_stop").equals("0")) {
                holder.stopView.setVisibility(View.GONE);
            } else {
                holder.stopView.setVisibility(View.VISIBLE);
            }
            holder.stateAndNumberLayout.setVisibility(View.VISIBLE);
            holder.stateView.setText("已过滤");
            holder.numberView.setText(object.optString("automatic_num"));
            if (holder.stopView.getVisibility() == View.VISIBLE) {
                holder.itemLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
            }
        } else if (type.equals("get_refuse_jobs")) {
            station = object.optString("station");
            jobKey = object.optString("job_id");
            if (object.optString("is_stop").equals("0")) {
                holder.stopView.setVisibility(View.GONE);
            } else {
                holder.stopView.setVisibility(View.VISIBLE);
            }
            holder.stateAndNumberLayout.setVisibility(View.VISIBLE);
            holder.stateView.setText("不合适");
            holder.numberView.setText(object.optString("refuse_num"));
            if (holder.stopView.getVisibility() == View.VISIBLE) {
                holder.itemLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
            }
        } else if (TextUtils.equals("selectMyOwnData", type)) {
            station = object.optString("station");
            jobKey = object.optString("job_id");
            holder.stateAndNumberLayout.setVisibility(View.GONE);
            holder.stopView.setVisibility(View.GONE);
        }
        holder.nameView.setText(station);
        // Copied into final locals so the anonymous listener can capture them.
        final String finalStation = station;
        final String finalJobKey = jobKey;
        // Replaced on each bind so a recycled row reports its current item. For example, tapping
        // row 3 in apply mode returns that row's station, its job_id and the index 3, then closes
        // the screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("positionName", finalStation);
                intent.putExtra("jobFlag", finalJobKey);
                intent.putExtra("position", position);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }

    public class PositionSelectionViewHolder {
        public TextView nameView;
        public TextView stopView;
        public LinearLayout stateAndNumberLayout;
        public TextView numberView;
        public TextView stateView;
        public RelativeLayout itemLayout;
    }
}
