/*
 * Stand-in for TagContainerLayout of AndroidTagView (co.lujun.androidtagview), which no registry
 * serves: shows the given texts as tags that flow into rows, in the colours given, and reports a
 * tap on a tag, with its position and text, while tags are clickable.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TagContainerLayout extends ViewGroup {
    private int tagBackgroundColor;
    private int tagBorderColor;
    private int tagVerticalPadding;
    private boolean tagViewClickable;
    private TagView.OnTagClickListener listener;
    private final int spacing;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spacing = Math.round(5 * density);
        tagVerticalPadding = Math.round(8 * density);
    }

    /** The app passes -1 (no theme: the colours it sets) only. */
    public void setTheme(int theme) {
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
    }

    public void setTagVerticalPadding(int padding) {
        tagVerticalPadding = padding;
    }

    public void setIsTagViewClickable(boolean clickable) {
        tagViewClickable = clickable;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final String text = tags.get(i);
            TagView tag = new TagView(getContext(), text, tagBackgroundColor, tagBorderColor, tagVerticalPadding);
            // Only a tap is reported, and only while tags are clickable. AndroidTagView also calls
            // onTagLongClick on a long press, but this stub never calls onTagLongClick or
            // onTagCrossClick.
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagViewClickable && listener != null) {
                        listener.onTagClick(position, text);
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxRight - getPaddingLeft()), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight
                    && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
