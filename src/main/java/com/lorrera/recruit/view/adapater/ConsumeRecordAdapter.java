package com.lorrera.recruit.view.adapater;

import android.app.Activity;

/**
 * Rows of the 消费记录 list: time, what the money was for, and the amount.
 */
public class ConsumeRecordAdapter extends RecordAdapter {

    public ConsumeRecordAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected String nameKey() {
        return "consume_name";
    }
}
