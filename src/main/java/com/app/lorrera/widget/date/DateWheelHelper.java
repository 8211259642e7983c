/*
 * Fills and reads five number wheels (year, month, day, hour, minute) for a date and time picker,
 * with the visible set chosen by the shared TimePopup.pickerMode. The caller sets the year range
 * with setYearBounds first. It then calls setDateValues to load and size every wheel and hide
 * unused ones, or, in mode 7, setYearMonth to turn the year and month wheels into two year lists
 * for a start and end range. Results are read back with getSelectedDateString or getDatePart.
 * Wheel positions are offsets (year index = year - minYear, month and day index = value - 1), so
 * minYear must match between filling and reading.
 */
package com.app.lorrera.widget.date;

import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public class DateWheelHelper {
    private static final int DEFAULT_START_YEAR = 1990;
    private static final int DEFAULT_END_YEAR = 2100;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    /**
     * minYear and maxYear persist between calls: setYearBounds overwrites them only with non-zero
     * values, so a later call passing 0 keeps the previous bounds.
     */
    private int minYear = DEFAULT_START_YEAR;
    private int maxYear = DEFAULT_END_YEAR;
    private int screenHeight;


    public DateWheelHelper(Context context, WheelView yearWheel, WheelView monthWheel, WheelView dayWheel, WheelView hourWheel, WheelView minuteWheel) {
        this.yearWheel = yearWheel;
        this.monthWheel = monthWheel;
        this.dayWheel = dayWheel;
        this.hourWheel = hourWheel;
        this.minuteWheel = minuteWheel;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Mode 7 only, where both the year and month wheels list years: true gives the start year from
     * the year wheel, false the end year from the month wheel, each minYear plus the index (index
     * 4 with minYear 1990 gives "1994"). Any other mode gets an empty string.
     */
    public String getDatePart(boolean pos) {
        if (TimePopup.pickerMode == 7) {
            WheelView target = pos ? yearWheel : monthWheel;
            int value = minYear + target.getCurrentItem();
            return String.valueOf(value);
        }
        return "";
    }

    /**
     * Builds "year-month-day " ending in a space; the hour and minute wheels are not read. Year is
     * minYear plus its index, month and day are index plus one.
     */
    public String getSelectedDateString() {
        int year = minYear + yearWheel.getCurrentItem();
        int month = 1 + monthWheel.getCurrentItem();
        int day = 1 + dayWheel.getCurrentItem();
        String monthStr = String.valueOf(month);
        String dayStr = String.valueOf(day);

        // Values 1 to 9 get a leading zero so month and day are always two digits: month index 2
        // gives 3, written "03", while day index 11 gives "12" unchanged.
        List<String> singleDigit = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9");
        String monthValue = singleDigit.contains(monthStr) ? ("0" + month) : monthStr;
        String dayValue = singleDigit.contains(dayStr) ? ("0" + day) : dayStr;

        return new StringBuffer().append(year).append("-").append(monthValue.trim()).append("-").append(dayValue.trim()).append(" ").toString();
    }

    /**
     * Arguments are years, turned into indexes by subtracting minYear, so setYearBounds must have
     * run first; both wheels list minYear..maxYear. Outside mode 7 nothing happens.
     */
    public void setYearMonth(int starTime, int endTime) {
        if (TimePopup.pickerMode == 7) {
            yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
            yearWheel.setCurrentItem(starTime - minYear);

            monthWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
            monthWheel.setCurrentItem(endTime - minYear);

            // Integer division runs first, so a 1920 px screen gives 19 * 3 = 57.
            int textSize = screenHeight / 100 * 3;
            yearWheel.itemHeight = textSize;
            monthWheel.itemHeight = textSize;

            yearWheel.setVisibility(View.VISIBLE);
            monthWheel.setVisibility(View.VISIBLE);
            dayWheel.setVisibility(View.GONE);
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Month and day are 1-based, hour 0-23, minute 0-59, and year must lie within minYear..maxYear
     * for its index to be valid. After loading, listeners keep the day count in step with year and
     * month, and the mode switch hides wheels and sets item heights.
     */
    public void setDateValues(int year, int month, int day, int hour, int minute) {
        String[] longMonth = {"1","3","5","7","8","10","12"};
        String[] shortMonth = {"4","6","9","11"};
        final List<String> longMonths = Arrays.asList(longMonth);
        final List<String> shortMonths = Arrays.asList(shortMonth);

        // 年滚轮
        yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
        yearWheel.setCurrentItem(year - minYear);

        // 月滚轮
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheel.setCurrentItem(month - 1);


        // 31 days for longMonths, 30 for shortMonths, otherwise February: 29 in a leap year
        // (divisible by 4 but not 100, or by 400, so 2000 is leap and 2100 is not), else 28. A
        // month of 0, which TimePopup passes when no month is known, takes the February branch.
        if (longMonths.contains(String.valueOf(month))){
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        }else if (shortMonths.contains(String.valueOf(month))){
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        }else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            // 闰年的2月29天
            dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
        }else {
            // 非闰年的2月28天
            dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
        }
        // 日滚轮
        dayWheel.setCurrentItem(day - 1);

        //时滚轮
        hourWheel.setAdapter(new NumericWheelAdapter(0,23));
        hourWheel.setCurrentItem(hour);

        minuteWheel.setAdapter(new NumericWheelAdapter(0,59));
        minuteWheel.setCurrentItem(minute);

        // A year change only alters February, so the month is read from the month wheel and the
        // day adapter rebuilt with the new year's leap rule; the day wheel's index is left as it
        // was.
        OnWheelChangedListener yearListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                final int year = newValue + minYear;
                //1,3,5,7,8,10,12
                if (longMonths.contains(String.valueOf(monthWheel.getCurrentItem() + 1))){
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                }else if (shortMonths.contains(String.valueOf(monthWheel.getCurrentItem() + 1))){
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                }else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    // 闰年的2月29天
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                } else {
                    // 非闰年的2月28天
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }

        };

        // Rebuilds the day adapter for the new month, taking the year as the year wheel's index
        // plus minYear.
        OnWheelChangedListener monthListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month = newValue + 1;
                if (longMonths.contains(String.valueOf(month))){
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                }else if (shortMonths.contains(String.valueOf(month))){
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                }else if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear) % 100 != 0) || (yearWheel.getCurrentItem() + minYear) % 400 == 0) {
                    // 闰年的2月29天
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                } else {
                    //非闰年
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };

        yearWheel.setOnWheelChangedListener(yearListener);
        monthWheel.setOnWheelChangedListener(monthListener);

        // Modes 0 to 6 all use the same height and differ only in which wheels they hide; any
        // other mode, mode 7 included, leaves 0, so every wheel gets itemHeight 0.
        int textSize = 0;
        switch (TimePopup.pickerMode) {
            case 0: // 年-月-日-时-分
                textSize = screenHeight / 100 * 3;
                break;
            case 1: // 年-月-日
                textSize = screenHeight / 100 * 3;
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            case 2: // 年-月
                textSize = screenHeight / 100 * 3;
                dayWheel.setVisibility(View.GONE);
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            case 3: // 只有年
                textSize = screenHeight / 100 * 3;
                monthWheel.setVisibility(View.GONE);
                dayWheel.setVisibility(View.GONE);
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            case 4: // 时-分
                textSize = screenHeight / 100 * 3;
                yearWheel.setVisibility(View.GONE);
                monthWheel.setVisibility(View.GONE);
                dayWheel.setVisibility(View.GONE);
                break;
            case 5: // 月-日-时-分
                textSize = screenHeight / 100 * 3;
                yearWheel.setVisibility(View.GONE);
                break;
            case 6: // 只有年
                textSize = screenHeight / 100 * 3;
                monthWheel.setVisibility(View.GONE);
                dayWheel.setVisibility(View.GONE);
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        dayWheel.itemHeight = textSize;
        monthWheel.itemHeight = textSize;
        yearWheel.itemHeight = textSize;
        hourWheel.itemHeight = textSize;
        minuteWheel.itemHeight = textSize;
    }

    /**
     * A zero argument leaves that bound unchanged, so callers pass 0 to keep the current or
     * default range.
     */
    public void setYearBounds(int startYear, int endYear) {
        if (startYear != 0)
            this.minYear = startYear;
        if (endYear != 0)
            this.maxYear = endYear;
    }
}
