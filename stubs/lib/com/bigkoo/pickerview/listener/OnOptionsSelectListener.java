/*
 * Stand-in for OnOptionsSelectListener of Android-PickerView 4.x (com.bigkoo.pickerview.listener),
 * which no registry serves: OptionsPickerView reports the chosen position of each column.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
