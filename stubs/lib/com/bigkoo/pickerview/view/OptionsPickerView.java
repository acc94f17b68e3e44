/*
 * Stand-in for OptionsPickerView of Android-PickerView 4.x (com.bigkoo.pickerview.view), which no
 * registry serves: up to three linked columns (e.g. province, city, district). The second column
 * lists the entries of the first column's choice, the third those of the first two; 确定 reports
 * the three positions to the OnOptionsSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final OnOptionsSelectListener listener;
    /**
     * The columns are Android NumberPickers in this stub, where the library draws its own wheel
     * views.
     */
    private final NumberPicker column1;
    private final NumberPicker column2;
    private final NumberPicker column3;
    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int dividerColor,
                             int textColorCenter, int contentTextSize) {
        super(context, title, dividerColor, textColorCenter, contentTextSize, 0x66000000, true);
        this.listener = listener;
        column1 = addColumn();
        column2 = addColumn();
        column3 = addColumn();
        column1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond();
            }
        });
        column2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillThird();
            }
        });
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
        fill(column1, options1);
        fillSecond();
    }

    private void fillSecond() {
        fill(column2, options2 != null && column1.getValue() < options2.size() ? options2.get(column1.getValue()) : null);
        fillThird();
    }

    private void fillThird() {
        List<?> third = null;
        if (options3 != null && column1.getValue() < options3.size()) {
            List<? extends List<?>> thirds = options3.get(column1.getValue());
            if (thirds != null && column2.getValue() < thirds.size()) {
                third = thirds.get(column2.getValue());
            }
        }
        fill(column3, third);
    }

    /** Shows the items' texts in the column from the first one on; hides the column when there are none. */
    private static void fill(NumberPicker column, List<?> items) {
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setValue(0);
        if (items == null || items.isEmpty()) {
            column.setMaxValue(0);
            column.setVisibility(View.GONE);
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        column.setMaxValue(texts.length - 1);
        column.setDisplayedValues(texts);
        column.setVisibility(View.VISIBLE);
    }

    @Override
    protected void returnData() {
        // Passes null as the view in this stub, unlike the library, which gives the listener the
        // view that was clicked to confirm.
        listener.onOptionsSelect(column1.getValue(), column2.getValue(), column3.getValue(), null);
    }
}
