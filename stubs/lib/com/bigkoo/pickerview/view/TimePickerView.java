/*
 * Stand-in for TimePickerView of Android-PickerView 4.x (com.bigkoo.pickerview.view), which no
 * registry serves: one column for each of year (1900-2100), month, day, hour, minute and second
 * that the type shows, each with its label, starting at the given date; the days follow the
 * chosen month. 确定 reports the chosen Date to the OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final NumberPicker[] columns = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] labels,
                          int dividerColor, int contentTextSize, Calendar date, int backgroundColor,
                          boolean outSideCancelable) {
        super(context, null, dividerColor, 0xFF2A2A2A, contentTextSize, backgroundColor, outSideCancelable);
        this.listener = listener;
        this.start = (Calendar) date.clone();
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                continue;
            }
            NumberPicker column = addColumn();
            final String label = labels[i];
            column.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + label;
                }
            });
            column.setMinValue(MIN[i]);
            column.setMaxValue(MAX[i]);
            column.setValue(valueOf(start, i));
            column.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fitDays();
                }
            });
            columns[i] = column;
        }
        fitDays();
    }

    private static int valueOf(Calendar calendar, int index) {
        return calendar.get(FIELDS[index]) + (index == 1 ? 1 : 0);
    }

    /** The chosen time: the shown columns' values, the start date's for the others. */
    private Calendar chosen() {
        Calendar calendar = (Calendar) start.clone();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            int value = columns[i] != null ? columns[i].getValue() : valueOf(start, i);
            if (i != 2) {
                calendar.set(FIELDS[i], value - (i == 1 ? 1 : 0));
            }
        }
        int day = columns[2] != null ? columns[2].getValue() : valueOf(start, 2);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    private void fitDays() {
        if (columns[2] != null) {
            Calendar month = chosen();
            month.set(Calendar.DAY_OF_MONTH, 1);
            columns[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    protected void returnData() {
        // Passes null as the view in this stub, unlike the library, which gives the listener the
        // view that was clicked to confirm.
        listener.onTimeSelect(chosen().getTime(), null);
    }
}
