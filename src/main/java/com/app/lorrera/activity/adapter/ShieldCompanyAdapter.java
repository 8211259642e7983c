/*
 * Lists the user's blocked company keywords, one row each with a remove icon. Tapping the icon
 * passes the row's keyword_code, position and keyword text to the registered
 * OnKeywordRefuseListener, which handles the removal.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShieldCompanyAdapter extends BaseAdapter {
    private List<JSONObject> shieldList = new ArrayList<>();
    private Activity activity;
    /**
     * Must be set with setOnRefuseListener before any remove icon is tapped, because the click
     * calls it without a null check.
     */
    private OnKeywordRefuseListener listener;

    public interface OnKeywordRefuseListener {
        void onRefuse(String id, int position, String name);
    }

    public ShieldCompanyAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list is ignored, leaving the current rows unchanged.
     */
    public void setShieldCompanies(List<JSONObject> companies) {
        if (companies != null) {
            shieldList = companies;
            notifyDataSetChanged();
        }
    }

    public void setOnRefuseListener(OnKeywordRefuseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return shieldList.size();
    }

    @Override
    public Object getItem(int i) {
        return shieldList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_shield_company, parent, false);
        TextView tvName = view.findViewById(R.id.tv_companyName);
        ImageView ivRefuse = view.findViewById(R.id.iv_refuseCompany);
        final JSONObject item = shieldList.get(position);
        final String key = item.optString("keyword");
        tvName.setText(key);
        ivRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keyword_code is read when the icon is tapped, while position and keyword were
                // captured when the row was bound.
                String id = item.optString("keyword_code");
                listener.onRefuse(id, position, key);
            }
        });
        return view;
    }
}
