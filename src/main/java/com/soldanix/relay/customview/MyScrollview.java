/*
 * ScrollView that takes a touch gesture away from its children once the finger has moved
 * vertically more than the touch slop from where it went down, and forwards each scroll position
 * change to an optional ScrollViewListener.
 */
package com.soldanix.relay.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView { 
	private static final String TAG = "MyScrollview";

	private ScrollViewListener scrollViewListener = null;

    public MyScrollview(Context context) {
        this(context, null);
    }
 
    public MyScrollview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    public MyScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Slop is in pixels, already scaled for the screen density.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
 
        if (isInEditMode()) {
            return;
        }
    }


    /**
     * 滑动的最小距离
     */
 
    private int mTouchSlop;
 
    /**
     * Raw screen coordinates of the last ACTION_DOWN; only downY feeds the slop test.
     */
    private int downX;
    private int downY;
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downX = (int) ev.getRawX();
            downY = (int) ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
 
            int moveY = (int) ev.getRawY();
            // Returning true sends the rest of the gesture to this view's own scrolling;
            // horizontal movement is not tested, so a sideways drag stays with the child. Example:
            // downY 400, slop 24, moveY 430 gives 30 > 24, so the move is intercepted.
            if (Math.abs(moveY - downY) > mTouchSlop) {
                return true;
            }
        }
 
        return super.onInterceptTouchEvent(ev);
    }
 
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
            boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
 
    public void setScrollViewListener(ScrollViewListener mscrollViewListener) {  
        this.scrollViewListener = mscrollViewListener;  
    }


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		  super.onScrollChanged(l, t, oldl, oldt);  
	        // Null until setScrollViewListener is called; passing null there stops the callbacks.
	        if (scrollViewListener != null) {  
	            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);  
	        } 
	}
	
	public interface ScrollViewListener {  
	     public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx,  
		 int oldy);
	}

}
