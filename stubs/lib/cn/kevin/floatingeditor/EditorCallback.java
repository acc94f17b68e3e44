/*
 * Stand-in for EditorCallback of FloatingEditor (cn.kevin.floatingeditor), which no registry
 * serves: what FloatEditorActivity reports (its layout attached, the text submitted, cancelled).
 */
package cn.kevin.floatingeditor;

import android.view.ViewGroup;

public interface EditorCallback {
    void onCancel();

    void onSubmit(String content);

    void onAttached(ViewGroup rootView);
}
