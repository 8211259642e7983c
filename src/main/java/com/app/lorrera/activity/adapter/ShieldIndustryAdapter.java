/*
 * Shows a list of rows, each with its calling_name and an icon. Tapping the icon hands the row's
 * id, data position and name to an OnRefuseListener. setItems replaces the rows and refreshes the
 * whole list in every case. Row views are inflated from item_shield_company in
 * createDefaultViewHolder.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShieldIndustryAdapter extends BaseRecyclerViewAdapter {
    private Activity activity;
    private OnRefuseListener listener;
    /**
     * The list starts empty rather than null; setItems may later replace it with the caller's own
     * list.
     */
    private List<JSONObject> items = new ArrayList<>();

    public ShieldIndustryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition) {
        TextView companyName = holder.itemView.findViewById(R.id.tv_companyName);
        ImageView refuseCompany = holder.itemView.findViewById(R.id.iv_refuseCompany);
        JSONObject itemObj = items.get(dataPosition);
        String callingName = itemObj.optString("calling_name");
        companyName.setText(callingName);
        // The listener is looked up at click time, so a listener set after binding still receives
        // the click. dataPosition, however, is captured at bind time.
        refuseCompany.setOnClickListener(v -> onRefuseClick(itemObj, dataPosition, callingName, v));
    }

    private void onRefuseClick(JSONObject itemObj, int dataPosition, String callingName, View v) {
        if (null != listener) {
            listener.onRefuse(itemObj.optString("id"), dataPosition, callingName);
        }
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new DefaultViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_shield_company, parent, false));
    }

    public void setItems(List<JSONObject> items) {
        if (null != items && items.size() > 0) {
            // The adapter keeps the caller's list reference rather than copying it. A null or
            // empty argument clears the currently held list in place, and that may be the list the
            // caller passed earlier.
            this.items = items;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    public void setOnRefuseListener(OnRefuseListener listener) {
        this.listener = listener;
    }

    public interface OnRefuseListener {
        /**
         * tradeId is the row's "id" string, and position is the data index the row was bound at.
         */
        void onRefuse(String tradeId, int position, String companyName);
    }

}
