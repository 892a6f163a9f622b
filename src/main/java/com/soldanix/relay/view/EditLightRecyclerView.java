/*
 * Shows an editable single-column list of lights, one row per Light in the list given to setData,
 * and turns row actions into naming, photo, type and zone commands. Each row binds a name field, a
 * stored photo loaded with Glide (or a default picture) and a type icon. Name edits are written
 * back to the Light, sent through CmdTask and saved through ApplicationUtil. Tapping a row's type
 * area opens a DialogBottomType; its result, handled in bottomListener, sets the light's type and
 * sends either a name/number command or a match request, whose reply renames the light. Tapping
 * the image for a position outside the list calls addLight, which builds a new zone controller and
 * appends a Light. The lights' edit flags are shared: reSetEdit clears them all, so a long press
 * leaves at most one row marked.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.soldanix.bean.base.Device;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.task.IndexDataUtil;
import com.soldanix.relay.util.UtilImge;
import com.soldanix.relay.view.dialog.DialogBottomType;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.skydance.bean.SkyDanceResponsedDataUtils;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EditLightRecyclerView extends BaseAutoRecyclerView{
    private static final String TAG = "EditLightRecyclerView";
    private int mHeight;
    private LightsAdapter mAdapter;
    private List<Light> mList;
    /**
     * Capacity read once when the view is built; the click checks treat a list of this size or
     * larger as full.
     */
    private int mMax = ApplicationUtil.maxLight;
    private DialogBottomType mDialogBottom;

    private DialogFragmentLeftRight mDialogFragmentLeftRight;
    private DialogFragmentLeftRight mDialogFragmentLeftRightType;
    private Handler uiHandler;
    /**
     * Cached result of the storage permission check: setData always refreshes it, and
     * onBindViewHolder refreshes it only while it is false.
     */
    private boolean isReadExternalStorage = true;

    public EditLightRecyclerView(Context context) {
        this(context,null);
    }

    public EditLightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * uiHandler is created after init on the thread running the constructor, and the match
     * listener posts its UI work through it.
     */
    public EditLightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        uiHandler = new Handler();
    }
    /**
     * A one-column GridLayoutManager with vertical dividers, so each light takes a full-width row.
     */
    private  void init(){
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);
        setLayoutManager(gridLayoutManager);
        addItemDecoration(new DividerGridItemDecoration(mContext,RecyclerView.VERTICAL));
        mAdapter = new LightsAdapter();
        setAdapter(mAdapter);
    }
    /**
     * Keeps the caller's list as the adapter's backing list, clears every edit flag and redraws
     * all rows.
     */
    public void  setData(List<Light> mList){
        int perm = mContext.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
        Log.e("perm:",""+perm);
        if(perm == PackageManager.PERMISSION_DENIED){
            isReadExternalStorage = false;
        }else{
            isReadExternalStorage = true;
        }
        this.mList = mList;
        reSetEdit();
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Ignores the call when there is no list yet or the position is at or past the end.
     */
    public  void updatePosition(int position){
        if(mAdapter != null && mList != null && position < mList.size())
        mAdapter.notifyItemChanged(position);
    }
    private int getH(int height){
        return height*2/3;
    }
    private OnClickItemListener mOnClickItemListener;
    public interface OnClickItemListener{
        void onClickItem(int position, int type);  //0:Photo 1：Camera
    }
    public void setOnClickItemListener(OnClickItemListener mOnClickItemListener) {
        this.mOnClickItemListener = mOnClickItemListener;
    }
    /**
     * Each holder registers itself for clicks on the photo, camera, type area, whole row and
     * image, but for long clicks on the image only.
     */
    public class ViewHolder extends  RecyclerView.ViewHolder  implements View.OnClickListener,View.OnLongClickListener{
        private View photo;
        private View camera;
        private  View tvNameLL;
        private EditText tvName;
        private View typeLL;
        private View bottom;
        private View mItemView;
        private ImageView img;
        private ImageView type;
        private TextView typeText;
        private TextWatcherName nameWatcher;
        public ViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.recycler_edit_light_photo);
            photo.setOnClickListener(this);
            camera= view.findViewById(R.id.recycler_edit_light_camera);
            camera.setOnClickListener(this);
            bottom = view.findViewById(R.id.recycler_edit_light_bottom);
            typeLL = view.findViewById(R.id.recycler_edit_light_type_ll);
            typeLL.setOnClickListener(this);
            type = (ImageView) view.findViewById(R.id.recycler_edit_light_type);
            typeText =  (TextView) view.findViewById(R.id.recycler_edit_light_type_text);
            mItemView = view;
            mItemView.setOnClickListener(this);
            tvNameLL = view.findViewById(R.id.recycler_edit_light_name_ll);
            tvName = (EditText)view.findViewById(R.id.recycler_edit_light_name);
            tvName.setOnFocusChangeListener(nameOnFocusChangeListener);
            img = (ImageView) view.findViewById(R.id.recycler_edit_light_img);
            img.setOnClickListener(this);
            img.setOnLongClickListener(this);
            img.addOnLayoutChangeListener(onLayoutChangeListener);
        }



        @Override
        public boolean onLongClick(View v) {
            int position = getLayoutPosition();
            int id = v.getId();
            // && binds tighter than ||, so this rejects a null list, or a position at or past the
            // end while the list is below capacity; once the list is full, the position test is
            // skipped.
            if(mList == null || mList.size() < mMax && position >= mList.size() ){
                return false;
            }
            Light light = mList.get(position);

            if(id == img.getId()){
                // The toggled value is taken before reSetEdit wipes every flag, so a marked light
                // becomes unmarked and an unmarked one becomes the only marked light.
                boolean isEdit = !light.isEdit();
                reSetEdit();
                light.setEdit(isEdit);
                mAdapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            int id = v.getId();
            // Same range rule as onLongClick, inverted: continue with a non-null list when it is
            // full or the position is inside it.
            if(mList != null && (mList.size()>= mMax || position < mList.size())) {
                Light light = mList.get(position);
                if (id == tvName.getId()) {
                } else if (id == photo.getId()) {
                    if (mOnClickItemListener != null) {
                        mOnClickItemListener.onClickItem(position, 0);
                    }
                } else if (id == camera.getId()) {
                    if (mOnClickItemListener != null) {
                        mOnClickItemListener.onClickItem(position, 1);
                    }
                }else if(id == typeLL.getId()){
                    // A row in edit mode does not open the type dialog.
                    if(!light.isEdit()) {
                        // The dialog field is replaced on each tap, and bottomListener later reads
                        // the position and check index from the current one.
                        mDialogBottom = new DialogBottomType(mContext, bottomListener);
                        mDialogBottom.setPos(position);
                        String dimmer = mContext.getResources().getString(R.string.dimmer);
                        String cct = mContext.getResources().getString(R.string.cct_lamp);
                        String rgb = mContext.getResources().getString(R.string.rgb_lamp);
                        String rgbw = mContext.getResources().getString(R.string.rgbw_lamp);
                        String rgb_cct = mContext.getResources().getString(R.string.rgb_cct_lamp);
                        String type_switch = mContext.getResources().getString(R.string.type_switch);
                        String pic_picture = mContext.getResources().getString(R.string.pic_picture);
                        String pic_camera = mContext.getResources().getString(R.string.pic_camera);
                        List<String> data = new ArrayList<>();
                        data.add(dimmer);
                        data.add(cct);
                        data.add(rgb);
                        data.add(rgbw);
                        data.add(rgb_cct);
                        data.add(type_switch);
                        data.add(pic_picture);
                        data.add(pic_camera);
                        // Maps the light's current type to the index the dialog preselects;
                        // bottomListener maps it back, so Dimmer gives 1 here and 1 gives Dimmer
                        // there. A type not listed leaves index 0.
                        int checkIndex = 0;
                        switch (light.getType()){
                            case ON_OFF:
                                checkIndex = 5;
                                break;
                            case Dimmer:
                                checkIndex =1;
                                break;
                            case CCT_Lamp:
                                checkIndex =3;
                                break;
                            case RGB_Lamp:
                                checkIndex =2;
                                break;
                            case RGBW_Lamp:
                                checkIndex =4;
                                break;
                            case RGB_CCT_Lamp:
                                checkIndex =6;
                                break;
                        }
                        mDialogBottom.setCheckIndex(checkIndex);
                        mDialogBottom.show();
                    }
                }
                // Any in-range click ends edit mode on all rows and redraws them, including after
                // opening the dialog.
                reSetEdit();
                mAdapter.notifyDataSetChanged();
                } else{
                // Only the image acts on an out-of-range position; it appends a new light.
                if(id == img.getId()){
                    addLight();
                }
            }
        }
        /**
         * Focus swaps the name row's colours: a white background with black text while editing,
         * the light_bg background with white text otherwise.
         */
        private View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LinearLayout.LayoutParams llmParam = (LinearLayout.LayoutParams) tvNameLL.getLayoutParams();
                if (hasFocus) {
                    tvNameLL.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    tvName.setTextColor(mContext.getResources().getColor(R.color.black));
                } else {
                    tvNameLL.setBackgroundColor(mContext.getResources().getColor(R.color.light_bg));
                    tvName.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }
        };

        /**
         * Reply handler for a match request registered in bottomListener; only CMD_MATH with the
         * success flag set has an effect.
         */
        private Device.OnDeviceInfoChangedListener singleDeviceInfoChangedListener = new Device.OnDeviceInfoChangedListener() {
            @Override
            public void onDeviceInfoChanged(Device device, byte cmd) {
                final SkyDanceController skyDanceController = (SkyDanceController) device;
                if (cmd == SkyDanceCmdContants.CMD_MATH) {
                    boolean isSuccess = skyDanceController.controllerTypeAndZomeSettingIsSuccess;
                    Log.d(TAG, "isSuccess=" + isSuccess);
                    if (isSuccess) {
                        // The Toast and the list update run through uiHandler on the looper of the
                        // thread that built the view.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, getResources().getString(R.string.match_success), Toast.LENGTH_SHORT).show();
                                SkyDanceDeviceInfo deviceInfo = skyDanceController.getDeviceInfo();
                                String name = "";
                                name = deviceInfo.lampName;
                                // zoneId is 1-based and rows are 0-based: zone 3 updates mList
                                // index 2.
                                int pos = deviceInfo.zoneId-1;
                                Light light = mList.get(pos);
                                light.setName(name);
                                // Rebinding sets the new name into the EditText; the watcher sees
                                // text equal to the light's name and returns without sending a
                                // command.
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            @Override
            public void onAllCmdSendFinished() {
            }
        };

        private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                removeOnLayoutChangeListener(onLayoutChangeListener);
            }
        };
        /**
         * Button ids from the dialog: 7 confirms the type, 8 confirms and sends a match, 9
         * cancels.
         */
        private  DialogBottomType.DialogClickListener bottomListener= new DialogBottomType.DialogClickListener() {
            @Override
            public void onClick(int btnID) {

                final int BTN_OK = 7;
                final int BTN_MATCH = 8;
                final int BTN_CANCEL = 9;
                if(btnID == BTN_CANCEL){
                    mDialogBottom.dismiss();
                    Log.e(TAG,"取消");
                    return;
                }
                // Only OK and Match change the light; any id outside 7 to 9 skips this block and
                // goes straight to the dismiss at the end.
                if(btnID >= BTN_OK && btnID <= BTN_MATCH){
                    LightEnum lightEnum = null;
                    // Inverse of the mapping in onClick; index 0 or any value above 6 leaves
                    // lightEnum null, and then the light is left as it was.
                    switch (mDialogBottom.getCheckIndex()){
                        case 1:
                            lightEnum = LightEnum.Dimmer;
                            break;
                        case 2:
                            lightEnum = LightEnum.RGB_Lamp;
                            break;
                        case 3:
                            lightEnum = LightEnum.CCT_Lamp;
                            break;
                        case 4:
                            lightEnum = LightEnum.RGBW_Lamp;
                            break;
                        case 5:
                            lightEnum = LightEnum.ON_OFF;
                            break;
                        case 6:
                            lightEnum = LightEnum.RGB_CCT_Lamp;
                            break;
                        default:
                            break;
                    }
                    if(lightEnum!= null){
                        int pos = mDialogBottom.getPos();
                        Light light = mList.get(pos);
                        // Compared before setType overwrites the old value; the Match branch uses
                        // it to decide whether to resend the name and number.
                        boolean isTypeChange = !lightEnum.equals(light.getType());
                        light.setType(lightEnum);
                        if(light.getController()!= null){
                            // Keeps the controller's device type in step with the new light type
                            // before any command is built from it.
                            light.getController().getDeviceInfo().deviceType = IndexDataUtil.getDeviceType(light.getType());
                        }

                        // Match branch: resend name and number only when the type changed, then
                        // ask the controller to match.
                        if(btnID != BTN_OK){
                            Log.e(TAG,"Match");
                            if (isTypeChange) {
                                CmdTask.getInstance().setControllerNumberAndName(light);
                                Log.e(TAG, "改变了类型");
                            }
                            SkyDanceController mSkyDanceController = light.getController();
                            if(mSkyDanceController != null) {
                                // The success flag is cleared before the request, so the listener
                                // only reports success from a reply to this request.
                                mSkyDanceController.controllerTypeAndZomeSettingIsSuccess = false;
                                mSkyDanceController.addOnDeviceInfoChangedListener(singleDeviceInfoChangedListener);
                                CmdTask.getInstance().math(mSkyDanceController);
                            }
                            mAdapter.notifyItemChanged(pos);
                        }else{
                            Log.e(TAG,"OK");
                            CmdTask.getInstance().setControllerNumberAndName(light);
                            mAdapter.notifyItemChanged(pos);
                        }
                    }
                }
                // OK leaves the dialog open; Match and every other id except Cancel, which
                // returned earlier, dismiss it here.
                if(btnID != BTN_OK){
                    mDialogBottom.dismiss();
                }

            }
        };

    }
    class LightsAdapter extends RecyclerView.Adapter<ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_edit_light,parent,false);
            // mContext is replaced with the parent's context each time a row is inflated.
            mContext = parent.getContext();
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Type icon, type text and bottom bar are hidden on every bind, so a recycled row
            // never shows what it held before; the type setup below stays hidden too.
            holder.type.setVisibility(View.GONE);
            holder.typeText.setVisibility(View.GONE);
            holder.bottom.setVisibility(View.GONE);
            Light light = mList.get(position);
            if(light.getName() != null){
                holder.tvName.setText(light.getName());
            }else{
                holder.tvName.setText("");
            }
            // The row's watcher from an earlier bind is replaced, so a recycled row keeps one, and
            // it writes to the light at the row's current position.
            holder.tvName.removeTextChangedListener(holder.nameWatcher);
            holder.nameWatcher = new TextWatcherName(holder,holder.tvName);
            holder.tvName.addTextChangedListener(holder.nameWatcher);
            String mac = ApplicationUtil.getImgMacName();
            String pic = "file://"+ Constant.DOCUMENT_IMAGE +light.getZoneId()+mac+".png";
            Log.e(TAG,"pic:"+ pic);
            // If permission was missing earlier, it is checked again here, so a later grant takes
            // effect on the next bind without a new setData.
            if(!isReadExternalStorage) {
                int perm = mContext.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
                if (perm == PackageManager.PERMISSION_DENIED) {
                    isReadExternalStorage = false;
                } else {
                    isReadExternalStorage = true;
                }
            }
            if(UtilImge.isExists(pic) && isReadExternalStorage){
                // Disk caching is off, and the signature comes from Constant.signature, so a photo
                // rewritten at the same path is reloaded when that value changes; otherwise the
                // default drawable is shown.
                Glide.with(mContext).load(pic).signature(new StringSignature(Constant.signature+"")).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.img);
            }else{
                Glide.with(mContext).load(R.mipmap.light_bg2).into(holder.img);
            }
            // A null type leaves the text and icon unset; each listed type gets its own icon, and
            // the text uses the enum's toString.
            if(light.getType()!=null) {
                holder.typeText.setText(light.getType().toString());
                switch (light.getType()){
                    case ON_OFF:
                        holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_1,null));
                        break;
                    case Dimmer:
                        holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_2,null));
                        break;
                    case CCT_Lamp:
                        holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_3,null));
                        break;
                    case RGB_Lamp:
                        holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_4,null));
                        break;
                    case RGBW_Lamp:
                        holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_5,null));
                        break;
                    case RGB_CCT_Lamp:
                        holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_6,null));
                        break;
                }
            }

        }
        @Override
        public int getItemCount() {
            // An unset list gives an empty view rather than failing.
            return mList != null ? mList.size() : 0;
        }
    }
    /**
     * Watches one row's name field; a new watcher is made on each bind, so it always reads the
     * light at the holder's current layout position.
     */
    public class TextWatcherName implements TextWatcher {
        private ViewHolder mHolder;
        private EditText mView;

        public TextWatcherName(ViewHolder mHolder,EditText mView) {
            this.mHolder = mHolder;
            this.mView = mView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // In the binds shown, mView is the holder's own tvName, so this check passes.
            if(mHolder.tvName.getId() == mView.getId()){
                int relayListPosition = mHolder.getLayoutPosition();
                Light light = mList.get(relayListPosition);
                String str = s.toString();
                // An unchanged name returns early, so setting the same text during a rebind sends
                // no command and saves nothing.
                if(str.equals(light.getName())){
                    Log.d(TAG,"名称一样");
                    return;
                }
                light.setName(str);
                Log.e(TAG,  light.getZoneId()+"修改名称:"+str);
                // Each changed character sends the name command and saves the light, so typing
                // "Hall" sends four updates.
                CmdTask.getInstance().setControllerNumberAndName(light);
                ApplicationUtil.saveLight(light);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
         }
    }

    /**
     * Clears the edit flag on every light; an unset list is left alone.
     */
    private void reSetEdit() {
        if(mList != null){
            for(Light light: mList){
                light.setEdit(false);
            }
        }
    }
    /**
     * Ends edit mode first, then creates the list if needed, so the first tap on an empty view
     * starts it with one light.
     */
    private void addLight(){
        reSetEdit();
        mAdapter.notifyDataSetChanged();
        if(mList == null)
            mList = new ArrayList<>();
        Light light = new Light();
        // New lights start at full progress on every channel, with full ww and pure red (255, 0,
        // 0).
        light.setProgress(100);
        light.setProgressRGB(100);
        light.setProgressCCT(100);
        light.setProgressW(100);
        light.setWw(100);
        light.setRed(255);
        light.setGreen(0);
        light.setBlue(0);

        // Device info for the new zone
        SkyDanceDeviceInfo skyDanceDeviceInfo = new SkyDanceDeviceInfo();
        // Names and zone ids follow the count before adding: with 3 lights, the new one is "Zone
        // 4" with zoneId 4.
        skyDanceDeviceInfo.lampName = "Zone "+(mList.size()+1);
        skyDanceDeviceInfo.zoneControllerId = new byte[]{(byte) 0x00, (byte) 0x00};
        skyDanceDeviceInfo.ip = SkyDanceResponsedDataUtils.ip;
        // The device type is read from the light here, before setType(Dimmer) below.
        skyDanceDeviceInfo.deviceType = IndexDataUtil.getDeviceType(light.getType());
        skyDanceDeviceInfo.zoneId = mList.size()+1;
        SkyDanceController controller = new SkyDanceController(skyDanceDeviceInfo);
        // When controllers are loaded, the new zone hangs under the one at controllersIndex: it
        // takes that controller as its parent device and parent command builder and joins its
        // subDevices.
        if((ApplicationUtil.controllersList!= null && ApplicationUtil.controllersList.size() >0)){
            controller.ParentDevice = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
            controller.cmdBuilder.ParentCmdBuilder = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).cmdBuilder;
            ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).subDevices.add(controller);
        }
        light.setController(controller);
        light.setName(skyDanceDeviceInfo.lampName);
        light.setType(LightEnum.Dimmer);
        mList.add(light);
        // The insert is announced before the zone-add command, so the new row shows at once.
        mAdapter.notifyItemInserted(mList.size()-1);
        moveToPosition(mList.size());
        // The zone-add command takes the 0-based index: zoneId 4 is sent as 3.
        CmdTask.getInstance().setControllerZoneAdd(light.getController(),skyDanceDeviceInfo.zoneId-1);
    }
}
