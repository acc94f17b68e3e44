package org.valdara.message.widget.flow;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 标签流式布局。只有 OnTagClickListener 和 OnTagSelectListener 拿它作参数类型，没有页面放它，
 * 所以这里只有这个类型。
 */
public abstract class FlowTagLayout extends ViewGroup {

    public FlowTagLayout(Context context) {
        super(context);
    }
}
