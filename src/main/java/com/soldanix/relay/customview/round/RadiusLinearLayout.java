/*
 * Lays out children like a LinearLayout but clips everything it draws for them to a rounded
 * rectangle covering its measured size. The corner radius comes from the rll_radius XML attribute,
 * read as an integer in dp in the constructors. On every dispatchDraw it is turned into pixels,
 * the clip is set, and then the children are drawn.
 */
package com.soldanix.relay.customview.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.soldanix.wifirelay.R;

public class RadiusLinearLayout extends LinearLayout {
    /**
     * Corner radius in dp; 6 unless the layout gives rll_radius.
     */
    int radius=6;
  private  Context mContext;
    public RadiusLinearLayout(Context context) {
        this(context, null);
    }

    public RadiusLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadiusLinearLayout);
       radius = array.getInteger(R.styleable.RadiusLinearLayout_rll_radius,radius);
        array.recycle();
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext=context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadiusLinearLayout);
        radius = array.getInteger(R.styleable.RadiusLinearLayout_rll_radius,radius);
        array.recycle();
        // Only this four-argument constructor makes an existing background fully transparent; the
        // shorter constructors leave it as it is.
        if (getBackground() != null) {
            getBackground().setAlpha(0);//背景设置为透明
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), dipToPx(radius), dipToPx(radius), Path.Direction.CW);
            // The rounded rectangle is intersected with any clip set by the parent, before
            // children are drawn.
            canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
    /**
     * Converts dp to whole pixels by the display density, dropping any fraction: 6 dp at density
     * 2.75 gives 16.5, kept as 16.
     */
    private int dipToPx(int dip) {
     return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
    }
}
