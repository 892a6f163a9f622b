/*
 * Lets the user pick a light's type from a fixed one-column list of six LightEnum values, each
 * with an icon, its name and a check mark on the light's current type. setData supplies the Light,
 * and TypeAdapter binds rows from mLightEnums, comparing each value with the light's type. A tap
 * in ViewHolder sets the new type on that same Light, sends it to the controller through CmdTask
 * and saves it through ApplicationUtil. The list then refreshes so the check mark moves.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯类型 recycler view
 */
public class TypeRecyclerView extends BaseAutoRecyclerView {

    private TypeAdapter mAdapter;
    /**
     * Built once in init. Its order must match the position switch in ViewHolder.onClick, which
     * maps taps by index.
     */
    private List<LightEnum> mLightEnums;
    /**
     * Must be set through setData before rows bind, since onBindViewHolder reads its type. A tap
     * changes this object in place.
     */
    private Light mLight;

    public TypeRecyclerView(Context context) {
        this(context, null);
    }

    public TypeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int spanCount = 1;// 1列
        setLayoutManager(new GridLayoutManager(mContext, spanCount));

        // The order fixes row positions: 0 Dimmer, 1 CCT_Lamp, 2 RGB_Lamp, 3 RGBW_Lamp, 4
        // RGB_CCT_Lamp and 5 ON_OFF.
        mLightEnums = new ArrayList<>();
        mLightEnums.add(LightEnum.Dimmer);
        mLightEnums.add(LightEnum.CCT_Lamp);
        mLightEnums.add(LightEnum.RGB_Lamp);
        mLightEnums.add(LightEnum.RGBW_Lamp);
        mLightEnums.add(LightEnum.RGB_CCT_Lamp);
        mLightEnums.add(LightEnum.ON_OFF);

        mAdapter = new TypeAdapter();
        setAdapter(mAdapter);
    }

    public void setData(Light light) {
        mLight = light;
        mAdapter.notifyDataSetChanged();
    }

    class TypeAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_type, parent, false);
            // Refreshes the inherited mContext from the parent, which the icon lookups in
            // onBindViewHolder use.
            mContext = parent.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            LightEnum type = mLightEnums.get(position);

            // Icons do not follow list order: ON_OFF takes icon_type_1, and Dimmer through
            // RGB_CCT_Lamp take icon_type_2 to icon_type_6.
            switch (type) {
                case Dimmer:
                    holder.typeIv.setBackground(mContext.getDrawable(R.mipmap.icon_type_2));
                    break;
                case CCT_Lamp:
                    holder.typeIv.setBackground(mContext.getDrawable(R.mipmap.icon_type_3));
                    break;
                case RGB_Lamp:
                    holder.typeIv.setBackground(mContext.getDrawable(R.mipmap.icon_type_4));
                    break;
                case RGBW_Lamp:
                    holder.typeIv.setBackground(mContext.getDrawable(R.mipmap.icon_type_5));
                    break;
                case RGB_CCT_Lamp:
                    holder.typeIv.setBackground(mContext.getDrawable(R.mipmap.icon_type_6));
                    break;
                case ON_OFF:
                    holder.typeIv.setBackground(mContext.getDrawable(R.mipmap.icon_type_1));
                    break;
            }

            // The label is the enum value's toString.
            holder.typeTv.setText(type.toString());

            // Only the row equal to the light's current type gets the check mark. All other rows
            // are cleared, which matters for recycled rows.
            if (type.equals(mLight.getType())) {
                holder.img.setBackground(getResources().getDrawable(R.mipmap.select_icon));
            } else {
                holder.img.setBackground(null);
            }
        }

        @Override
        public int getItemCount() {
            return mLightEnums != null ? mLightEnums.size() : 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView typeIv;
        private TextView typeTv;

        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);

            typeIv = (ImageView) itemView.findViewById(R.id.recycler_type_img);
            typeTv = (TextView) itemView.findViewById(R.id.recycler_type_text);
            img =  itemView.findViewById(R.id.recycler_repeat_img);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();

            if (v.getId() == itemView.getId()) {
                // Position maps to type in the same order as mLightEnums, so a tap on row 2 sets
                // RGB_Lamp.
                switch (position) {
                    case 0:
                        mLight.setType(LightEnum.Dimmer);
                        break;
                    case 1:
                        mLight.setType(LightEnum.CCT_Lamp);
                        break;
                    case 2:
                        mLight.setType(LightEnum.RGB_Lamp);
                        break;
                    case 3:
                        mLight.setType(LightEnum.RGBW_Lamp);
                        break;
                    case 4:
                        mLight.setType(LightEnum.RGB_CCT_Lamp);
                        break;
                    case 5:
                        mLight.setType(LightEnum.ON_OFF);
                        break;
                }

                // The new type is sent to the controller first, then the light is saved, and then
                // the list refreshes to move the check mark.
                CmdTask.getInstance().setControllerNumberAndName(mLight);
                ApplicationUtil.saveLight(mLight);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
