package com.me.recyclerviewlibrary.recyclerview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Small replacement for an outside library that no registry serves, written from the app's calls.
 * A RecyclerView with a vertical list by default, position jumps, and a plain swipe menu for the
 * normal rows of a {@link BaseAutoRecyclerViewAdapter}: when a row's last child (the menu button)
 * is laid out past the right edge, a sideways drag scrolls the row left by that child's width, so
 * the menu shows. At most one row is open.
 */
public class BaseAutoRecyclerView extends RecyclerView {

    protected Context mContext;

    private final int mTouchSlop;
    private View mOpenRow;  // row whose menu is open
    private View mSwipeRow; // row under the finger
    private boolean mSwiping;
    private float mDownX, mDownY;
    private int mStartScroll;
    private ObjectAnimator mAnim;

    public BaseAutoRecyclerView(Context context) {
        this(context, null);
    }

    public BaseAutoRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAutoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setLayoutManager(new LinearLayoutManager(context));
    }

    /** Scrolls so that the item (clamped to the list) is at the top. */
    public void moveToPosition(int position) {
        int p = clamp(position);
        if (p < 0) {
            return;
        }
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(p, 0);
        } else {
            scrollToPosition(p);
        }
    }

    /** Scrolls so that the item (clamped), {@code offset} px high, sits fully in view at the bottom. */
    public void moveToPosition(int position, int offset) {
        int p = clamp(position);
        if (p < 0) {
            return;
        }
        if (getLayoutManager() instanceof LinearLayoutManager) {
            int top = getHeight() - getPaddingTop() - getPaddingBottom() - offset;
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(p, Math.max(0, top));
        } else {
            scrollToPosition(p);
        }
    }

    public boolean isMenuOpen() {
        return mOpenRow != null;
    }

    /** Slides the open row shut; does nothing when no menu is open. */
    public void closeOpenMenu() {
        if (mOpenRow != null) {
            slide(mOpenRow, 0);
            mOpenRow = null;
        }
    }

    /** Puts a row back shut at once (the adapter calls this when a row is bound again). */
    void resetRow(View row) {
        if (mAnim != null && mAnim.getTarget() == row) {
            mAnim.cancel();
        }
        row.scrollTo(0, 0);
        if (mOpenRow == row) {
            mOpenRow = null;
        }
    }

    private int clamp(int position) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count == 0) {
            return -1;
        }
        return Math.max(0, Math.min(position, count - 1));
    }

    private void slide(View row, int x) {
        if (mAnim != null) {
            mAnim.end();
        }
        mAnim = ObjectAnimator.ofInt(row, "scrollX", x).setDuration(200);
        mAnim.start();
    }

    /** Width of the row's menu: its last child, when that lies past the right edge; else 0. */
    private static int menuWidth(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            View menu = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
            if (menu.getLeft() >= row.getWidth() - row.getPaddingRight()) {
                return menu.getWidth();
            }
        }
        return 0;
    }

    /** The normal row of a BaseAutoRecyclerViewAdapter under (x, y) that has a menu, or null. */
    private View swipeRowAt(float x, float y) {
        if (!(getAdapter() instanceof BaseAutoRecyclerViewAdapter)) {
            return null;
        }
        View row = findChildViewUnder(x, y);
        if (row == null || getChildViewHolder(row).getItemViewType() != BaseAutoRecyclerViewAdapter.TYPE_ITEM) {
            return null;
        }
        return menuWidth(row) > 0 ? row : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mSwiping = false;
            mSwipeRow = swipeRowAt(e.getX(), e.getY());
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && mSwipeRow != null) {
            float dx = e.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(e.getY() - mDownY)) {
                if (mOpenRow != mSwipeRow) {
                    closeOpenMenu();
                }
                mSwiping = true;
                mDownX = e.getX();
                mStartScroll = mSwipeRow.getScrollX();
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mSwiping) {
            return super.onTouchEvent(e);
        }
        int w = menuWidth(mSwipeRow);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int x = (int) (mStartScroll - (e.getX() - mDownX));
            mSwipeRow.scrollTo(Math.max(0, Math.min(w, x)), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
            boolean open = mSwipeRow.getScrollX() > w / 2;
            slide(mSwipeRow, open ? w : 0);
            mOpenRow = open ? mSwipeRow : null;
            // let the list itself forget this gesture
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            closeOpenMenu();
        }
    }
}
