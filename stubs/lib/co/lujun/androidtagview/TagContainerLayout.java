/*
 * Stand-in for TagContainerLayout of AndroidTagView (co.lujun.androidtagview), which no registry
 * serves: shows the given texts as tags that flow into rows, in the colours given (theme -1,
 * ColorFactory.NONE) or a cyan theme otherwise, and reports taps and long taps on a tag, with its
 * position and text, while tags are clickable.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {
    private static final int NONE = -1;

    private int theme = NONE;
    private int tagBackgroundColor = 0x33AAAAAA;
    private int tagBorderColor = 0x55AAAAAA;
    private int tagVerticalPadding;
    private boolean tagViewClickable;
    private TagView.OnTagClickListener listener;
    private List<String> tags = new ArrayList<>();
    private final int spacing;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spacing = Math.round(5 * density);
        tagVerticalPadding = Math.round(8 * density);
    }

    public void setTheme(int theme) {
        this.theme = theme;
        showTags();
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
        showTags();
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
        showTags();
    }

    public void setTagVerticalPadding(int padding) {
        tagVerticalPadding = padding;
        showTags();
    }

    public void setIsTagViewClickable(boolean clickable) {
        tagViewClickable = clickable;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        this.tags = tags != null ? new ArrayList<>(tags) : new ArrayList<String>();
        showTags();
    }

    private void showTags() {
        removeAllViews();
        boolean custom = theme == NONE;
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final String text = tags.get(i);
            TagView tag = new TagView(getContext(), text, custom ? tagBackgroundColor : 0x3300BCD4,
                    custom ? tagBorderColor : 0x8800BCD4, custom ? 0xFF666666 : 0xFF00838F, tagVerticalPadding);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagViewClickable && listener != null) {
                        listener.onTagClick(position, text);
                    }
                }
            });
            tag.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (tagViewClickable && listener != null) {
                        listener.onTagLongClick(position, text);
                        return true;
                    }
                    return false;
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
