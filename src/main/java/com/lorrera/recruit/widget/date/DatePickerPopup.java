/*
 * Wraps the platform DatePickerDialog. At show time the default text sets the initial day, the
 * year range stored earlier becomes the picker's min and max dates, and the chosen day is
 * formatted and handed to the listener.
 */
package com.lorrera.recruit.widget.date;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day as "yyyy-MM-dd" within a range of years, starting at the given date (today when it
 * does not parse).
 */
public class DatePickerPopup {

    public enum Mode {
        YEAR_MONTH_DAY
    }

    public interface OnDatePickListener {
        void onDatePicked(String date);
    }

    private final Activity activity;
    private final String defaultText;
    private int startYear;
    private int endYear;
    private OnDatePickListener listener;

    public DatePickerPopup(Activity activity, Mode mode, String defaultText) {
        this.activity = activity;
        this.defaultText = defaultText;
    }

    public void setYearRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    public void showPicker(View anchor, int gravity, int x, int y, String title, int mode) {
        Calendar start = Calendar.getInstance();
        // When the default text does not parse, start keeps today's date.
        try {
            start.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(defaultText));
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, day) -> {
            if (listener != null) {
                // The month arrives zero-based, so month 0 and day 9 are written as -01-09 after
                // the year.
                listener.onDatePicked(String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day));
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        Calendar bound = Calendar.getInstance();
        // Unset years (0) impose no bounds; the maximum is applied only when endYear is positive
        // and not below startYear.
        if (startYear > 0) {
            bound.set(startYear, Calendar.JANUARY, 1);
            dialog.getDatePicker().setMinDate(bound.getTimeInMillis());
        }
        if (endYear >= startYear && endYear > 0) {
            // bound keeps the current time of day, so both limits fall at that time on January 1
            // and December 31.
            bound.set(endYear, Calendar.DECEMBER, 31);
            dialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
        }
        dialog.setTitle(title);
        dialog.show();
    }
}
