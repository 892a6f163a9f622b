/*
 * Draws the theme's listDivider between grid cells and reserves matching space beside each item.
 * getItemOffsets and onDraw both ask drawBottom and drawRight, so the reserved gap and the drawn
 * line always agree. With a layout manager other than a grid the span is 1; then position % 1 is
 * 0, which equals span - 1, so the cross-direction line is never drawn.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线（系统 listDivider）：VERTICAL 时每项下面一条横线，HORIZONTAL 时每项右边一条竖线；
 * 多列/多行时两种线都画（最后一列/行除外）
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Null when the theme has no listDivider, and both overrides then do nothing.
     */
    private final Drawable mDivider;
    private final int mOrientation;

    public DividerGridItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    /**
     * In HORIZONTAL mode the span counts rows, so, with one span per item, the item in the last
     * row of each column gets no bottom line.
     */
    private boolean drawBottom(RecyclerView parent, View child) {
        int span = getSpanCount(parent);
        return mOrientation == RecyclerView.VERTICAL
                || parent.getChildAdapterPosition(child) % span != span - 1;
    }

    /**
     * Example, VERTICAL with 3 spans: positions 0 and 1 get a right line, while positions 2 and 5
     * (remainder 2) do not.
     */
    private boolean drawRight(RecyclerView parent, View child) {
        int span = getSpanCount(parent);
        return mOrientation != RecyclerView.VERTICAL
                || parent.getChildAdapterPosition(child) % span != span - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Space is reserved only on the right and at the bottom, sized by the drawable's intrinsic
        // width and height.
        outRect.set(0, 0, drawRight(parent, view) ? mDivider.getIntrinsicWidth() : 0,
                drawBottom(parent, view) ? mDivider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (drawBottom(parent, child)) {
                // The bottom line covers the child and its side margins and reaches one divider
                // width further right, so it also fills the corner below the vertical line.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(child.getLeft() - params.leftMargin, top,
                        child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth(),
                        top + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
            }
            if (drawRight(parent, child)) {
                // The vertical line starts just past the right margin and runs from the top margin
                // to the bottom margin.
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, child.getTop() - params.topMargin,
                        left + mDivider.getIntrinsicWidth(), child.getBottom() + params.bottomMargin);
                mDivider.draw(c);
            }
        }
    }
}
