/*
 * Shows a list of search tag labels from JSON objects, one `tag_name` per row. Tapping a row opens
 * `ChatSearchLabelDetailActivity` with that label's `account_list`. `setLabels` only swaps the
 * list reference and does not trigger a redraw.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.ChatSearchLabelDetailActivity;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSearchLabelAdapter extends BaseRecyclerViewAdapter {
    private List<JSONObject> labels = new ArrayList<>();
    private Activity activity;

    private class LabelViewHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        private View itemView;
        private TextView labelNameView;

        public LabelViewHolder(View view) {
            super(view);
            itemView = view;
            labelNameView = view.findViewById(R.id.tv_labelName);
        }
    }

    public ChatSearchLabelAdapter(Activity activity){
        this.activity = activity;
    }

    /**
     * Sends the account array as a JSON string and the row's displayed text as the title. A label
     * whose `account_list` is missing or empty opens nothing.
     */
    private void openLabelDetail(JSONObject object, LabelViewHolder holder, View v){
        JSONArray accountList = object.optJSONArray("account_list");
        if(accountList != null && accountList.length() > 0){
            Intent intent = new Intent(activity, ChatSearchLabelDetailActivity.class);
            intent.putExtra("searchLabelDetailData",accountList.toString());
            intent.putExtra("searchLabelDetailTitleData",holder.labelNameView.getText().toString());
            activity.startActivity(intent);
        }
    }

    @Override
    public int getDataCount() {
        return labels.size();
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int itemPosition, int dataPosition) {
        // Any failure while binding is logged, and the row is left without a new click listener.
        try {
            LabelViewHolder viewHolder = (LabelViewHolder) holder;
            JSONObject jsonObject = labels.get(dataPosition);

            viewHolder.labelNameView.setText(jsonObject.optString("tag_name"));
            viewHolder.itemView.setOnClickListener(v->{
                openLabelDetail(jsonObject, viewHolder, v);
            });
        }catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new LabelViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_chat_search_label, parent, false));
    }

    /**
     * A null argument keeps the current list. The reference is kept as given, not copied.
     */
    public void setLabels(List<JSONObject> labels) {
        if (labels != null) {
            this.labels = labels;
        }
    }
}
