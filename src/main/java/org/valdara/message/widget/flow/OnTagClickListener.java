/*
 * Callback interface reporting a clicked tag's view and position within a FlowTagLayout.
 */
package org.valdara.message.widget.flow;

import android.view.View;

public interface OnTagClickListener {

    void onTagClick(FlowTagLayout parent, View view, int position);

}
