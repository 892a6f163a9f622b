/*
 * Paints the 27 index letters in equal-height rows and keeps the touched row in mCurrent, which
 * onDraw and onTouchEvent share. Down and move events turn the y position into a row, and a row
 * change triggers a redraw and a report. Up and cancel clear the selection, so every letter goes
 * back to its resting column. Touch sequences are consumed from ACTION_DOWN on.
 */
package com.soldanix.sidebarlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：竖排画 A~Z 和 #，手指处的字母连同附近几个向左鼓出（波浪），
 * 触摸到的字母变了就回调 OnTouchLetterChangeListener
 */
public class WaveSideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int WAVE = 3;//鼓出涉及上下几个字母

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is touched; 0..26 index into LETTERS.
     */
    private int mCurrent = -1;
    private OnTouchLetterChangeListener mListener;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Row height in pixels; for example, 540 px of height without padding gives 540 / 27 = 20 px
     * per letter.
     */
    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        // The resting x is one text size in from the right padding. At 12 sp and density 3 the
        // text size is 36 px, so a 200 px wide bar centres letters at 164.
        float centerX = getWidth() - getPaddingRight() - mPaint.getTextSize();
        // The largest shift keeps letters at least one text size from the left edge, here 164 - 36
        // = 128 px; a bar too narrow for that gives 0 and no bulge.
        float maxShift = Math.max(0, centerX - mPaint.getTextSize());
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            float x = centerX;
            int distance = Math.abs(i - mCurrent);
            if (mCurrent >= 0 && distance < WAVE) {
                // The shift falls off linearly over WAVE rows: distance 0 moves 128 px, distance 1
                // about 85 px, distance 2 about 43 px, and letters farther away stay put.
                x -= maxShift * (WAVE - distance) / WAVE;
            }
            // Centres each glyph in its row; ascent is negative, so subtracting half of ascent
            // plus descent puts the baseline just below the row's middle.
            float y = getPaddingTop() + itemHeight * (i + 0.5f) - (fm.ascent + fm.descent) / 2;
            mPaint.setColor(i == mCurrent ? Color.BLACK : Color.GRAY);
            mPaint.setFakeBoldText(i == mCurrent);
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Truncation picks the row; for example, y = 75 with 20 px rows gives row 3, the
                // letter D.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                // Clamps the row so a finger above or below the bar still selects A or #.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Only a change of row notifies and redraws, so moving within one letter does not
                // repeat the callback.
                if (index != mCurrent) {
                    mCurrent = index;
                    if (mListener != null) {
                        mListener.onLetterChange(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears nothing on release; only the visual selection is cleared.
                mCurrent = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }
}
