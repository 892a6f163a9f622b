/*
 * Shows the lights as one-column cards, each with a zone picture, name, type, on/off state and a
 * delete button. setData sorts the list with LightComparator, leaves delete mode and redraws. Each
 * card is bound from the Light at its position, and the stored zone picture is loaded only when
 * the file exists and storage reading is allowed. Taps toggle a light through CmdTask, go to
 * OnClickItemListener, open EditLightActivity or ask before deleting. isDel is the shared
 * delete-mode flag: reSetEdit copies it into every Light, and binding shows the delete button from
 * that copy.
 */
package com.soldanix.relay.view;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.soldanix.photolibrary.utils.ScreenUtils;
import com.soldanix.relay.EditLightActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightComparator;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.util.UtilImge;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerViewAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 灯的列表
 */
public class LightsRecyclerView extends BaseAutoRecyclerView {

    private static final String TAG = "LightsRecyclerView";
    private LightsAdapter mAdapter;
    private List<Light> mList;
    /**
     * Card image size in pixels, computed once in the constructor and also applied to the
     * translucent overlay.
     */
    private int mHeight = 0; //图片高度
    private int mWidth = 0; //图片宽度
    private LightComparator lightComparator = new LightComparator();
    /**
     * Delete mode. setDel toggles it, and setData or any tap that reaches the delete-mode check in
     * onClick clears it.
     */
    private boolean isDel = false; //是否删除

    public LightsRecyclerView(Context context) {
        this(context, null);
    }

    public LightsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
        // Screen width minus the padding on both sides, then halved for the card width. A 1080 px
        // screen with 20 px padding gives 1040, a width of 520 and, through getH, a height of 346.
        int screenW = (int) (ScreenUtils.getScreenWidth(mContext) - 2 * getResources().getDimension(R.dimen.recycler_padding));
        mWidth = screenW / 2;
        mHeight = getH(mWidth);
    }

    private void init() {
       // One column, so each card fills a row; the divider decoration separates cards vertically.
       GridLayoutManager gridLayoutManager= new GridLayoutManager(this.mContext, 1);
        this.setLayoutManager(gridLayoutManager);
        this.getResources().getDimension(R.dimen.span_w);
        this.addItemDecoration(new DividerGridItemDecoration(this.mContext, RecyclerView.VERTICAL));
        mAdapter = new LightsAdapter();
        this.setAdapter(mAdapter);
    }

    /**
     * Flips delete mode, pushes the new flag into every Light and redraws all cards, so every
     * delete button appears or disappears together.
     */
    public void setDel() {
        isDel = !isDel;
        reSetEdit();
        mAdapter.notifyDataSetChanged();
    }

    public void setData(List<Light> list) {

        // The permission is checked on every setData call, so a grant or revoke since the last
        // call decides whether stored pictures load on the next bind.
        isReadExternalStorage = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED ? false : true;

        if (mAdapter == null) {
            mAdapter = new LightsAdapter();
            this.setAdapter(mAdapter);
        }
        // Sorted in place, so the caller's list is reordered too. Positions used by clicks and
        // deletion refer to this sorted order.
        if (list != null) {
            Collections.sort(list, lightComparator);
        }
        mList = list;
        // A new list always starts outside delete mode.
        isDel = false;
        reSetEdit();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        Log.e(TAG, "灯光数量" + (mList != null ? mList.size() : -1));
        mAdapter.onSwiped(0);
    }

    class LightsAdapter extends BaseAutoRecyclerViewAdapter {

        @Override
        public BaseAutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The base adapter is asked first and any holder it returns is used as is. A light
            // card is inflated only when it returns null.
            BaseAutoViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            if (viewHolder != null) {
                return viewHolder;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.recyclerview_lights, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseAutoViewHolder holder, int position) {
            // Only view type 2 is bound here; all other types are left to the base call after the
            // switch.
            switch (getItemViewType(position)) {
                case 2: //普通列表项
                    ViewHolder viewHolder = (ViewHolder) holder;
                    Light light = mList.get(position);
                    String mac = ApplicationUtil.getImgMacName();
                    String pic = "file://" + Constant.DOCUMENT_IMAGE + light.getZoneId() + mac + ".png";
                    Log.e(TAG, "pic:" + pic);
                    if (UtilImge.isExists(pic) && isReadExternalStorage) {
                        // Glide's disk cache is off and the cache key includes Constant.signature,
                        // so a picture replaced under the same file name loads again once that
                        // value changes.
                        Glide.with(mContext).load(pic)
                                .signature(new StringSignature("" + Constant.signature))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(viewHolder.img);
                    } else {
                        Glide.with(mContext).load(R.mipmap.light_bg2).into(viewHolder.img);
                    }

                    // The image and its translucent overlay get the same size so the overlay
                    // covers the picture exactly.
                    ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
                    params.width = mWidth;
                    params.height = mHeight;
                    viewHolder.img.setLayoutParams(params);
                    ViewGroup.LayoutParams params2 = viewHolder.img.getLayoutParams();
                    params2.width = mWidth;
                    params2.height = mHeight;
                    viewHolder.translucent.setLayoutParams(params2);
                    // The delete button follows the Light's edit flag set by reSetEdit, not isDel
                    // directly.
                    if (light.isEdit()) {
                        viewHolder.del.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.del.setVisibility(View.GONE);
                    }

                    String name = light.getName();
                    // A null or empty name falls back to the zone id, so zone 3 shows "Zone 3".
                    if (light.getName() == null || light.getName().length() <= 0) {
                        name = "Zone " + light.getZoneId();
                    }
                    Log.e(TAG, name);
                    viewHolder.textView.setText(name);

                    // An off light shows the translucent overlay over its picture; an on light
                    // hides it.
                    if (light.isOn()) {
                        viewHolder.onOffText.setText("ON");
                        viewHolder.onOff.setBackgroundColor(getResources().getColor(R.color.blue_select));
                        viewHolder.translucent.setVisibility(View.GONE);
                        viewHolder.onImg.setBackground(mContext.getDrawable(R.mipmap.power_icon_on));
                    } else {
                        viewHolder.onOffText.setText("OFF");
                        viewHolder.onOff.setBackgroundColor(getResources().getColor(R.color.blue_select));
                        viewHolder.translucent.setVisibility(View.VISIBLE);
                        viewHolder.onImg.setBackground(mContext.getDrawable(R.mipmap.power_icon_off));
                    }

                    // A Light whose type is null would throw here.
                    viewHolder.typeTextView.setText(light.getType().toString());
                    if (ApplicationUtil.isShowTimer()) {
                        viewHolder.imgTimer.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imgTimer.setVisibility(View.GONE);
                    }

                    break;
            }
            // Called for every row, including the type 2 rows bound above.
            super.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {

            // With no lights, the count is 1 only when a footer is set; a header alone is not
            // counted. Otherwise each present header and footer adds one, so 5 lights with both
            // give 7.
            if (mList == null || mList.size() == 0) {
                if (mFooterView != null) { //在只有一个footer的情况下，返回1
                    return 1;
                } else {
                    return 0;
                }
            } else {
                if (mHeaderView == null && mFooterView == null) {
                    return mList.size();
                } else if ((mHeaderView == null && mFooterView != null)
                        || (mHeaderView != null && mFooterView == null)) {
                    return mList.size() + 1;
                } else {
                    return mList.size() + 2;
                }

            }

        }

        class ViewHolder extends BaseAutoViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private TextView textView;
            private ImageView img;
            private View del;
            private View onOff;
            private TextView onOffText;
            private TextView typeTextView;
            private View menuView;
            private ImageView onImg;
            private ImageView translucent;
            private ImageView imgTimer;

            public ViewHolder(View itemView) {
                super(itemView);
                onOff = itemView.findViewById(R.id.recycler_lights_on);
                onOffText = (TextView) itemView.findViewById(R.id.recycler_lights_on_text);
                onOff.setOnClickListener(this);
                textView = (TextView) itemView.findViewById(R.id.recycler_lights_text);
                textView.setOnClickListener(this);
                del = itemView.findViewById(R.id.recycler_lights_del);
                img = (ImageView) itemView.findViewById(R.id.recycler_lights_img);
                img.setOnClickListener(this);
                translucent = (ImageView) itemView.findViewById(R.id.recycler_lights_img_translucent);
                translucent.setOnClickListener(this);

                del.setOnClickListener(this);

                typeTextView = (TextView) itemView.findViewById(R.id.recycler_lights_type_text);
                onImg = (ImageView) itemView.findViewById(R.id.recycler_lights_on_img);
                menuView = itemView.findViewById(R.id.recycler_lights_menu);
                menuView.setOnClickListener(this);
                imgTimer = (ImageView) itemView.findViewById(R.id.recycler_lights_timer);
            }

            @Override
            public void onClick(View view) {
                // The layout position is used directly as the list index, and the light is fetched
                // before any branch runs.
                int position = getLayoutPosition();
                Light light = mList.get(position);

                // While a menu is open, a tap on anything except the menu view only closes it.
                if (isMenuOpen() && view.getId() != menuView.getId()) { //打开时点其他地方，关闭
                    closeOpenMenu();
                    return;
                }

                if (view.getId() == del.getId()) {
                    //删除灯

                    DialogFragmentLeftRight2 dialogFragment = new DialogFragmentLeftRight2();
                    // The position is stored in the dialog so delListener can read which card to
                    // remove once the user confirms.
                    dialogFragment.setPosition(position);
                    dialogFragment.show(((Activity) mContext).getFragmentManager(),
                            "LightsRecyclerView", delListener,
                            getResources().getString(R.string.del_light));
                } else {
                    // The menu tap opens the editor for this position, then still falls through to
                    // the delete-mode check below.
                    if (view.getId() == menuView.getId()) {

                        Intent intent = new Intent(mContext, EditLightActivity.class);
                        intent.putExtra("PUT_EXTRA_KEY_LIGHT", position);
                        mContext.startActivity(intent);
                        closeOpenMenu();
                    }

                    // In delete mode, any tap that gets here only leaves delete mode, and the
                    // switch and image actions are skipped.
                    if (isDel) {
                        isDel = false;
                        reSetEdit();
                        mAdapter.notifyDataSetChanged();
                    } else {

                        // A tap on the translucent overlay matches none of these ids, so outside
                        // delete mode it has no further effect.
                        if (view.getId() == textView.getId()) {
                            //点击名称不做处理
                        } else if (view.getId() == onOff.getId()) {
                            // The local state is flipped before the command is sent, and only this
                            // card is redrawn.
                            boolean isOn = !light.isOn();
                            light.setOn(isOn);
                            SkyDanceController controller = light.getController();
                            CmdTask.getInstance().setSingleSwitchStatus(controller, isOn);
                            mAdapter.notifyItemChanged(position);
                        } else if (view.getId() == img.getId()) {
                            // Only ON_OFF lights toggle on an image tap. Other types pass the
                            // position to onClickItem when a listener is set.
                            if (light.getType().equals(LightEnum.ON_OFF)) {
                                boolean isOn = !light.isOn();
                                light.setOn(isOn);
                                CmdTask.getInstance().setSingleSwitchStatus(light.getController(), isOn);
                                mAdapter.notifyItemChanged(position);
                            } else {
                                if (mOnClickItemListener != null) {
                                    mOnClickItemListener.onClickItem(position);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        }
    }

    /**
     * Two thirds of the width with integer division, so 520 gives 346.
     */
    private int getH(int w) {
        return (w * 2 / 3);
    }

    /**
     * Passes the footer to the base adapter, and getItemCount then counts it as one extra row.
     */
    public void setFooterView(View footerView) {
        if (mAdapter != null) {
            mAdapter.setFooterView(footerView);
        }
    }

    private OnClickItemListener mOnClickItemListener;
    private Context mContext;
    /**
     * Taken as true until the first setData checks the permission.
     */
    private boolean isReadExternalStorage = true;

    /**
     * onClickItem receives the position of an image tap on a light that is not ON_OFF. onClickDel
     * receives the position a card had before it was removed.
     */
    public interface OnClickItemListener {
        void onClickItem(int pos);

        void onClickDel(int pos);
    }

    public void setOnClickItemListener(OnClickItemListener mOnClickItemListener) {
        this.mOnClickItemListener = mOnClickItemListener;
    }

    /**
     * The left button confirms the deletion; the right button only closes the dialog.
     */
    private DialogFragmentLeftRight2.DialogFragmentLeftRightListener delListener = new DialogFragmentLeftRight2
            .DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment dialog) {

            // Position stored by onClick when the card's delete button was tapped.
            int position = ((DialogFragmentLeftRight2) dialog).getPosition();

            //删除图片
            String oldPathName = null;
            try {
                // The same path as the one used when the row is bound. An error here is only
                // logged, so removing the row still goes ahead.
                oldPathName = Constant.DOCUMENT_IMAGE + mList.get(position).getZoneId() + ApplicationUtil.getImgMacName() + ".png";
                UtilImge.deleteFile(new File(oldPathName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The entry must be removed before the command below, because the slot number is
            // computed from the shortened list.
            mList.remove(position);
            // The cards are sorted by zone descending, the zone slots are counted ascending.
            CmdTask.getInstance().setControllerZoneDel(mList.size() - position);
            // Notifies only the removed row instead of redrawing the whole list.
            mAdapter.notifyItemRemoved(position);

            dialog.dismiss();

            // The listener is called after the row is gone and the dialog is closed.
            if (mOnClickItemListener != null) {
                mOnClickItemListener.onClickDel(position);
            }


        }

        @Override
        public void onClickRight(DialogFragment dialog) {
            dialog.dismiss();
        }
    };


    /**
     * Copies the delete-mode flag into every Light and does nothing on a null list. Callers redraw
     * afterwards so the change shows.
     */
    private void reSetEdit() {
        if (mList != null) {
            for (Light light : mList) {
                light.setEdit(isDel);
            }
        }
    }

    /**
     * Returns the index of the first Light in edit mode and clears that one flag on the way.
     * Returns -1 when none is found or the list is null.
     */
    private int getEditIndex() {
        int pos = -1;
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                Light zone = mList.get(i);
                if (zone.isEdit()) {
                    zone.setEdit(false);
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }
}
