/*
 * Stacks a DatePicker, a 24-hour TimePicker and a confirm button in one dialog. The constructor
 * bounds the date picker by the start and end strings, and setSelectedDate presets both pickers
 * and shows the dialog. The button merges their fields into one Calendar, formats it and hands it
 * to the listener before dismissing.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and time ("yyyy-MM-dd HH:mm") between the given start and end.
 */
public class DatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        void onDateSelected(String dateTime);
    }

    /**
     * One pattern serves for parsing the bounds and the preset and for formatting the result.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DatePickerDialog(Activity activity, final OnDateSelectedListener listener, String startTime, String endTime) {
        super(activity);
        datePicker = new DatePicker(activity);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // A failed parse skips the rest of the block: a bad start leaves both bounds unset, and a
        // bad end leaves only the maximum unset.
        try {
            datePicker.setMinDate(format.parse(startTime).getTime() - 1000);
            datePicker.setMaxDate(format.parse(endTime).getTime());
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        Button okButton = new Button(activity);
        okButton.setText("确定");
        okButton.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            // The picker month is zero-based like Calendar's, so it passes straight through;
            // seconds stay at the current value and are dropped by the format.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            listener.onDateSelected(format.format(calendar.getTime()));
            dismiss();
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(okButton);
        setContentView(layout);
    }

    /**
     * Shows the picker set to the given "yyyy-MM-dd HH:mm" time.
     */
    public void setSelectedDate(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            // An unparsable string leaves the calendar at the current time, so the pickers open at
            // now.
            calendar.setTime(format.parse(dateTime));
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        show();
    }
}
