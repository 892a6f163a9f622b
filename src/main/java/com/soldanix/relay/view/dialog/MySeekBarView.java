/*
 * Draws a horizontal slider and turns touch positions into an integer progress. The slider is a
 * rounded bar in the background colour, a white track from the knob to the right end, and a
 * circular knob made of two rings. onDraw works out the geometry from the current size and stores
 * startX and endX. calculationProgress reuses those two values to map a touch x back to a value,
 * so touches map correctly only after at least one draw. On touch, progress is clamped to
 * mMin..mMax, and update redraws the view and reports the value to the optional listener along
 * with whether the finger is still down.
 */
package com.soldanix.relay.view.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldanix.wifirelay.R;

/**
 * 滑动条Seekbar 自定义View
 */
public class MySeekBarView extends View {
    private static final String TAG="MySeekBarView";
    private int mColorWhite=Color.parseColor("#ffffff");

    private Drawable mProgressBgColorDrawable;

    //设置背景
    private int mProgressBG=Color.parseColor("#128fe4");


    private int mProgress=0;

    //总宽度
    private int mWidth=0;
    //总高度
    private int mHeight=0;
    /**
     * Inset in pixels between the view edges and the knob's travel; it also pulls the white track
     * in from the top, right and bottom.
     */
    private int mBorder =5;
    /**
     * mR, startX and endX are set only in onDraw, so they stay 0 until the first draw.
     */
    private int mR;
    private int startX;
    private int endX;
    //圆角半径
    private int rxx=40;
    //进度条上下空多少
    private int top=10;
    //进度条白色部分与边的距离
    private int rw=10;
    //最大值
    private int mMax=100;
    //最小值
    private int mMin=0;
    private Paint mPaint;

    private RectF rectF;


    public MySeekBarView(Context context)
    {
        this(context,null);
    }

    public MySeekBarView(Context context, @Nullable AttributeSet attrs)
    {
        this(context,attrs,0);
    }


    public MySeekBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mPaint=new Paint();
        rectF=new RectF();
        init(context,attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MySeekBarView);
        //背景
        mProgressBG = typedArray.getColor(R.styleable.MySeekBarView_seekbar_bg_color, mProgressBG);
        typedArray.recycle();

    }

    //获取进度值
    public int getProgress() {
        return mProgress;
    }

    //设置进度值
    public void setProgress(int progress) {
        // Not clamped to mMin..mMax and does not notify the listener; only touch input does
        // either.
        this.mProgress = progress;
        invalidate();
    }

    //展示颜色
    public void setProgressColor(int progressBG) {
        this.mProgressBG = progressBG;
        invalidate();
    }
    //最小值
    public void setMin(int mMin) {
        // Changing either limit neither redraws nor clamps the current progress; the new limits
        // apply at the next touch.
        this.mMin = mMin;
    }

    public int getMin() {
        return mMin;
    }

    //最大值
    public void setMax(int mMax) {
        this.mMax = mMax;
    }

    public int getMax() {
        return mMax;
    }

    //展示drawable
    public void setProgressDrawable(Drawable progressDrawable) {
        this.mProgressBgColorDrawable = progressDrawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Geometry example: a 300x60 view gives mR=(60-10)/2=25, startX=30 and endX=270. The
        // travel is split into 100 steps whatever mMin and mMax are, so progress 50 puts the knob
        // at 30+2.4*50=150.
        super.onDraw(canvas);
        //总宽度
        mWidth = getWidth();
        //总高度
        mHeight=getHeight();
        //开启抗锯齿
        mPaint.setAntiAlias(true);
        //半径
        mR=(mHeight- mBorder *2)/2;
        //开始位置=半径+边框间距
        startX= mR + mBorder;
        //结束位置
        endX =mWidth-startX;

        //实时宽度
        int tw = (int) (startX + (((float) (endX - startX))/100 )* mProgress);

        //滑块位置
        int position=tw;
        // Keeps the knob centre at least mR px from the left edge. Since startX is mR+mBorder,
        // this matters only for negative progress.
        if(position < (mHeight- mBorder *2)/2){
            position=(mHeight- mBorder *2)/2;
        }
        //滑块y轴坐标
        int positionY=mR + mBorder;
        //画底部的矩形 范围画圆角矩形
        mPaint.setColor(mProgressBG);
        //画布上画圆角矩形 4个参数:矩形，x方向的圆角半径，y方向的圆角半径，画笔
        rectF.set(0,top,mWidth,mHeight-top);
        canvas.drawRoundRect(rectF,rxx,rxx,mPaint);

        //画进度
        mPaint.setColor(mColorWhite);
        // The white track starts at the knob centre, so the part left of the knob keeps the
        // background colour and reads as filled.
        rectF.set(position,top+mBorder,mWidth- mBorder,mHeight- mBorder -top);
        canvas.drawRoundRect(rectF,rxx,rxx,mPaint);

        //画进度球
        mPaint.setColor(mProgressBG);
        // The knob is drawn last so it covers the end of the track. The outer circle uses the full
        // half-height, and the white circle inside it is rw smaller, which leaves a coloured ring.
        canvas.drawCircle(position,positionY,mHeight/2,mPaint);
        //中间
        mPaint.setColor(mColorWhite);
        canvas.drawCircle(position,positionY,(mHeight/2)-rw,mPaint);

    }
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; passed to the listener as isTouch.
     */
    private boolean mIsDown;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any action other than down, move, up or cancel leaves tw at 0, which maps to mMin.
        float tw = 0;
        // A down event is converted too, so a tap jumps the knob to the tap point.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            tw = event.getX();
            mIsDown=true;
        }
        if(event.getAction()==MotionEvent.ACTION_MOVE){
            tw = event.getX();
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            tw = event.getX();
            mIsDown=false;
        }else if(event.getAction()==MotionEvent.ACTION_CANCEL){
            // A cancelled gesture (a parent took the touch) keeps its progress and ends as a release.
            mIsDown=false;
            update();
            return true;
        }
        calculationProgress(tw);
        return true;
    }

    //计算进度
    private void calculationProgress(float tw) {
        int progress = 0;
        // Example with startX=30 and endX=270: x=150 gives 120 px, and 120/2.4=50. Anything left
        // of startX becomes 0 before the clamp to mMin..mMax.
        tw = (int)(tw-startX);
        if(tw <= 0){
            tw = 0;
        }
        progress = (int) (tw/(((float)(endX-startX))/100));

        if(progress < mMin){
            progress = mMin;
        }else if(progress > mMax){
            progress = mMax;
        }
        // The listener only fires when the value actually changes or the finger is lifted, so
        // repeated moves over one step send nothing.
        if(this.mProgress != progress || !mIsDown) {
            this.mProgress = progress;
            //更新
            update();
        }
    }

    /**
     * Also reached on cancel, so a cancelled gesture still ends with one listener call carrying
     * isTouch false.
     */
    private void update() {
        invalidate();
        if(mOnMySeekBarViewListener != null){
            mOnMySeekBarViewListener.onProgress(mProgress,mIsDown);
        }
    }

    private void init(Context context, AttributeSet attrs)
    {
        //初始化方法
    }

    //回调
    private OnMySeekBarViewListener mOnMySeekBarViewListener;

    public void setOnMySeekBarViewListener(OnMySeekBarViewListener onMySeekBarViewListener) {
        this.mOnMySeekBarViewListener = onMySeekBarViewListener;
    }

    /**
     * Receives the progress and whether the finger is still on the view.
     */
    public interface OnMySeekBarViewListener{
        void onProgress(int progress,boolean isTouch);
    }
}
