/*
 * Lists the accounts in one search label from a `JSONArray`, showing a name, an avatar and a
 * company line. Tapping a row opens `ChatActivity`, passing the entry's `wangyi_account` as
 * `im_targetUserId`. `setDetails` swaps the array without redrawing, and the row count is read
 * from the array's length.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSearchLabelDetailAdapter extends BaseRecyclerViewAdapter {
    private JSONArray details = new JSONArray();
    private Activity activity;

    private class LabelDetailViewHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        private View rootView;
        private TextView nameView;
        private ImageView headerView;
        private TextView companyNameView;
        private TextView timeView;

        public LabelDetailViewHolder(View view) {
            super(view);
            rootView = view;
            nameView = view.findViewById(R.id.tv_labelDetailHrName);
            headerView = view.findViewById(R.id.iv_labelDetailHrHeader);
            companyNameView = view.findViewById(R.id.tv_labelDetailHrNCompanyName);
            timeView = view.findViewById(R.id.tv_labelDetailTime);
        }
    }

    public ChatSearchLabelDetailAdapter(Activity activity){
        this.activity = activity;
    }

    /**
     * Only the account field is used; the view argument plays no part.
     */
    private void openChat(JSONObject object, View view){
        CommonUtils.startActivity(activity, ChatActivity.class, "im_targetUserId", object.optString("wangyi_account"));
    }

    @Override
    public int getDataCount() {
        return details.length();
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int itemPosition, int dataPosition) {
        try {
            LabelDetailViewHolder viewHolder = (LabelDetailViewHolder) holder;
            // `optJSONObject` gives null for an entry that is not an object. The next call then
            // throws, and the catch logs it.
            JSONObject jsonObject = details.optJSONObject(dataPosition);

            viewHolder.nameView.setText(jsonObject.optString("user_name"));
            ImageLoader.getInstance().loadGlide(activity, jsonObject.optString("head_photo"),
                    viewHolder.headerView, R.mipmap.chat_user_default);
            viewHolder.timeView.setText(jsonObject.optString(""));

            String companyShortName = jsonObject.optString("company_shortname");
            String station = jsonObject.optString("station");

            // With both parts set, for example "Acme" and "Engineer", the line is "Acme ·
            // Engineer". With one part, only that part is shown. With neither, the text is left as
            // the holder already had it.
            if(!TextUtils.isEmpty(companyShortName) && !TextUtils.isEmpty(station)){
                viewHolder.companyNameView.setText(MessageFormat.format("{0} · {1}",companyShortName,station));
            }else
            if(!TextUtils.isEmpty(companyShortName)){
                viewHolder.companyNameView.setText(MessageFormat.format("{0}",companyShortName));
            }else
            if(!TextUtils.isEmpty(station)){
                viewHolder.companyNameView.setText(MessageFormat.format("{0}",station));
            }

            viewHolder.rootView.setOnClickListener(v -> {
                openChat(jsonObject, v);
            });
        }catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new LabelDetailViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_chat_search_label_detail, parent, false));
    }

    /**
     * A null array keeps the current one.
     */
    public void setDetails(JSONArray details) {
        if (details != null) {
            this.details = details;
        }
    }
}
