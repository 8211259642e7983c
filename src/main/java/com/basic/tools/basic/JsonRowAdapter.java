/*
 * A base ListView adapter over a list of JSONObject records that inflates one row layout per view
 * and reuses recycled views. getView looks up the record, lets the subclass fill the row through
 * bindRow, and sends a tap on the row to onRowClick with that record. setData replaces the backing
 * list and refreshes the list.
 */
package com.basic.tools.basic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * A list of server records shown one row layout each; subclasses fill a row and say what a tap on it opens.
 */
public abstract class JsonRowAdapter extends JsonListAdapter {
    protected final Activity activity;
    private final int rowLayout;

    protected JsonRowAdapter(Activity activity, int rowLayout) {
        this.activity = activity;
        this.rowLayout = rowLayout;
    }

    public void setData(List<JSONObject> data) {
        // The caller's list reference is stored, so later changes to that list show only after
        // another notifyDataSetChanged.
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(rowLayout, parent, false);
        }
        final JSONObject item = items.get(position);
        bindRow(convertView, item);
        // The listener is replaced on every bind, so a recycled row opens the record it now shows,
        // not the one it was first inflated for.
        convertView.setOnClickListener(v -> onRowClick(item));
        return convertView;
    }

    protected abstract void bindRow(View row, JSONObject item);

    protected abstract void onRowClick(JSONObject item);

    /**
     * If the row has no view with that id, findViewById returns null and setText throws.
     */
    protected static TextView setText(View row, int id, CharSequence text) {
        TextView view = row.findViewById(id);
        view.setText(text);
        return view;
    }
}
