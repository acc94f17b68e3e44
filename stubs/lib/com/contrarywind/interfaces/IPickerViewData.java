/*
 * Stand-in for IPickerViewData of Android-PickerView's wheel view (com.contrarywind.interfaces),
 * which no registry serves: an item that tells the picker the text to show for it.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
