/*
 * Shows each element of a JSON array as an inflated item_welfare row with the reward's name and
 * its icon. The adapter keeps the array it is given and reads it by position at every bind, so
 * changes to that array appear once the caller notifies the adapter.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 员工福利列表：图标和福利名称。
 */
public class WelfareAdapter extends RecyclerView.Adapter<WelfareAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Each element is read as an object with reward_name and img_white fields; may be null.
     */
    private final JSONArray welfares;

    public WelfareAdapter(Activity activity, JSONArray welfares) {
        this.activity = activity;
        this.welfares = welfares;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconImage;
        private final TextView welfareText;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_welfareImg);
            welfareText = itemView.findViewById(R.id.tv_welfareText);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the attaching to RecyclerView.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_welfare, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject welfare = welfares.optJSONObject(position);
        holder.welfareText.setText(welfare.optString("reward_name"));
        // The icon address comes from img_white; the mipmap resource is handed to loadGlide
        // together with it.
        ImageLoader.getInstance().loadGlide(activity, welfare.optString("img_white"), holder.iconImage, R.mipmap.details_icon_nothing);
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list, so the adapter can be built before the data
        // arrives.
        return welfares == null ? 0 : welfares.length();
    }
}
