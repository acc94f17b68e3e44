/*
 * Callback interface receiving a FlowTagLayout together with its list of selected Integer
 * positions.
 */
package org.valdara.message.widget.flow;

import java.util.List;

public interface OnTagSelectListener {

    void onTagsSelected(FlowTagLayout parent, List<Integer> selecteds);
}
