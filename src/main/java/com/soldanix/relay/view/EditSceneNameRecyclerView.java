/*
 * Shows the scenes in a two-column grid where each name can be edited in place. setData hands over
 * the list and redraws it, and binding fills each EditText with the scene's name and tags it with
 * its position. When a name field loses focus, its listener writes the text back into the matching
 * LightScene. It then sends the new name to the current controller through CmdTask and saves the
 * scenes through ApplicationUtil. The list given to setData has to stay the one on screen, because
 * the focus listener looks it up by the tagged position.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;

import java.util.List;

/**
 * 编辑场景名列表
 */
public class EditSceneNameRecyclerView extends BaseAutoRecyclerView {

    private static final String TAG = "EditSceneNameRecycler";
    private NameAdapter mAdapter;
    /**
     * Held by reference, so a rename changes the caller's LightScene objects directly.
     */
    private List<LightScene> mLightScenes;

    public EditSceneNameRecyclerView(Context context) {
        this(context, null);
    }

    public EditSceneNameRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditSceneNameRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayoutManager(new GridLayoutManager(this.mContext,2));
        mAdapter = new NameAdapter();
        this.setAdapter(mAdapter);
    }

    class NameAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.recyclerview_edit_scene_name, parent, false);
            // The parent's context is kept so the bind and focus code can load drawables and
            // colors from it.
            mContext = parent.getContext();
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            LightScene scene = mLightScenes.get(position);
            // A null name falls back to a label counted from 1, so position 0 shows "Scene 1". The
            // stored name stays null until the field is edited and loses focus.
            if (scene.getName() != null) {
                holder.tvName.setText(scene.getName());
            } else {
                holder.tvName.setText("Scene " + (position + 1));
            }
            // The tag is rewritten on every bind. After a view is recycled, the focus listener
            // therefore reads the row the field shows now, not the one it was created for.
            holder.tvName.setTag(position);

            // Icons exist only for scenes 1 to 8. For position 8 and above no case matches and the
            // background is left as it was.
            switch (position+1){
                case 1:
                    holder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_1_normal));
                    break;
                case 2:
                    holder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_2_normal));
                    break;
                case 3:
                    holder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_3_normal));
                    break;
                case 4:
                    holder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_4_normal));
                    break;
                case 5:
                    holder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_5_normal));
                    break;
                case 6:
                    holder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_6_normal));
                    break;
                case 7:
                    holder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_7_normal));
                    break;
                case 8:
                    holder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_8_normal));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mLightScenes != null ? mLightScenes.size() : 0;
        }
    }

    public void setData(List<LightScene> list) {
        mLightScenes = list;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Controller that receives the rename. It is refreshed from the shared controller list on each
     * save and keeps its previous value when that list is empty.
     */
    private SkyDanceController mController;//当前控制器

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private EditText tvName;
        private View tvNameLL;
        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            img=(ImageView)itemView.findViewById(R.id.scene_img);
            tvNameLL=itemView.findViewById(R.id.recycler_edit_name_ll);
            tvName = (EditText) itemView.findViewById(R.id.recycler_edit_name);
            tvName.setOnFocusChangeListener(nameOnFocusChangeListener);

        }

        //场景名输入框焦点监听，失去焦点时保存名称
        private OnFocusChangeListener nameOnFocusChangeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus only restyles the field as active; nothing is saved until focus
                // leaves.
                if (hasFocus) {
                    tvNameLL.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    tvName.setTextColor(mContext.getResources().getColor(R.color.black));
                } else {
                    tvNameLL.setBackgroundColor(mContext.getResources().getColor(R.color.light_bg));
                    tvName.setTextColor(mContext.getResources().getColor(R.color.white));
                    String name = tvName.getText().toString();
                    Log.e(TAG, "name:" + name);

                    // The Integer tag set in onBindViewHolder gives the index into mLightScenes.
                    int position = (int) tvName.getTag();
                    LightScene renameScene = mLightScenes.get(position);
                    renameScene.setName(tvName.getText().toString());
                    // The controller is taken at ApplicationUtil.controllersIndex only when the
                    // shared list has entries. Otherwise mController keeps what it had, which is
                    // null if no earlier save found one.
                    if (ApplicationUtil.controllersList != null
                            && ApplicationUtil.controllersList.size() > 0) {
                        mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
                    }
                    //场景编号从1开始
                    CmdTask.getInstance().setSceneName(mController, position + 1, renameScene.getName());
                    // Runs after the in-memory name is set, so the saved scenes include the new
                    // name.
                    ApplicationUtil.saveScene();
                }
            }
        };

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();

        }
    }
}
