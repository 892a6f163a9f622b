package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement for an outside library that no registry serves, written from the app's calls.
 * A list three rows high; the middle row is the selected one. After a scroll the list settles
 * with a row in the middle. With loop on the rows repeat (23 is followed by 00).
 */
public class WheelView<T> extends ListView {

    public enum Skin {
        Common, Holo, None
    }

    /** Colours and text size (sp); setSkin only picks what is drawn, it keeps these. */
    public static class WheelViewStyle {
        public int backgroundColor;
        public int selectedBackgroundColor;
        public int holoBorderColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int textColor = Color.GRAY;
        public float textSize = 16;
    }

    private static final int ROWS = 3;

    private final int mRowHeight;
    private final Paint mPaint = new Paint();
    private WheelViewStyle mStyle = new WheelViewStyle();
    private Skin mSkin = Skin.None;
    private ArrayWheelAdapter<T> mAdapter;
    private List<T> mData = new ArrayList<>();
    private boolean mLoop;
    private int mSelection; // index into mData
    private boolean mPlaced; // the first layout has put mSelection in the middle

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setDivider(null);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setWillNotDraw(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                View middle = childAtMiddle();
                if (state == SCROLL_STATE_IDLE && middle != null) {
                    int dy = (middle.getTop() + middle.getBottom() - getHeight()) / 2;
                    if (dy != 0) {
                        smoothScrollBy(dy, 100);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                View middle = childAtMiddle();
                if (middle == null || mAdapter == null) {
                    return;
                }
                int index = mAdapter.toIndex(first + indexOfChild(middle));
                if (index >= 0 && mPlaced) {
                    mSelection = index;
                }
                for (int i = 0; i < getChildCount(); i++) {
                    ((TextView) getChildAt(i)).setTextColor(
                            getChildAt(i) == middle ? mStyle.selectedTextColor : mStyle.textColor);
                }
            }
        });
    }

    public WheelViewStyle getStyle() {
        return mStyle;
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        refresh();
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
        refresh();
    }

    public void setWheelData(List<T> data) {
        mData = data;
        refresh();
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
        refresh();
    }

    /** Selects the data item at this index; may be called before layout. */
    @Override
    public void setSelection(int index) {
        mSelection = index;
        refresh();
    }

    public T getSelectionItem() {
        return mData.isEmpty() ? null : mData.get(mSelection);
    }

    private void refresh() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setWheel(mData, mLoop, mStyle, mRowHeight);
        if (!mData.isEmpty()) {
            mSelection = Math.max(0, Math.min(mSelection, mData.size() - 1));
            // the row above the selected one goes on top, so the selected one is in the middle
            setSelectionFromTop(mAdapter.toPosition(mSelection) - 1, 0);
        }
    }

    /** A selection made before the first layout can be lost by the list's first layout: put it again. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!mPlaced && getChildCount() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    mPlaced = true;
                    refresh();
                }
            });
        }
    }

    private View childAtMiddle() {
        int middle = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= middle && child.getBottom() > middle) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ROWS * mRowHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mStyle.backgroundColor);
        if (mSkin != Skin.None) {
            int top = (getHeight() - mRowHeight) / 2;
            mPaint.setColor(mStyle.selectedBackgroundColor);
            canvas.drawRect(0, top, getWidth(), top + mRowHeight, mPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo) {
            int top = (getHeight() - mRowHeight) / 2;
            float line = getResources().getDisplayMetrics().density;
            mPaint.setColor(mStyle.holoBorderColor);
            canvas.drawRect(0, top, getWidth(), top + line, mPaint);
            canvas.drawRect(0, top + mRowHeight - line, getWidth(), top + mRowHeight, mPaint);
        }
    }
}
