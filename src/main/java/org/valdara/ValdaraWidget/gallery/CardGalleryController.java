/*
 * Tracks the horizontal scroll of a RecyclerView to work out which card is selected and to shrink
 * the cards beside it. attachTo registers a scroll listener and attaches CardLinearSnapHelper. It
 * also posts a setup step that reads the laid-out width, derives the page width and scrolls to
 * selectedPosition. After that, each horizontal scroll adds dx to scrollOffset. It then recomputes
 * the selection, which notifies the listener on change, and then rescales the selected card and
 * its neighbours. Call setSelectedPosition before the posted setup runs if the gallery should
 * start on a card other than 0.
 */
package org.valdara.ValdaraWidget.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.valdara.ValdaraUtils.CommonUtils;

public class CardGalleryController {
    /**
     * Index of the selected card; moves only once the scroll has gone a full page away from it.
     */
    private int selectedPosition;
    private RecyclerView recyclerView;
    /**
     * Running sum of every dx since attachTo, so it assumes the list starts scrolled to the far
     * left.
     */
    private int scrollOffset;
    private int viewWidth; // recyclerview的宽度
    private int centerOffset;
    private OnPositionChangedListener listener; // 回调监听
    private float minScale = 0.8f; // 两侧item的缩放比例，中心item为1
    private Context context;
    private int pageWidth; // item宽度
    private CardLinearSnapHelper snapHelper = new CardLinearSnapHelper();
    public int horizontalPadding = 6; // 水平边距
    public int itemSpacing = 6; // 左右item间距
    public void attachTo(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Snapping is switched off while idle exactly at the first or the last page's
                    // offset, so the list is not pulled away from either end; any other state
                    // turns it back on.
                    snapHelper.snapDisabled = scrollOffset == 0 || scrollOffset == positionToOffset(recyclerView.getAdapter().getItemCount() - 1);
                } else {
                    snapHelper.snapDisabled = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Vertical-only events and the zero-distance call RecyclerView makes after a
                // layout pass would change nothing.
                if (dx == 0) {
                    return;
                }
                scrollOffset += dx;
                updateSelectedPosition();
                updateScales();
            }
        });
        setupInitialPosition();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    private void setupInitialPosition() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Read inside post() because the width is 0 before the first layout.
                viewWidth = recyclerView.getWidth();
                // Width minus dpToPx((6 + 6) * 2) with the default fields, which matches
                // ItemSpacingHelper.adjustItemWidth when the RecyclerView is as wide as the
                // screen.
                centerOffset = viewWidth - CommonUtils.dpToPx(context, (horizontalPadding + itemSpacing) * 2);
                pageWidth = centerOffset;
                // The resulting scroll events run through onScrolled, which moves scrollOffset to
                // this position.
                recyclerView.smoothScrollToPosition(selectedPosition);
                updateScales();
            }
        });
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    private int positionToOffset(int position) {
        return pageWidth * position;
    }

    private void updateSelectedPosition() {
        // Skips the work until the posted setup has set pageWidth, which also avoids dividing by
        // zero.
        if (pageWidth <= 0) return;
        // Example with pageWidth 300 and selectedPosition 1: offset 550 is 250 away and keeps the
        // selection; offset 620 is 320 away, so selectedPosition becomes 620 / 300 = 2 and the
        // listener is told.
        boolean notify = Math.abs(scrollOffset - selectedPosition * pageWidth) >= pageWidth;
        if (!notify) {
            return;
        }

        selectedPosition = scrollOffset / pageWidth;

        if (listener != null) {
            listener.onCallback(selectedPosition);
        }
    }

    private void updateScales() {
        // Fraction of a page scrolled past the selected card. For example, offset 450 with page
        // 300 and selection 1 gives 0.5, so all three cards get scaleY 0.9 with minScale 0.8. The
        // floor keeps the centre card just below 1 and the neighbours just above 0.8.
        double result = Math.abs(scrollOffset - selectedPosition * pageWidth) * 1.0 / pageWidth;
        result = Math.max(result, 0.0001);
        float gap = (float)result;

        // Neighbours are looked up only when they exist in the adapter; a card that is not laid
        // out gives null and is skipped.
        View frontView = selectedPosition > 0 ? recyclerView.getLayoutManager().findViewByPosition(selectedPosition - 1) : null;
        View centerView = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
        View backView = selectedPosition < recyclerView.getAdapter().getItemCount() - 1 ? recyclerView.getLayoutManager().findViewByPosition(selectedPosition + 1) : null;

        if (frontView != null) {
            frontView.setScaleY((1 - minScale) * gap + minScale);
        }

        if (centerView != null) {
            centerView.setScaleY((minScale - 1) * gap + 1);
        }

        if (backView != null) {
            backView.setScaleY((1 - minScale) * gap + minScale);
        }
    }

    public interface OnPositionChangedListener {
        void onCallback(int position);
    }
}
