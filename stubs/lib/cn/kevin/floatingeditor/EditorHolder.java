/*
 * Stand-in for EditorHolder of FloatingEditor (cn.kevin.floatingeditor), which no registry serves:
 * the editor's layout and the ids of its cancel view, submit view and EditText.
 */
package cn.kevin.floatingeditor;

import java.io.Serializable;

public class EditorHolder implements Serializable {
    public final int layoutResId;
    public final int cancelViewId;
    public final int submitViewId;
    public final int editTextId;

    public EditorHolder(int layoutResId, int cancelViewId, int submitViewId, int editTextId) {
        this.layoutResId = layoutResId;
        this.cancelViewId = cancelViewId;
        this.submitViewId = submitViewId;
        this.editTextId = editTextId;
    }
}
