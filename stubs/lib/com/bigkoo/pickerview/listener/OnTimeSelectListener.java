/*
 * Stand-in for OnTimeSelectListener of Android-PickerView 4.x (com.bigkoo.pickerview.listener),
 * which no registry serves: TimePickerView reports the chosen date and time.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
