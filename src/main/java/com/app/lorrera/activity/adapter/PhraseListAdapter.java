/*
 * Shows phrase texts in the platform's one-line list row. A tap returns the chosen text to the
 * caller and closes the host activity.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.basic.tools.basic.JsonListAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * The group's example phrases; tapping one hands it back to the chat under the "message" extra.
 */
public class PhraseListAdapter extends JsonListAdapter {
    private final Activity activity;

    public PhraseListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> items) {
        // Replaces the inherited items list by reference, and getView reads it directly.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        String content = items.get(position).optString("content");
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(content);
        // The text is sent back as the message extra with RESULT_OK, then the host finishes. It
        // reaches a screen that started this one for a result.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("message", content);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });
        return convertView;
    }
}
