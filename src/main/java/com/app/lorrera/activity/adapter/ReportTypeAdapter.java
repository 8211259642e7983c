package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * Report reasons in a grid, one of them chosen at a time. A tap chooses the reason and tells the
 * listener its id.
 */
public class ReportTypeAdapter extends BaseAdapter {

    public interface OnReportTypeSelectListener {
        void setReportType(String reportType);
    }

    private final Activity activity;
    private final OnReportTypeSelectListener listener;
    private String[] names = new String[0];
    private String[] ids = new String[0];
    private int selected = -1;

    public ReportTypeAdapter(Activity activity, OnReportTypeSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** names and ids are parallel: the id at a name's index is reported for it. */
    public void setData(String[] names, String[] ids) {
        this.names = names;
        this.ids = ids;
        this.selected = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_report_type, parent, false));
        label.setText(names[position]);
        label.setSelected(position == selected);
        label.setOnClickListener(v -> {
            selected = position;
            notifyDataSetChanged();
            if (listener != null) {
                listener.setReportType(ids[position]);
            }
        });
        return label;
    }
}
