package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.valdara.ValdaraUtils.CommonUtils;

/**
 * 频道管理：第一组是"我的频道"，其余是可添加的频道，每组一个标题和每行四个频道。
 * 点"编辑"进入编辑状态：点我的频道把它移到第二组（前 fixedChannel+1 个固定不动），
 * 点"完成"把我的频道按顺序交给 channelFinish。不在编辑状态时点我的频道交给 channelItemClick。
 * 第二组的频道随时点一下就加到我的频道末尾，并进入编辑状态。
 */
public class ChannelView extends LinearLayout {

    public interface ChannelClickListener {
        void channelItemClick(int position, String channel);

        void channelFinish(List<String> channels);
    }

    private static final int COLUMNS = 4;
    /** setItemState 的状态：2 选中，3 获得焦点，其余为普通 */
    private static final int STATE_SELECTED = 2;
    private static final int STATE_FOCUSED = 3;

    private final List<String> groupTitles = new ArrayList<>();
    private final List<String> myChannels = new ArrayList<>();
    private final List<String> otherChannels = new ArrayList<>();
    private final SparseIntArray itemStates = new SparseIntArray();
    private int fixedChannel = -1;
    private int normalBackground;
    private int selectedBackground;
    private int focusedBackground;
    private boolean editing;
    private ChannelClickListener listener;

    public ChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 按 Map 的顺序：第一项是我的频道，之后各项的频道都是可添加的
     */
    public void setChannels(Map<String, String[]> channels) {
        groupTitles.clear();
        myChannels.clear();
        otherChannels.clear();
        for (Map.Entry<String, String[]> entry : channels.entrySet()) {
            List<String> target = groupTitles.isEmpty() ? myChannels : otherChannels;
            groupTitles.add(entry.getKey());
            for (String channel : entry.getValue()) {
                target.add(channel);
            }
        }
        rebuild();
    }

    public void setItemState(int position, int state) {
        itemStates.put(position, state);
        rebuild();
    }

    public void setChannelNormalBackground(int resId) {
        normalBackground = resId;
        rebuild();
    }

    public void setChannelSelectedBackground(int resId) {
        selectedBackground = resId;
        rebuild();
    }

    public void setChannelFocusedBackground(int resId) {
        focusedBackground = resId;
        rebuild();
    }

    public void setOnChannelItemClickListener(ChannelClickListener listener) {
        this.listener = listener;
    }

    /**
     * 我的频道中位置 0 到 lastFixedPosition 的频道固定，不能移走
     */
    public void setFixedChannel(int lastFixedPosition) {
        fixedChannel = lastFixedPosition;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (groupTitles.isEmpty()) {
            return;
        }
        addHeader(groupTitles.get(0), true);
        addGrid(myChannels, true);
        if (groupTitles.size() > 1) {
            addHeader(groupTitles.get(1), false);
            addGrid(otherChannels, false);
        }
    }

    private void addHeader(String title, boolean mine) {
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = CommonUtils.dpToPx(getContext(), 12);
        header.setPadding(padding, padding, padding, CommonUtils.dpToPx(getContext(), 6));
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (mine) {
            TextView editView = new TextView(getContext());
            editView.setText(editing ? "完成" : "编辑");
            editView.setTextColor(Color.parseColor("#FF6A00"));
            editView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            editView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editing = !editing;
                    if (!editing && listener != null) {
                        listener.channelFinish(new ArrayList<>(myChannels));
                    }
                    rebuild();
                }
            });
            header.addView(editView);
        }
        addView(header);
    }

    private void addGrid(List<String> channels, boolean mine) {
        LinearLayout row = null;
        for (int i = 0; i < channels.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                int padding = CommonUtils.dpToPx(getContext(), 8);
                row.setPadding(padding, 0, padding, 0);
                addView(row);
            }
            row.addView(createItem(channels.get(i), i, mine), itemParams());
        }
        if (row != null) {
            for (int i = channels.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
                row.addView(new View(getContext()), itemParams());
            }
        }
    }

    private LayoutParams itemParams() {
        LayoutParams params = new LayoutParams(0, CommonUtils.dpToPx(getContext(), 36), 1);
        int margin = CommonUtils.dpToPx(getContext(), 4);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    private TextView createItem(final String channel, final int position, final boolean mine) {
        TextView item = new TextView(getContext());
        item.setGravity(Gravity.CENTER);
        item.setSingleLine(true);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setTextColor(Color.parseColor("#333333"));
        final boolean fixed = mine && position <= fixedChannel;
        item.setText(mine && editing && !fixed ? channel + " ×" : channel);
        int state = mine ? itemStates.get(position) : 0;
        int background = state == STATE_SELECTED ? selectedBackground
                : state == STATE_FOCUSED ? focusedBackground : normalBackground;
        if (background != 0) {
            item.setBackgroundResource(background);
        }
        if (fixed && editing) {
            item.setTextColor(Color.parseColor("#999999"));
        }
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mine) {
                    otherChannels.remove(position);
                    myChannels.add(channel);
                    editing = true;
                    rebuild();
                } else if (!editing) {
                    if (listener != null) {
                        listener.channelItemClick(position, channel);
                    }
                } else if (!fixed) {
                    myChannels.remove(position);
                    otherChannels.add(0, channel);
                    rebuild();
                }
            }
        });
        return item;
    }
}
