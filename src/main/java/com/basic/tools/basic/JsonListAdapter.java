package com.basic.tools.basic;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A list adapter over the JSON records of a server list; subclasses bind the rows.
 */
public abstract class JsonListAdapter extends BaseAdapter {
    protected List<JSONObject> items = new ArrayList<>();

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
        return position;
    }
}
