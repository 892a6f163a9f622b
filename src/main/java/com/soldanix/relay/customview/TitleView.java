/*
 * Title bar built by inflating view_title into this FrameLayout: a left text and image, a right
 * text and two images, a centre title and a background frame. The constructor inflates first, then
 * reads the TitleView XML attributes to set each piece's visibility, text, drawable and title
 * colour. One shared click listener routes each click by view id to at most one registered
 * callback, and a touch listener tints the two side texts while pressed. Setters let code change
 * text, backgrounds, sizes, visibility and the right text's enabled look after creation.
 */
package com.soldanix.relay.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

public class TitleView  extends FrameLayout {
    private final String TAG = "TitleView";

    // 左边文字
    private TextView leftTextView;
    // 左边图片
    private ImageView leftImageView;
    // 右边文字
    private TextView rightTextView;
    // 右边图片1,往左边数1
    private ImageView rightImageView;
    // 右边图片2,往左边数2
    private ImageView rightImageView2;
    // 标题
    private TextView titleTextView;

    /**
     * Root frame of the inflated layout; the tl_background attribute is applied to it rather than
     * to this view.
     */
    private View viewTitleFrameLayout;

    // 上下文
    private Context mContext;

    // 左边图片背景
    private Drawable leftButtonDrawable;
    // 右边图片背景
    private Drawable rightButtonDrawable;

    /**
     * Drawable for the second right image, from tl_right_img_src2.
     */
    private Drawable rightButtonDrawable2;

    // 左边文字内容
    private String leftStr;
    // 右边文字内容
    private String rightStr;

    // 标题文字
    private String titleStr;

    // 背景
    private Drawable backgroundDrawble;

    // 左文字安回调
    private OnLeftTextClickListener onLeftTextClickListener;
    // 左图片回调
    private OnLeftImageClickListener onLeftImageClickListener;
    // 右文字按钮回调
    private OnRightTextClickListener onRightTextClickListener;
    // 右图片按钮回调
    private OnRightImageClickListener onRightImageClickListener;

    /**
     * Separate slot for the second right image; it reuses OnRightImageClickListener, so one object
     * can serve both images and tell them apart by the view's id.
     */
    private OnRightImageClickListener onRightImageClickListener2;
    //title按钮回调
    private OnTitleClickListener onTitleClickListener;

    // 由代码设定顯示頁面
    private int viewType = 1;


    /**
     * 类的构造
     * @param context
     */
    public TitleView(Context context) {
        this(context, null);
    }

    /**
     * 类的构造
     * @param context
     */
    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 类的构造
     * @param context
     */
    public TitleView(Context context, AttributeSet attrs, int defaultStyle) {
        // All constructors end here; with null attrs every tl_ value takes its default, so the
        // five optional pieces are GONE and no custom text or colour is set.
        super(context, attrs, defaultStyle);
        mContext = context;

        // 初始化控件
        initView();

        // Attributes are read after initView because the visibility setters and null checks below
        // act on the views it finds.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        leftButtonDrawable = ta.getDrawable(R.styleable.TitleView_tl_left_img_src);
        rightButtonDrawable = ta.getDrawable(R.styleable.TitleView_tl_right_img_src_1);
        rightButtonDrawable2 = ta.getDrawable(R.styleable.TitleView_tl_right_img_src2);
        leftStr = ta.getString(R.styleable.TitleView_tl_left_text);
        rightStr = ta.getString(R.styleable.TitleView_tl_right_text);
        titleStr = ta.getString(R.styleable.TitleView_tl_title);
        boolean isLeftTextShow = ta.getBoolean(R.styleable.TitleView_tl_left_text_show,false);
        boolean isLeftImgShow = ta.getBoolean(R.styleable.TitleView_tl_left_img_show,false);
        boolean isRightTextShow = ta.getBoolean(R.styleable.TitleView_tl_right_text_show,false);
        boolean isRightImgShow = ta.getBoolean(R.styleable.TitleView_tl_right_img_show,false);
        boolean isRightImgShow2 = ta.getBoolean(R.styleable.TitleView_tl_right_img2_show,false);
        setLeftTextVisibility(isLeftTextShow);
        setLeftImageVisibility(isLeftImgShow);
        setRightTextVisibility(isRightTextShow);
        setRightImageVisibility(isRightImgShow);
        setRightImageVisibility2(isRightImgShow2);
        backgroundDrawble = ta.getDrawable(R.styleable.TitleView_tl_background);
        // -1 serves as default and skip marker, so a colour equal to -1 (opaque white as an ARGB
        // int) is ignored and the layout's own title colour stays.
        int textColor = ta.getColor(R.styleable.TitleView_tl_title_color,-1);
        // Every value is copied out before recycle, after which the TypedArray must not be read.
        ta.recycle();

        if(textColor != -1){
            titleTextView.setTextColor(textColor);
        }

        // Each attribute applies only when present, so a missing one leaves the layout's own
        // drawable or text; drawables are set as backgrounds, not image sources.
        if(null != leftButtonDrawable){
            leftImageView.setBackground(leftButtonDrawable);
        }
        if(null != leftStr){
            leftTextView.setText(leftStr);
        }
        if(null != rightStr){
            rightTextView.setText(rightStr);
        }
        if(null != rightButtonDrawable){
            rightImageView.setBackground(rightButtonDrawable);
        }
        if(null != rightButtonDrawable2){
            rightImageView2.setBackground(rightButtonDrawable2);
        }
        if(null != titleStr){
            titleTextView.setText(titleStr);
        }
        if(null != backgroundDrawble){
            viewTitleFrameLayout.setBackground(backgroundDrawble);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Inflating with this as root attaches the layout's views as children and returns this, so
        // the lookups below search them.
        View v = View.inflate(mContext, R.layout.view_title, this);
        viewTitleFrameLayout = v.findViewById(R.id.view_title_frame_layout);
        leftTextView = (TextView) v.findViewById(R.id.view_title_left_tv);
        leftImageView = (ImageView) v.findViewById(R.id.view_title_left_img);
        rightTextView = (TextView) v.findViewById(R.id.view_title_right_tv);
        rightImageView = (ImageView) v.findViewById(R.id.view_title_right_img);
        rightImageView2 = (ImageView) v.findViewById(R.id.view_title_right_img2);
        titleTextView = (TextView) v.findViewById(R.id.title_view_title_tv);

        // 赋予监听
        leftTextView.setOnClickListener(onClickListener);
        // Same listener for all six views; onClick chooses the callback by view id.
        leftImageView.setOnClickListener(onClickListener);
        rightTextView.setOnClickListener(onClickListener);
        rightImageView.setOnClickListener(onClickListener);
        rightImageView2.setOnClickListener(onClickListener);
        titleTextView.setOnClickListener(onClickListener);
        
        // 赋予手势监听
        leftTextView.setOnTouchListener(onTouchListener);
        rightTextView.setOnTouchListener(onTouchListener);
    }

    /**
     * Makes the first right image square at the title_img_w dimension; getDimension already gives
     * pixels, truncated here to int.
     */
    public void setRightImgW() {
        if (rightImageView == null) return;

        ViewGroup.LayoutParams p = rightImageView.getLayoutParams();
        //必须转化为像素单位，API设置的尺寸单位是px；
        p.height = (int) getResources().getDimension(R.dimen.title_img_w);
        p.width = p.height;
        rightImageView.setLayoutParams(p);
    }

    /**
     * Takes the side length already in pixels; for example 48dp at density 2.0 must be passed as
     * 96.
     */
    public void setRightImgW2(int dimen) {
        if (rightImageView2 == null) return;

        ViewGroup.LayoutParams p = rightImageView2.getLayoutParams();
        //必须转化为像素单位，API设置的尺寸单位是px；
        p.height = dimen;
        p.width = p.height;
        rightImageView2.setLayoutParams(p);
    }



    /**
     * Same effect as setRightImageVisibility but returns quietly when the view is null; hiding
     * uses GONE, so the space is freed.
     */
    public void setRightImgShow(boolean isShow) {
        if(rightImageView == null) return;

        if (isShow) {
            rightImageView.setVisibility(VISIBLE);

        } else {
            rightImageView.setVisibility(GONE);
        }
    }

    /**
     * 设置顯示頁面
     * @param viewType
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    // 按钮回调接口
    public interface OnLeftTextClickListener{

        public void onLeftTextClick(View v);
    }
    public interface OnLeftImageClickListener{
        public void onLeftImageClick(View v);
    }
    public interface OnRightTextClickListener{
        public void onRightTextClick(View v);
    }
    public interface OnRightImageClickListener{
        public void onRightImageClick(View v);
    }
    public interface OnTitleClickListener{
        public void onTitleClick(View v);
    }
    /**
     *  按钮监听
     */
    private OnClickListener onClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            // A callback left null makes the click do nothing; ids outside the six reach default.
            switch (v.getId()) {
                case R.id.view_title_left_tv:
                    if(null!=onLeftTextClickListener){
                        onLeftTextClickListener.onLeftTextClick(v);
                    }
                    break;
                case R.id.view_title_left_img:
                    if(null!=onLeftImageClickListener){
                        onLeftImageClickListener.onLeftImageClick(v);
                    }
                    break;
                case R.id.view_title_right_tv:
                    if(null!=onRightTextClickListener){
                        onRightTextClickListener.onRightTextClick(v);
                    }
                    break;
                case R.id.view_title_right_img:
                    if(null!=onRightImageClickListener){
                        onRightImageClickListener.onRightImageClick(v);
                    }
                    break;
                case R.id.view_title_right_img2:
                    if(null!=onRightImageClickListener2){
                        onRightImageClickListener2.onRightImageClick(v);
                    }
                    break;
                case R.id.title_view_title_tv:
                    if(null!=onTitleClickListener){
                        onTitleClickListener.onTitleClick(v);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 手势监听
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the two text views use this: gray while pressed, white on release or cancel.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.gray4c));
            }
            // Restoring white on CANCEL too covers a gesture taken over by a parent, where no UP
            // arrives.
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.white));
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    };

    /**
     * 设置标题文字
     */
    public void setTitle(String title) {
        // Replaces any tl_title text set from XML.
        titleTextView.setText(title);
    }

    /**
     * 得到标题TextView
     */
    public TextView getTitleTextView() {
        // The live view is returned, so callers can restyle the title directly, for example its
        // colour or size.
        return titleTextView;
    }

    /**
     * 设置左控件的内容
     */
    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }

    /**
     * 设置右控件的内容
     */
    public void setRightText(String rightText) {
        rightTextView.setText(rightText);
    }

    /**
     * 设置左控件的背景
     */
    public void setLeftBackGround(Drawable drawable) {
        // Sets the background, matching how tl_left_img_src is applied, not the image source.
        leftImageView.setBackground(drawable);
    }

    /**
     * 设置右控件的背景
     */
    public void setRightBackGround(int id) {
        // Takes a drawable resource id, unlike setLeftBackGround, which takes a Drawable.
        rightImageView.setBackgroundResource(id);
    }

    /**
     * These five toggles map false to GONE, which drops the view from layout, never to INVISIBLE.
     */
    public void setLeftTextVisibility(boolean isShow){
        if(isShow){
            leftTextView.setVisibility(VISIBLE);
        }else{
            leftTextView.setVisibility(GONE);
        }
    }
    public void setLeftImageVisibility(boolean isShow){
        if(isShow){
            leftImageView.setVisibility(VISIBLE);
        }else{
            leftImageView.setVisibility(GONE);
        }
    }
    public void setRightTextVisibility(boolean isShow){
        if(isShow){
            rightTextView.setVisibility(VISIBLE);
        }else{
            rightTextView.setVisibility(GONE);
        }
    }
    public void setRightImageVisibility(boolean isShow){
        if(isShow){
            rightImageView.setVisibility(VISIBLE);
        }else{
            rightImageView.setVisibility(GONE);
        }
    }

    public void setRightImageVisibility2(boolean isShow){
        if(isShow){
            rightImageView2.setVisibility(VISIBLE);
        }else{
            rightImageView2.setVisibility(GONE);
        }
    }

    /**
     * Disabling greys the text with gray9d and stops clicks, so onRightTextClick is not delivered;
     * enabling resets to white, the same colour the touch listener restores on release.
     */
    public void setRightTextEnabled(boolean isEnabled){
        if(rightTextView != null){
            int color;
            if(isEnabled){
                color = getResources().getColor(R.color.white);
            }else{
                color = getResources().getColor(R.color.gray9d);
            }
            rightTextView.setTextColor(color);
            rightTextView.setEnabled(isEnabled);
        }
    }

    /*************************************************************************
     * 按键监听
     *************************************************************************/

    /**
     * 左文字监听
     */
    public void setOnLeftTextClickListener(OnLeftTextClickListener onLeftTextClickListener){
        // Each setter replaces the previous callback; passing null drops it, after which onClick
        // ignores that view.
        this.onLeftTextClickListener = onLeftTextClickListener;
    }
    /**
     * 左图片监听
     */
    public void setOnLeftImageClickListener(OnLeftImageClickListener onLeftImageClickListener){
        this.onLeftImageClickListener = onLeftImageClickListener;
    }
    /**
     * 右文字监听
     */
    public void setOnRightTextClickListener(OnRightTextClickListener onRightTextClickListener){
        this.onRightTextClickListener = onRightTextClickListener;
    }
    /**
     * 右图片1监听
     */
    public void setOnRightImageClickListener(OnRightImageClickListener onRightImageClickListener){
        this.onRightImageClickListener = onRightImageClickListener;
    }

    /**
     * 右图片2监听
     * @param onRightImageClickListener2
     */
    public void setOnRightImageClickListener2(OnRightImageClickListener onRightImageClickListener2){
        // Used only for clicks on view_title_right_img2.
        this.onRightImageClickListener2 = onRightImageClickListener2;
    }

    /**
     * 标题监听
     */
    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener){
        this.onTitleClickListener = onTitleClickListener;
    }

}
