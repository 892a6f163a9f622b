/*
 * Represents one lighting controller reached over a socket connection. Each query or set method
 * packs its arguments into a byte payload, loads it into the inherited cmdBuilder with a command
 * type and passes the built command to the inherited send. handlerResponse receives every reply,
 * derives the request type from it and parses the payload into public fields, lists and flags that
 * screens read, or into EventBus posts. A parent controller hands replies for other device types
 * to the sub-controller whose zone matches. The timer, custom-pattern and lamp-parameter replies
 * send the next query themselves, so one initial call walks a whole sequence of replies.
 */
package com.soldanix.skydance.bean;

import android.util.Log;

import com.soldanix.bean.DeviceConstant;
import com.soldanix.bean.EventMsg;
import com.soldanix.bean.EventMsgDis;
import com.soldanix.bean.TimerMsg;
import com.soldanix.bean.base.ApplicationVariable;
import com.soldanix.bean.base.Device;
import com.soldanix.bean.base.Response;
import com.soldanix.entity.ControllerCurrentPatternStatus;
import com.soldanix.entity.LoopListItemEntity;
import com.soldanix.entity.ModeDialogSingleGridViewItemEntity;
import com.soldanix.entity.ModeTabListViewItemEntity;
import com.soldanix.entity.RGB;
import com.soldanix.entity.TimerEntity;
import com.soldanix.entity.UserPassword;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.socketservice.ApplicationU;
import com.soldanix.socketservice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * A controller built with no arguments can hold child controllers in the inherited subDevices
 * list, one per zone; children are created by the number-and-name query reply or by the
 * lamp-parameter scan, and each carries its own device info and builder.
 */
public class SkyDanceController extends Device {
    private static final String TAG = "SkyDanceController";
    /**
     * Each setting flag below becomes true in handlerResponse only when the matching reply payload
     * is the single byte 0x01 (hex "01"). Each query flag becomes true once that reply has been
     * parsed. Nothing in this class sets any of them back to false, so a caller polling for a
     * fresh result must clear the flag before sending.
     */
    public boolean backColorSettingIsSuccess;
    public boolean backColorQueryIsSuccess;
    public boolean travelLengthSettingIsSuccess;
    public boolean travelLengthQueryIsSuccess;
    public boolean colorLengthSettingIsSuccess;
    public boolean colorLengthQueryIsSuccess;
    public boolean timeBaseSettingIsSuccess;
    public boolean timeBaseQueryIsSuccess;
    public boolean modeSettingIsSettingSuccess;
    public boolean bigLoopPattermSettingIsSettingSuccess;
    public boolean bigLoopPattermQueryIsQuerySuccess;
    public boolean loopPattermListSettingIsSuccess;
    public boolean loopPattermListQueryIsSuccess;
    public boolean commonPattermListSettingIsSettingSuccess;
    public boolean commonPattermListQueryIsQuerySuccess;
    public boolean rgbDynamicColorSettingIsSettingSuccess;
    public boolean rgbDynamicColorQueryIsQuerySuccess;
    /**
     * Incremented once for every dynamic-colour setting reply of 0x01. setRgbDynamicColor sends 16
     * frames, so a fully acknowledged write raises it by 16 from whatever value it held before.
     */
    public int rgbDynamicColorSettingTotalCount;
    public boolean rgbStaticColorSettingIsSettingSuccess;
    public boolean rgbStaticColorQueryIsQuerySuccess;
    public boolean timerPattermSettingIsSuccess;
    public boolean timerPattermQueryIsSuccess;
    public boolean rgbCustomColorSettingIsSettingSuccess;
    public boolean controllerNumberAndNameSettingIsSuccess;
    public boolean controllerNumberAndNameQueryIsSuccess;
    public boolean controllerTypeAndZomeSettingIsSuccess;
    public boolean controllerTypeAndZomeQueryIsSuccess;
    public boolean controllerCommonParameterSettingIsSuccess;
    public boolean controllerCommonParameterQueryIsSuccess;
    public boolean controllerUsernameAndPasswordSettingIsSuccess;
    public boolean controllerUsernameAndPasswordQueryIsSuccess;
    public boolean singelSwitchStatusSettingIsSuccess;
    public boolean singelSwitchStatusQueryIsSuccess;
    public int dynamicColorsNumber;

    static final int PORT = 8899;
    /**
     * login treats the device as unprotected when all three stored passwords equal this value, and
     * grants superuser whatever password is typed.
     */
    public static final String DEFAULT_USER_PWD = "12345678";
    /**
     * sendFrameData is copied from SkyDanceResponsedDataUtils.sendFrameData on each reply, and
     * receiveFrameData is the reply rendered as a hex string. Both are read by the frame-number
     * fields below.
     */
    public String sendFrameData;
    public String receiveFrameData;
    public String frameData;//返回帧的数据单元数据内容
    /**
     * Frame numbers are hex characters 10 and 11 of the frame strings, that is the sixth byte. For
     * a frame starting "AABBCCDDEEFF" the number is "FF".
     */
    public String sendFrameNumber;
    public String receiveFrameNumber;

    /**
     * Filled only by queryControllerUsernameAndPasswordResult from a 24-byte reply. login compares
     * typed passwords against its three fields.
     */
    public UserPassword userPassword = new UserPassword();
    /**
     * 控制器当前花样状态对象实例
     */
    public ControllerCurrentPatternStatus controllerCurrentPatternStatus = new ControllerCurrentPatternStatus();
    /**
     *模式设置界面Tab显示相关数据
     */
    public HashMap<String,List<ModeTabListViewItemEntity>> modeData = new HashMap<String,List<ModeTabListViewItemEntity>>();
    /**
     * 模式设置界面Tab显示相关数据
     */
    public List<ModeTabListViewItemEntity> modeList1 = new ArrayList<ModeTabListViewItemEntity>();
    /**
     * modeList1 to modeList4 collect custom-pattern steps for mode ids 1 to 4 as replies arrive.
     * Each list is placed into modeData under key "0" to "3" when its last step is received.
     * Nothing in this class clears them, so a repeat query only adds steps whose id is not already
     * present.
     */
    public List<ModeTabListViewItemEntity> modeList2 = new ArrayList<ModeTabListViewItemEntity>();
    public List<ModeTabListViewItemEntity> modeList3 = new ArrayList<ModeTabListViewItemEntity>();
    public List<ModeTabListViewItemEntity> modeList4 = new ArrayList<ModeTabListViewItemEntity>();
    /**
     * 循环模式界面Tab显示相关数据
     */
    public HashMap<String,List<LoopListItemEntity>> loopData = new HashMap<String,List<LoopListItemEntity>>();
    /**
     * 定时器设置界面相关数据
     */
    public List<TimerEntity> timerData = new ArrayList<TimerEntity>();
    /**
     * RGB静态颜色组合参数数据
     */
    public List<RGB> staticColorsData = new ArrayList<RGB>();
    /**
     * RGB动态颜色组合参数数据
     */
    public List<List<RGB>> dynamicColorsData = new ArrayList<List<RGB>>();
    /**
     * 判断RGB动静态颜色组合参数查询是否完成
     */
    public boolean isDynamicQueryFinished = false;

    /**
     * isLoopQueryFinished turns true when the loop reply for index 4 arrives. isLoopSetFinished
     * turns true after the fourth frame of the map version of setLoopPattermListSetting is sent.
     * isTimerQueryFinished turns true on any timer reply whose enable bit is clear. None of them
     * is reset here.
     */
    public boolean isLoopQueryFinished;
    public boolean isLoopSetFinished;
    public boolean isTimerQueryFinished;


    /**
     * Holds the payload array of the last big-loop reply. setBigLoopPattermList writes run times
     * into this same array and sends it, so a big-loop query must have been answered before that
     * setter is called.
     */
    private byte[] runtimesData ;
    /**
     * Rebuilt by each common-pattern-list reply. The big-loop reply then sets run times on these
     * entries by position, so the list query has to be answered first for run times to land
     * anywhere.
     */
    public List<LoopListItemEntity> modeListData = new ArrayList<LoopListItemEntity>();
    /**时间因子数据*/
    public List<String> timeBaseStringsList = new ArrayList<String>();

    /**单位色长数据*/
    public List<String> colorLengthStringsList = new ArrayList<String>();
    /**行进长度数据*/
    public List<String> travelLengthStringsList = new ArrayList<String>();
    /**背景色数据*/
    public List<RGB> backcolorRgbsList = new ArrayList<RGB>();
    /**内部扫描用，标志着是一个循环查询顺序是否执行完换 */
    public boolean IsLastQueryFinished = false;

    public String userLevel = "3";
    /**
     * Starts as SuperUser and stays that way until login runs. getAuthStatus only reads this
     * value.
     */
    public DeviceAuthStatus authStatus = DeviceAuthStatus.SuperUser ;

    /**
     * The builder is constructed from this object, so replacing it must go through setDeviceInfo;
     * otherwise commands keep the builder made for the old info.
     */
    private SkyDanceDeviceInfo deviceInfo = new SkyDanceDeviceInfo() ;

    /**
     * 目标分区编号，在wifi-relay中查询下挂灯信息时用到
     */
    private int targetZomeId = 0 ;
    /**
     * A single instance is reused and posted with type -1 at the start of every reply that
     * handlerResponse receives.
     */
    EventMsgDis mEventMsgDis = new EventMsgDis();
    /**
     * Staging area for dynamic-colour replies. Its 16 groups are moved into dynamicColorsData,
     * with trailing black entries removed, only once all 16 have arrived.
     */
    public List<List<RGB>> dynamicColorsList = new ArrayList<>();

    /**
     * Uses the field's fresh SkyDanceDeviceInfo; the builder must be created after super because
     * it is built from getDeviceInfo().
     */
    public SkyDanceController(){
        super(new SkyDanceCmdContants());
        cmdBuilder = new SkyDanceCmdBuilder(getDeviceInfo());
    }

    /**
     * Stores the supplied info before building cmdBuilder, so outgoing commands carry this info
     * rather than a blank one.
     */
    public SkyDanceController(SkyDanceDeviceInfo dinfo) {
        super(new SkyDanceCmdContants());
        deviceInfo = dinfo;
        cmdBuilder = new SkyDanceCmdBuilder(getDeviceInfo());
    }

    /**
     * The first branch grants SuperUser without looking at the password when all three stored
     * passwords equal DEFAULT_USER_PWD. Otherwise the password is compared with the super, advance
     * and normal passwords in that order, and the first match wins. If two levels share a
     * password, the higher level is chosen. A null password matches nothing and gives Unknown.
     */
    public void login(String password) {
        if(userPassword.SuperUserPassword.equals(DEFAULT_USER_PWD)&&userPassword.SuperUserPassword.equals(userPassword.AdvanceUserpassword)&&userPassword.AdvanceUserpassword.equals(userPassword.NormalUserPassword)){
            authStatus = DeviceAuthStatus.SuperUser;
        }else if (userPassword.SuperUserPassword.equals(password)) {
            authStatus = DeviceAuthStatus.SuperUser;
        } else if (userPassword.AdvanceUserpassword.equals(password)) {
            authStatus = DeviceAuthStatus.AdvanceUser;
        } else if (userPassword.NormalUserPassword.equals(password)) {
            authStatus = DeviceAuthStatus.NormalUser;
        } else {
            authStatus = DeviceAuthStatus.Unknown;
        }
    }


    public DeviceAuthStatus getAuthStatus(){
        return authStatus ;
    }

    /**
     * Returns the first byte of deviceType, or 0 when the array is null or empty.
     * setControllerCommonParameter and handlerResponse use this first byte to tell controller
     * kinds apart.
     */
    public byte getBaseType(){
        byte baseType = 0x00;
        if (deviceInfo.deviceType != null && deviceInfo.deviceType.length != 0) {
            baseType = deviceInfo.deviceType[0];
        }
        return baseType ;
    }

    /**
     * Returns the second byte of deviceType, or 0 when the array is null or empty.
     */
    public byte getSubType(){
        byte subType = 0x00;
        if (deviceInfo.deviceType != null && deviceInfo.deviceType.length != 0) {
            subType = deviceInfo.deviceType[1];
        }
        return subType;
    }

    /**
     * The mac, ssid and ip accessors read and write the current device-info object. After
     * setDeviceInfo they follow the new object, not the old one.
     */
    public String getMac(){
        return getDeviceInfo().mac ;
    }

    public void setMac(String mac){
        getDeviceInfo().mac = mac ;
    }

    public String getSsid(){
        return getDeviceInfo().ssid ;
    }

    public void setSsid(String ssid){
        getDeviceInfo().ssid = ssid ;
    }

    public String getIp(){
        return getDeviceInfo().ip ;
    }

    public void setIp(String ip){
        getDeviceInfo().ip = ip ;
    }


    public SkyDanceDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Rebuilding the builder is what makes later commands use the new info. Child controllers rely
     * on this when they are created.
     */
    public void setDeviceInfo(SkyDanceDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        cmdBuilder = new SkyDanceCmdBuilder(getDeviceInfo());
    }

    /**
     * Entry point for every reply. It bumps a static counter and records the IP on the first
     * reply, posts the reused type -1 message, and may hand the reply to a child controller. It
     * then stores frame details and derives the request type by removing 0x80 from the reply type.
     * Each following if-block is independent and handles one type, either by parsing into fields
     * or by setting a success flag. The derived type is returned even when no block matched.
     */
    @Override
    protected byte handlerResponse(Response response) {
        Log.e(TAG, "handler response：");
        SkyDanceResponsedDataUtils.count++;//更新计数器
        if(SkyDanceResponsedDataUtils.count==1){//首次响应时记录ip
            SkyDanceResponsedDataUtils.ip=getIp();
            Log.d(TAG, "handler response："+SkyDanceResponsedDataUtils.ip);
        }

        // Posting the type -1 message before any parsing means subscribers are notified of every
        // reply, including ones later routed to a child or dropped.
        SkyDanceCmd cmd = (SkyDanceCmd)response.cmd;
        mEventMsgDis.setType(-1);
        EventBus.getDefault().post(mEventMsgDis);
        //首字节不是C0且存在下挂的子设备时，由对应分区的子设备处理该消息
        if(!ByteUtil2.bytesToHex(cmd.deviceType).substring(0,2).equals("C0") && subDevices.size() > 0 ){
            /**
             * 子设备处理消息
             */
            for (int i = 0; i < subDevices.size(); i++) {
                // Only replies whose device-type hex does not start with "C0" reach this loop, and
                // only when children exist. The first child whose zoneId equals the reply's zome
                // handles it recursively, and its result is returned unchanged.
                SkyDanceController controller = (SkyDanceController) subDevices.get(i);
                if (controller.getDeviceInfo().zoneId == cmd.zome) {
                    return controller.handlerResponse(response);
                }
            }
            // No child matches the zone, so the reply is dropped without updating this controller
            // and 0 is returned.
            return 0;
        }

        Log.d(TAG,"deviceType: "+ ByteUtil2.bytesToHex(cmd.deviceType));
        // The received frame number is stored in a static shared across the app, so the last reply
        // from any controller overwrites it.
        ApplicationVariable.receiveFrameFrameNumber = cmd.frameNumber;
        getDeviceInfo().deviceType = cmd.deviceType ;
        // desAddress is a static array on SkyDanceCmd, so this info object points at the same
        // array that every other command uses.
        getDeviceInfo().desAddress = SkyDanceCmd.desAddress;
        sendFrameData = SkyDanceResponsedDataUtils.sendFrameData;
        receiveFrameData = ByteUtil2.bytesToHex(response.cmd.toByteArray());
        // Both frame strings must be at least 12 hex characters long, or substring throws. The
        // values only go to the logs and public fields.
        sendFrameNumber = sendFrameData.substring(10, 12);
        receiveFrameNumber = receiveFrameData.substring(10, 12);
        Log.e(TAG, "send: " +sendFrameData);
        Log.e(TAG, "receive2: " +receiveFrameData);
        // The reply type carries the request type plus 0x80. A reply type of 0x8A, for example,
        // gives 0x0A, which is compared with the request constants below.
        byte cmdType = (byte)(cmd.cmdType - 0x80) ;
        // The colour-temperature reply is passed on raw. Listeners receive the whole payload in an
        // EventMsg tagged with the request type.
        if (cmdType == SkyDanceCmdContants.CMD_COLOR_TEMPERATURE) {
            EventMsg eventMsg = new EventMsg() ;
            eventMsg.setType(SkyDanceCmdContants.CMD_COLOR_TEMPERATURE);
            eventMsg.setBytes(cmd.cmdData);
            EventBus.getDefault().post(eventMsg);
        }

        if (cmdType == SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY) {
           //多开关状态

            ByteUtil2.getBooleanArray(cmd.cmdData[0]) ;
            ByteUtil2.getBooleanArray(cmd.cmdData[1]) ;
            // The multi-switch reply is posted with its full payload. Listeners decode the
            // per-switch bits from the first two bytes themselves.
            EventMsg eventMsg = new EventMsg();
            eventMsg.setType(SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY);
            eventMsg.setBytes(cmd.cmdData) ;

            EventBus.getDefault().post(eventMsg);

        }
        //控制器型号与分区设置命令
        if (cmdType == SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_SETTING) {
            // frameData keeps the hex of this reply's payload in a public field; success is the
            // single byte 0x01.
            frameData = ByteUtil2.bytesToHex(cmd.cmdData);
            if(frameData.equals("01")){
                controllerTypeAndZomeSettingIsSuccess = true;
            }
            Log.d(TAG, "控制器型号与分区设置命令帧的应答帧的数据内容="+ frameData);
            String DesAddress = ByteUtil2.bytesToHex(SkyDanceCmd.desAddress);
            String deviceType = ByteUtil2.bytesToHex(cmd.deviceType);
            Log.d(TAG, "控制器型号与分区设置命令帧设置desAddress="+DesAddress);
            Log.d(TAG, "控制器型号与分区设置命令帧设置getBaseType="+ByteUtil2.byteToHex(getBaseType()));
            Log.d(TAG, "控制器型号与分区设置命令帧设置deviceType="+deviceType);
            // After a type-and-zone setting reply, the info adopts the shared static address and
            // the reply's device type.
            getDeviceInfo().desAddress = SkyDanceCmd.desAddress;
            getDeviceInfo().deviceType= cmd.deviceType;

        }
        if (cmdType == SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY) {

            // The device type is rebuilt as three bytes: 0x80 (stored as -128), then payload byte
            // 0, then 0. It is also recorded in DeviceConstant.deviceTypeMap under this
            // controller's zone, so other code can look it up by zone.
            cmd.deviceType = new byte[3];
            cmd.deviceType[0] = -128;
            cmd.deviceType[1] = cmd.cmdData[0];
            if (cmd.deviceType[1] == 0) {
                cmd.deviceType[1] = 0;
            }
            cmd.deviceType[2] = 0;
            getDeviceInfo().deviceType = cmd.deviceType ;
            deviceInfo.deviceType = cmd.deviceType ;
            DeviceConstant.deviceTypeMap.put(deviceInfo.zoneId,cmd.deviceType);
            // Icon is the signed decimal text of payload byte 1. A byte of 0xFF, for example,
            // becomes "-1", not "255".
            deviceInfo.icon = String.valueOf(cmd.cmdData[1]);
            getDeviceInfo().icon = deviceInfo.icon;
            // The name is taken from payload bytes 2 to 15, so the reply must carry at least 16
            // bytes. A blank name is replaced with the R.string.zone text, a space and the zone
            // id.
            byte[] lampNameBytes = new byte[14] ;
            System.arraycopy(cmd.cmdData,2,lampNameBytes,0,14);
            String lampName = ByteUtil2.getBytesString(lampNameBytes) ;
            if(lampName == null || lampName.trim().length() <= 0){
                Log.e(TAG, deviceInfo.zoneId+"名字为空");
                lampName = ApplicationU.getContext().getString(R.string.zone)+" "+deviceInfo.zoneId;
            }
            deviceInfo.lampName = lampName ;
            getDeviceInfo().lampName = lampName;
            Log.e(TAG,  "lampName:"+ lampName +" "+deviceInfo.zoneId +"类型："+ deviceInfo.deviceType[1]);
        }
        // Rebuilds the child list from scratch. Each payload byte with bit 7 set describes a child
        // whose zone is the low five bits. For example 0x83 gives zone 3, while 0x80 gives zone 0
        // and is skipped. Each child shares this controller's IP and the same deviceType array
        // object.
        if (cmdType == SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY) {
            controllerNumberAndNameQueryIsSuccess = true ;
            subDevices.clear();
            for (byte b : cmd.cmdData) {
                int value = b & 0xff ;
                if ((value & 0x80) == 0x80) {
                    //子设备存在
                    int zome = value & 0x1f ;
                    if(zome > 0) {
                        SkyDanceDeviceInfo sdi = new SkyDanceDeviceInfo();
                        sdi.ip = getIp();
                        sdi.deviceType =  getDeviceInfo().deviceType ;
                        Log.e(TAG, "receive2:ty0 "+sdi.deviceType[0]);
                        Log.e(TAG, "receive2:ty1 "+sdi.deviceType[1]);
                        Log.e(TAG, "receive2:ty2 "+sdi.deviceType[2]);
                        sdi.zoneId = zome;
                        // Giving the child a targetZomeId equal to its zone means
                        // queryControllerLampParam on that child ignores zones up to its own.
                        // setDeviceInfo then rebuilds the child's builder from the new info.
                        SkyDanceController sdc = new SkyDanceController(sdi);
                        sdc.targetZomeId = zome ;
                        sdc.deviceInfo = sdi ;
                        sdc.ip = sdi.ip ;
                        sdc.setDeviceInfo(sdi) ;
                        subDevices.add(sdc);
                    }
                }
            }

            // The raw payload is posted as a byte array, so subscribers registered for byte[]
            // receive the zone bitmap directly.
            EventBus.getDefault().post(cmd.cmdData);
            int lampCount = subDevices.size();
            for (int i = 0; i < lampCount; i++) {
                Log.d("wifirelayquery","dt="+ ByteUtil2.bytesToHex(((SkyDanceController)subDevices.get(i)).getDeviceInfo().deviceType));
            }
        }

        // Scene reply layout: byte 0 is the scene index and bytes 2 to 15 hold the name, which is
        // trimmed, so at least 16 bytes are needed. The updated info object itself is posted,
        // followed by a fresh type -1 message.
        if (cmdType == SkyDanceCmdContants.CMD_SCENE_QUERY) {

            byte index = cmd.cmdData[0] ;
            byte sign = cmd.cmdData[1] ;

            byte[] sceneNameBytes = new byte[14] ;
            System.arraycopy(cmd.cmdData,2,sceneNameBytes,0,14);
            String sceneName = ByteUtil2.getBytesString(sceneNameBytes).trim();
            deviceInfo.sceneName = sceneName ;
            deviceInfo.sceneIndex = index ;
            getDeviceInfo().sceneIndex = index;
            getDeviceInfo().sceneName = sceneName ;
                Log.e("查询场景CMD_SCENE_QUERY", index + " " + sceneName);
                EventBus.getDefault().post(getDeviceInfo());
                EventMsgDis eventMsgDis = new EventMsgDis();
                eventMsgDis.setType(-1);
                EventBus.getDefault().post(eventMsgDis);
        }

        if (cmdType == SkyDanceCmdContants.CMD_SCENE_SETTING) {
            Log.d("设置场景名称", "设置场景名称");
        }

        // The EventMsg is posted whether or not the reply was 0x01. Only the flag records success.
        if (cmdType == SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                controllerNumberAndNameSettingIsSuccess = true;
            }
            Log.d(TAG, "一控制器序号和名称设置命令帧的应答帧的数据内容="+ result);
            EventMsg eventMsg = new EventMsg() ;
            eventMsg.setType(SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_SETTING);
            EventBus.getDefault().post(eventMsg);
        }

        // onTimerResult may already have sent the next timer query by the time this flag is set.
        // The flag shows that some timer reply arrived, not that the whole sequence has finished.
        if (cmdType == SkyDanceCmdContants.CMD_PATTERM_TIMER_QUERY) {
            onTimerResult(cmd);
            timerPattermQueryIsSuccess = true ;
            EventMsgDis eventMsgDis = new EventMsgDis();
            eventMsgDis.setType(-1);
            EventBus.getDefault().post(eventMsgDis);
        }

        // One TimerMsg is posted for each timer frame acknowledged. setPartermTimer sends one
        // frame per timer, so listeners see one update per timer.
        if (cmdType == SkyDanceCmdContants.CMD_PATTERM_TIMER_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            boolean isSetSuccess = false;
            if(result.equals("01")){
                timerPattermSettingIsSuccess = true;
                isSetSuccess = true;
            }
            Log.d(TAG, "定时运行花样设置命令帧的应答帧的数据内容="+ result);
            TimerMsg timerMsg = new TimerMsg();
            timerMsg.setType(TimerMsg.type_update_set);
            timerMsg.setSetSuccess(isSetSuccess);
            EventBus.getDefault().post(timerMsg);
            EventMsgDis eventMsgDis = new EventMsgDis();
            eventMsgDis.setType(-1);
            EventBus.getDefault().post(eventMsgDis);
        }

        // The parser also requests the next colour step itself, so no success flag is set here.
        // Completion is tracked by the static mode flags in SkyDanceResponsedDataUtils.
        if (cmdType == SkyDanceCmdContants.CMD_CUSTOM_PATTERM_COLOR_AND_TIME_QUERY) {
            queryModeCustomPattermColorAndTimeResult(cmd);
        }

        if (cmdType == SkyDanceCmdContants.CMD_CUSTOM_PATTERM_COLOR_AND_TIME_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                rgbCustomColorSettingIsSettingSuccess = true;
            }
            Log.d(TAG, "定制花样颜色与时间参数设置命令帧的应答帧的数据内容="+ result+",rgbCustomColorSettingIsSettingSuccess="+rgbCustomColorSettingIsSettingSuccess);
        }

        if (cmdType == SkyDanceCmdContants.CMD_COMMON_PATTERM_LIST_QUERY) {
            queryModeCommonPattermListResult(cmd);
            commonPattermListQueryIsQuerySuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_COMMON_PATTERM_LIST_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                commonPattermListSettingIsSettingSuccess = true;
            }
            Log.d(TAG, "一般花样列表设置命令帧的应答帧的数据内容="+ result);
        }

        if (cmdType == SkyDanceCmdContants.CMD_CONTROLLER_LAMP_PARAM_QUERY) {
            queryControllerLampParamResult(cmd);
        }

        if (cmdType == SkyDanceCmdContants.CMD_LOOP_PATTERM_LIST_QUERY) {
            onLoopResult(cmd);
            loopPattermListQueryIsSuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_LOOP_PATTERM_LIST_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                loopPattermListSettingIsSuccess = true;
            }
            Log.d(TAG, "循环组合花样列表设置命令帧的应答帧的数据内容="+ result);
        }

        if (cmdType == SkyDanceCmdContants.CMD_RGB_STATIC_COLOR_COMBINATION_QUERY) {
            onStaticColorResult(cmd);
            rgbStaticColorQueryIsQuerySuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_RGB_STATIC_COLOR_COMBINATION_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                rgbStaticColorSettingIsSettingSuccess = true;
            }
            Log.d(TAG, "RGB静态花样颜色组合参数设置命令帧的应答帧的数据内容="+ result);
        }

        if (cmdType == SkyDanceCmdContants.CMD_RGB_DYNAMIC_COLOR_COMBINATION_QUERY) {
            onDynamicColorResult(cmd);
            rgbDynamicColorQueryIsQuerySuccess = true ;
        }

        // The dynamic colours are written as 16 separate frames, so successes are counted instead
        // of being kept in a single flag.
        if (cmdType == SkyDanceCmdContants.CMD_RGB_DYNAMIC_COLOR_COMBINATION_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                rgbDynamicColorSettingTotalCount++;
            }
            Log.d(TAG, "RGB动态花样颜色组合参数设置命令帧的应答帧的数据内容="+ result+",rgbDynamicColorSettingTotalCount="+rgbDynamicColorSettingTotalCount+",rgbDynamicColorSettingIsSettingSuccess="+rgbDynamicColorSettingIsSettingSuccess);
        }

        if (cmdType == SkyDanceCmdContants.CMD_BIG_LOOP_PATTERM_LIST_QUERY) {
            queryBigLoopPattermListResult(cmd);
            bigLoopPattermQueryIsQuerySuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_BIG_LOOP_PATTERM_LIST_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                bigLoopPattermSettingIsSettingSuccess = true;
            }
            Log.d(TAG, "大循环花样列表设置命令帧的应答帧的数据内容="+ result);
        }

        if (cmdType == SkyDanceCmdContants.CMD_MODE_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                modeSettingIsSettingSuccess = true;
            }
            Log.d(TAG, "模式设置命令帧的应答帧的数据内容="+ result);
        }

        // As with the other query replies, the flag is set after parsing even when the payload
        // length did not match. In that case the parser leaves its list empty.
        if (cmdType == SkyDanceCmdContants.CMD_RBG_SYNCHRONOUS_PATTERM_BASE_TIMELINE_QUERY) {
            queryRgbmDynamicPattermBaseTimelineResult(cmd);
            timeBaseQueryIsSuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_RBG_SYNCHRONOUS_PATTERM_BASE_TIMELINE_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                timeBaseSettingIsSuccess = true;
            }
        }

        if (cmdType == SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_UNIT_COLOR_LENGTH_QUERY) {
            queryRgbmDynamicPattermUnitColorLengthResult(cmd);
            colorLengthQueryIsSuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_UNIT_COLOR_LENGTH_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                colorLengthSettingIsSuccess = true;
            }
        }

        if (cmdType == SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_TRIP_LENGTH_QUERY) {
            queryRgbmDynamicPattermTripLengthResult(cmd);
            travelLengthQueryIsSuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_TRIP_LENGTH_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                travelLengthSettingIsSuccess = true;
            }
        }

        if (cmdType == SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_BACKGROUND_QUERY) {
            queryRgbmDynamicPattermBackgroudResult(cmd);
            backColorQueryIsSuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_BACKGROUND_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                backColorSettingIsSuccess = true;
            }
        }

        if (cmdType == SkyDanceCmdContants.CMD_CONTROLER_COMMON_PARAM_QUERY) {
            queryControllerCommonParameterResult(cmd);
            controllerCommonParameterQueryIsSuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_CONTROLER_COMMON_PARAM_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                controllerCommonParameterSettingIsSuccess = true;
            }
        }

        if (cmdType == SkyDanceCmdContants.CMD_CONTROLLER_USERNAME_AND_PASSWORD_QUERY) {
            queryControllerUsernameAndPasswordResult(cmd);
            controllerUsernameAndPasswordQueryIsSuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_CONTROLLER_USERNAME_AND_PASSWORD_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                controllerUsernameAndPasswordSettingIsSuccess = true;
            }
            Log.d(TAG, "WiFi控制器用户密码设置命令帧的应答帧的数据内容="+ result);
        }

        // switchState becomes true exactly when the first payload byte is 0, and any other value
        // gives false.
        if (cmdType == SkyDanceCmdContants.CMD_SINGEL_SWITCH_QUERY) {
            getDeviceInfo().switchState = (cmd.cmdData[0] == 0) ? true : false;
            Log.d("switchState","switchState="+ByteUtil2.byteToHex(cmd.cmdData[0]));
            singelSwitchStatusQueryIsSuccess = true ;
        }

        if (cmdType == SkyDanceCmdContants.CMD_SINGEL_SWITCH_SETTING) {
            String result = ByteUtil2.bytesToHex(cmd.cmdData);
            if(result.equals("01")){
                singelSwitchStatusSettingIsSuccess = true;
            }
            Log.d(TAG, "单开关状态设置命令帧的应答帧的数据内容="+ result);
        }

        if (cmdType == SkyDanceCmdContants.CMD_CONTROLLER_CURRENT_PATTERN_STATUS_QUERY) {
            queryControllerCurrentPatternStatusResult(cmd);
        }
        // The derived type is returned even when none of the blocks matched, for the inherited
        // caller to use.
        return cmdType;
    }

    /**
     * Payload layout: byte 0 is the switch state (0 gives true), byte 1 is kept as a hex string,
     * byte 2 is progress and byte 3 is the current pattern id. Progress is rescaled from 0–255 to
     * 0–100 with integer division, so 128 gives 12800/255 = 50. Lightness values are cleared
     * first, so a non-static pattern leaves the list empty.
     */
    private void queryControllerCurrentPatternStatusResult(SkyDanceCmd cmd) {
        int length = cmd.cmdData.length;
        Log.d("contstatus","cmd.cmdData.length="+length);
        //开关状态
        controllerCurrentPatternStatus.swichtStatus = (cmd.cmdData[0] == 0) ? true : false;
        //场景 | 定时 | 运行状态
        controllerCurrentPatternStatus.ScenePatternAndTimerRunningStatus = ByteUtil2.byteToHex(cmd.cmdData[1]);
        //花样播放进度
        controllerCurrentPatternStatus.patternProgress = (ByteUtil2.byteToInt(cmd.cmdData[2])*100)/255;
        //当前花样编号
        int currentPatternId = ByteUtil2.byteToInt(cmd.cmdData[3]);
        controllerCurrentPatternStatus.channelLightnesses.clear();
        // For a static pattern the channel count is the payload length minus the four status
        // bytes. Lengths 6, 7, 8, 9, 12 and 16 give 2, 3, 4, 5, 8 and 12 channels. Any other
        // length leaves the list empty.
        if (currentPatternId == 0) {//表示当前花样为静态颜色，各通道亮度值从cmd.cmdData[4]开始依次读取
            switch (length) {
                case 6://2通道
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[4]));//前4个字节为状态信息，所以下标从4开始
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[5]));
                    break;
                case 7://3通道
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[4]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[5]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[6]));
                    break;
                case 8://4通道
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[4]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[5]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[6]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[7]));
                    break;
                case 9://5通道
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[4]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[5]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[6]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[7]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[8]));
                    break;
                case 12://8通道
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[4]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[5]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[6]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[7]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[8]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[9]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[10]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[11]));
                    break;
                case 16://12通道
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[4]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[5]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[6]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[7]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[8]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[9]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[10]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[11]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[12]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[13]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[14]));
                    controllerCurrentPatternStatus.channelLightnesses.add(ByteUtil2.byteToInt(cmd.cmdData[15]));
                    break;
            }
        } else if (currentPatternId >= 1 && currentPatternId <= 32) {//表示当前花样为一般花样
            controllerCurrentPatternStatus.selectedModeItemIndex = currentPatternId-1;
            if (length == 5) {
                controllerCurrentPatternStatus.speed = ByteUtil2.byteToInt(cmd.cmdData[4]);
            }
        } else if (currentPatternId >= 129 && currentPatternId <= 132) {//表示当前花样为定制花样
            // Ids 129 to 132 map to custom pages 0 to 3, and ids 193 to 196 map to loop pages 0 to
            // 3 in the branch below. Other ids change no selection field, so the previous
            // selections stay as they were.
            controllerCurrentPatternStatus.selectedCustomViewPagerIndex = currentPatternId - 129;
        } else if (currentPatternId >= 193 && currentPatternId <= 196) {//表示当前花样为循环组合花样
            controllerCurrentPatternStatus.selectedLoopViewPagerIndex = currentPatternId - 193;
        }
        Log.d("contstatus","swichtStatus="+controllerCurrentPatternStatus.swichtStatus);
        Log.d("contstatus","ScenePatternAndTimerRunningStatus="+controllerCurrentPatternStatus.ScenePatternAndTimerRunningStatus);
        Log.d("contstatus","patternProgress="+controllerCurrentPatternStatus.patternProgress);
        Log.d("contstatus","selectedModeItemIndex="+controllerCurrentPatternStatus.selectedModeItemIndex);
        Log.d("contstatus","speed="+controllerCurrentPatternStatus.speed);
        Log.d("contstatus","selectedCustomViewPagerIndex="+controllerCurrentPatternStatus.selectedCustomViewPagerIndex);
        Log.d("contstatus","selectedLoopViewPagerIndex="+controllerCurrentPatternStatus.selectedLoopViewPagerIndex);
        for (int i = 0; i < controllerCurrentPatternStatus.channelLightnesses.size(); i++) {
            Log.d("contstatus","channelLightness["+i+"]="+controllerCurrentPatternStatus.channelLightnesses.get(i));
        }

    }

    /**
     * Only a 24-byte payload is accepted. It is read as three 8-byte slots: normal, then advance,
     * then super. new String keeps any zero padding as NUL characters, so every stored value spans
     * the whole slot. Other lengths leave the passwords unchanged.
     */
    private void queryControllerUsernameAndPasswordResult(SkyDanceCmd cmd) {
        int length = cmd.cmdData.length;
        if (length == 24) {
            int counts = length / 8;
            for (int i = 0; i < counts; i++) {
                byte[] userNameBytes = new byte[8];
                userNameBytes[0] = cmd.cmdData[i * 8 + 0];
                userNameBytes[1] = cmd.cmdData[i * 8 + 1];
                userNameBytes[2] = cmd.cmdData[i * 8 + 2];
                userNameBytes[3] = cmd.cmdData[i * 8 + 3];
                userNameBytes[4] = cmd.cmdData[i * 8 + 4];
                userNameBytes[5] = cmd.cmdData[i * 8 + 5];
                userNameBytes[6] = cmd.cmdData[i * 8 + 6];
                userNameBytes[7] = cmd.cmdData[i * 8 + 7];

                byte[] data = new byte[8];
                System.arraycopy(userNameBytes,0,data,0,8);
                String userName = new String(data);

                if(i==0){
                    userPassword.NormalUserPassword = userName;
                }else if(i == 1){
                    userPassword.AdvanceUserpassword = userName;
                }else if(i == 2){
                    userPassword.SuperUserPassword = userName;
                }
            }
        }
    }

    /**
     * Bytes 0 and 1 are always read as on and off fade times. The rest depends on payload length.
     * With 4 bytes they are the PWM flag and the gamma flag. With 6 bytes they are pixel length,
     * colour order and chip code. With 5 bytes they are channel count and colour order. Other
     * lengths set only the fade times. setControllerCommonParameter writes the same layout.
     */
    private void queryControllerCommonParameterResult(SkyDanceCmd cmd) {
        int length = cmd.cmdData.length;
        deviceInfo.onFadeTime = ByteUtil2.byteToInt(cmd.cmdData[0]);
        deviceInfo.offFadeTime = ByteUtil2.byteToInt(cmd.cmdData[1]);
       if (length == 4) {
            // Only 0 and 1 are recognised. Any other byte leaves the existing flag as it was.
            if(ByteUtil2.byteToInt(cmd.cmdData[2]) == 0) {
                deviceInfo.highPwmFreqency = false;
            } else if (ByteUtil2.byteToInt(cmd.cmdData[2]) == 1) {
                deviceInfo.highPwmFreqency = true ;
            }
            if (ByteUtil2.byteToInt(cmd.cmdData[3]) == 0) {
                deviceInfo.isGammaCorrectionOpen = false;
            } else if (ByteUtil2.byteToInt(cmd.cmdData[3]) == 1) {
                deviceInfo.isGammaCorrectionOpen = true;
            }
        } else if (length == 6) {
            // The 16-bit value is little-endian: low byte first. Bytes 0x2C,0x01 give 0x012C =
            // 300.
            int lowValue = ByteUtil2.byteToInt(cmd.cmdData[2]);
            int highValue = ByteUtil2.byteToInt(cmd.cmdData[3]);
            deviceInfo.pixelLength = (highValue << 8) + lowValue;
            int value = ByteUtil2.byteToInt(cmd.cmdData[4]);
            // Colour-order codes 0 to 5 map to the six permutations. Unknown codes leave rgbOrder
            // unchanged.
            if (value == 0) {
                deviceInfo.rgbOrder="RGB";
            } else if (value == 1) {
                deviceInfo.rgbOrder="RBG";
            } else if (value == 2) {
                deviceInfo.rgbOrder="GRB";
            } else if (value == 3) {
                deviceInfo.rgbOrder="GBR";
            } else if (value == 4) {
                deviceInfo.rgbOrder="BRG";
            } else if (value == 5) {
                deviceInfo.rgbOrder="BGR";
            }
            value = ByteUtil2.byteToInt(cmd.cmdData[5]);
            // Chip codes 1 to 6 and 17 to 20 map to fixed chip names. Any other code leaves
            // chipType unchanged.
            if (value == 1) {
                deviceInfo.chipType="TM1803";
            } else if (value == 2) {
                deviceInfo.chipType="TM1809";
            }else if (value == 3) {
                deviceInfo.chipType="TM1829";
            }else if (value == 4) {
                deviceInfo.chipType="TLS3001";
            }else if (value == 5) {
                deviceInfo.chipType="GW6205";
            }else if (value == 6) {
                deviceInfo.chipType="MBI6120";
            }else if (value == 17) {
                deviceInfo.chipType="LPD6803";
            }else if (value == 18) {
                deviceInfo.chipType="LPD8806";
            }else if (value == 19) {
                deviceInfo.chipType="WS2801";
            }else if (value == 20) {
                deviceInfo.chipType="P9813";
            }
        } else if (length == 5) {
            int lowValue = ByteUtil2.byteToInt(cmd.cmdData[2]);
            int highValue = ByteUtil2.byteToInt(cmd.cmdData[3]);
            deviceInfo.channelNumber = (highValue << 8) + lowValue;
            int value = ByteUtil2.byteToInt(cmd.cmdData[4]);
            if (value == 0) {
                deviceInfo.rgbOrder="RGB";
            } else if (value == 1) {
                deviceInfo.rgbOrder="RBG";
            } else if (value == 2) {
                deviceInfo.rgbOrder="GRB";
            } else if (value == 3) {
                deviceInfo.rgbOrder="GBR";
            } else if (value == 4) {
                deviceInfo.rgbOrder="BRG";
            } else if (value == 5) {
                deviceInfo.rgbOrder="BGR";
            }
        }
    }

    /**
     * Only a 3-byte payload is parsed. Byte 0 (25, 50, 100 or 200) becomes a seconds label, byte 1
     * (5, 10, 20 or 50) a milliseconds label, and byte 2 (0 to 7) a fraction label. An unknown
     * value adds nothing, so the list can be shorter than three and later labels move up a
     * position. setRgbmDynamicPattermBaseTimeline is the reverse mapping.
     */
    private void queryRgbmDynamicPattermBaseTimelineResult(SkyDanceCmd cmd) {
        if (timeBaseStringsList != null && timeBaseStringsList.size() > 0) {
            timeBaseStringsList.clear();
        }
        int length = cmd.cmdData.length;
        if (length == 3) {
            for (int i = 0; i < length; i++) {
                int value = ByteUtil2.byteToInt(cmd.cmdData[i]);
                if (i == 0) {
                    if (value == 25) {
                        timeBaseStringsList.add("0.25s");
                    } else if (value == 50) {
                        timeBaseStringsList.add("0.5s");
                    } else if (value == 100) {
                        timeBaseStringsList.add("1s");
                    } else if (value == 200) {
                        timeBaseStringsList.add("2s");
                    }
                } else if (i == 1) {
                    if (value == 5) {
                        timeBaseStringsList.add("50ms");
                    } else if (value == 10) {
                        timeBaseStringsList.add("100ms");
                    } else if (value == 20) {
                        timeBaseStringsList.add("200ms");
                    } else if (value == 50) {
                        timeBaseStringsList.add("500ms");
                    }
                } else if (i == 2) {
                    if (value == 0) {
                        timeBaseStringsList.add("0");
                    } else if (value == 1) {
                        timeBaseStringsList.add("1/8");
                    } else if (value == 2) {
                        timeBaseStringsList.add("1/4");
                    } else if (value == 3) {
                        timeBaseStringsList.add("1/2");
                    } else if (value == 4) {
                        timeBaseStringsList.add("1");
                    } else if (value == 5) {
                        timeBaseStringsList.add("2");
                    } else if (value == 6) {
                        timeBaseStringsList.add("3");
                    } else if (value == 7) {
                        timeBaseStringsList.add("4");
                    }
                }
            }
        }
    }

    /**
     * Twenty bytes are read as ten little-endian 16-bit values stored as decimal strings. Bytes
     * 0x10,0x00, for example, give "16". Any other length leaves the list empty.
     */
    private void queryRgbmDynamicPattermUnitColorLengthResult(SkyDanceCmd cmd) {
        if (colorLengthStringsList != null && colorLengthStringsList.size() > 0) {
            colorLengthStringsList.clear();
        }
        int length = cmd.cmdData.length;
        if (length == 20) {
            int counts = length / 2;
            for (int i = 0; i < counts; i++) {
                int value = ByteUtil2.byteToInt(cmd.cmdData[i * 2 + 0]) + (ByteUtil2.byteToInt(cmd.cmdData[i * 2 + 1])<<8);
                colorLengthStringsList.add(String.valueOf(value));
            }
        }
    }

    /**
     * Four bytes give two little-endian values, written back by setRgbmDynamicPattermTripLength.
     * Any other length leaves the list empty.
     */
    private void queryRgbmDynamicPattermTripLengthResult(SkyDanceCmd cmd) {
        if (travelLengthStringsList != null && travelLengthStringsList.size() > 0) {
            travelLengthStringsList.clear();
        }
        int length = cmd.cmdData.length;
        if (length == 4) {
            int counts = length / 2;
            for (int i = 0; i < counts; i++) {
                int value = ByteUtil2.byteToInt(cmd.cmdData[i * 2 + 0]) + (ByteUtil2.byteToInt(cmd.cmdData[i * 2 + 1])<<8);
                travelLengthStringsList.add(String.valueOf(value));
            }
        }
    }

    /**
     * Twelve bytes give four colours of three bytes each, in R, G, B order. Any other length
     * leaves the list empty.
     */
    private void queryRgbmDynamicPattermBackgroudResult(SkyDanceCmd cmd) {
        if (backcolorRgbsList != null && backcolorRgbsList.size() > 0) {
            backcolorRgbsList.clear();
        }

        int length = cmd.cmdData.length;
        if (length == 12) {
            int counts = length / 3;
            for (int i = 0; i < counts; i++) {
                RGB rgb = new RGB();
                rgb.R = ByteUtil2.byteToInt(cmd.cmdData[i * 3 + 0]);
                rgb.G = ByteUtil2.byteToInt(cmd.cmdData[i * 3 + 1]);
                rgb.B = ByteUtil2.byteToInt(cmd.cmdData[i * 3 + 2]);
                backcolorRgbsList.add(rgb);
            }
        }
    }

    /**
     * Handles one step of the zone scan started by queryControllerLampParam(1). A reply while the
     * target is zone 1 resets the static last-zone marker and the child list. The payload holds
     * the zone, device type, zone controller id, row/column, icon and a 14-byte name, so at least
     * 22 bytes are needed. A lamp is added as a child only when the reply zone is higher than the
     * last one recorded.
     */
    public void queryControllerLampParamResult(SkyDanceCmd cmd) {
        Log.d("wifirelayquery","外部传入的将要查询的分区编号zomeId="+targetZomeId);
        if(targetZomeId == 1){//说明此时开始查询，应该先清空之前存入的数据
            SkyDanceResponsedDataUtils.zoneId = 0;
            int lampCount = subDevices.size();
            Log.d("wifirelayquery","未查询之前wifi-relay下挂载的控制器个数size="+lampCount);
            if(lampCount > 0){
                subDevices.clear();
                Log.d("wifirelayquery","未查询之前wifi-relay下挂载的控制器个数size如果大约0则清空subDevices");
            }
        }
        SkyDanceController controller = new SkyDanceController();
        SkyDanceDeviceInfo deviceInfo = new SkyDanceDeviceInfo() ;
        deviceInfo.ip = getIp();
        Log.d("wifirelayquery","deviceInfo.ip="+ getIp());
        int zoneId = byteToInt(cmd.cmdData[0]);
        Log.d("wifirelayquery","从控制器查询出来的分区编号zoneNumber="+zoneId);
        Log.d("wifirelayquery","赋值之前SkyDanceResponsedDataUtils.zoneId="+SkyDanceResponsedDataUtils.zoneId);

        boolean isAddable = false;

        // Adding only increasing zones drops repeated or late replies. If the last recorded zone
        // is 3, a second reply for zone 3 is not added, while a reply for zone 4 is added and
        // moves the marker to 4.
        if (SkyDanceResponsedDataUtils.zoneId < zoneId) {
            SkyDanceResponsedDataUtils.zoneId = zoneId;
            isAddable = true;
            Log.d("wifirelayquery","赋值之后SkyDanceResponsedDataUtils.zoneId="+SkyDanceResponsedDataUtils.zoneId);
        }
        Log.d("wifirelayquery","isAddable="+isAddable);

        deviceInfo.zoneId = zoneId;

        deviceInfo.deviceType = new byte[3];
        System.arraycopy(cmd.cmdData, 1, deviceInfo.deviceType, 0, 3);
        Log.d("wifirelayquery", "deviceType=" + ByteUtil2.bytesToHex(deviceInfo.deviceType));
        deviceInfo.zoneControllerId = new byte[2];
        System.arraycopy(cmd.cmdData, 4, deviceInfo.zoneControllerId, 0, 2);
        Log.d("wifirelayquery", "zoneControllerId=" + ByteUtil2.bytesToHex(deviceInfo.zoneControllerId));

        deviceInfo.rowColumn = String.valueOf(cmd.cmdData[6]);
        Log.d("wifirelayquery", "rowColumn=" + String.valueOf(cmd.cmdData[6]));

        deviceInfo.icon = String.valueOf(cmd.cmdData[7]);
        Log.d("wifirelayquery","icon="+String.valueOf(cmd.cmdData[7]));

        byte[] data = new byte[14];
        System.arraycopy(cmd.cmdData, 8, data, 0, 14);
        // The name is cut at the first NUL character before trimming, so padding after it is
        // ignored.
        String lampName = new String(data).split("\0")[0];
        deviceInfo.lampName = lampName.trim();
        Log.d("wifirelayquery", "lampName=" + lampName);

        int deviceTypeByteH = ByteUtil2.byteToInt(deviceInfo.deviceType[0]);
        int deviceTypeByteL = ByteUtil2.byteToInt(deviceInfo.zoneControllerId[0]);

        // A slot counts as present only when both the first device-type byte and the first
        // zone-controller-id byte are non-zero. An empty slot ends the scan.
        if (deviceTypeByteH != 0 && deviceTypeByteL != 0) {
            if(isAddable) {
                controller.setDeviceInfo(deviceInfo);
                subDevices.add(controller);
                int lampCount = subDevices.size();
                for (int i = 0; i < lampCount; i++) {
                    Log.d("wifirelayquery","dt="+ ByteUtil2.bytesToHex(((SkyDanceController)subDevices.get(i)).getDeviceInfo().deviceType));
                }
                Log.d("wifirelayquery","查询到的wifi-relay下挂载的控制器个数size="+lampCount);
            }

            // While the target is 16 or lower, the next zone is requested, so the scan runs until
            // zone 17 or the first empty slot. Ending the scan resets the target to 0, which lets
            // a later scan start again from zone 1. For example, target 16 sends a query for 17,
            // and the reply for 17 ends the scan.
            if(targetZomeId <= 16) {
                IsLastQueryFinished = false;
                //查询下一个控制器
                queryControllerLampParam(targetZomeId + 1);
            } else {
                IsLastQueryFinished = true;
                targetZomeId = 0;
            }
        } else {
            IsLastQueryFinished = true;
            targetZomeId = 0;
        }
    }


    /**
     * Entry i of modeListData takes its run time from payload byte i. The payload must therefore
     * be at least as long as the list. When the list is empty, the payload is only stored.
     */
    private void queryBigLoopPattermListResult(SkyDanceCmd cmd) {
        runtimesData = cmd.cmdData;
        int length = modeListData.size();
        if (modeListData != null && length > 0) {
            for (int i = 0; i < length; i++) {
                modeListData.get(i).setRunTime(ByteUtil2.byteToInt(runtimesData[i]));
            }
        }
    }

    /**
     * Payload layout: byte 0 holds the mode id in the low nibble and the total step count in the
     * high nibble. Byte 1 is the step number. Bytes 2 to 4 are the hold time and bytes 5 to 7 the
     * fade time, each 24-bit little-endian in tenths of a second. Bytes 8 onward are channel
     * brightnesses. Byte 0x32, for example, means mode 2 with 3 steps.
     */
    private void queryModeCustomPattermColorAndTimeResult(SkyDanceCmd cmd) {
        ModeTabListViewItemEntity entity = new ModeTabListViewItemEntity();
        if (cmd != null) {
            int modeId = cmd.cmdData[0] & 0x0F;
            Log.d("customColors","颜色组合序号modeNumber="+modeId);
            int modeTotalSteps = (cmd.cmdData[0] & 0xF0) >> 4;
            Log.d("customColors","内部颜色总步数totalSteps="+modeTotalSteps);
            int step = ByteUtil2.byteToInt(cmd.cmdData[1]);
            Log.d("customColors"," 颜色步，第"+step+"步");
            entity.setId(step);
            // Tenths are split into hours, minutes, seconds and one tenth digit. For example 36612
            // gives 36612/36000 = 1 hour, 612/600 = 1 minute, 12/10 = 1 second and 2 tenths,
            // written "1:01:01.2". The hour is not padded, while minutes and seconds always have
            // two digits. The setters read back exactly this layout.
            int holdTemp = ByteUtil2.byteToInt(cmd.cmdData[2]) + (ByteUtil2.byteToInt(cmd.cmdData[3]) << 8) + (ByteUtil2.byteToInt(cmd.cmdData[4]) << 16);
            int holdHourTemp = holdTemp / (60*60*10);
            int holdMinuteTemp = (holdTemp % (60*60*10)) / (10*60);
            int holdSecondTemp = (holdTemp % (10*60)) / 10;
            int holdMilliTemp = (holdTemp % 10) / 1;
            String holdTime ="";
            if (holdHourTemp<10) {
                holdTime += String.valueOf(holdHourTemp) +":";
            } else {
                holdTime += String.valueOf(holdHourTemp) +":";
            }
            if (holdMinuteTemp<10) {
                holdTime += "0"+String.valueOf(holdMinuteTemp) +":";
            } else {
                holdTime += String.valueOf(holdMinuteTemp) +":";
            }
            if (holdSecondTemp<10) {
                holdTime += "0"+String.valueOf(holdSecondTemp) +".";
            } else {
                holdTime += String.valueOf(holdSecondTemp) +".";
            }
            holdTime += String.valueOf(holdMilliTemp);
            entity.setHoldTime(holdTime);
            int fadeTemp = ByteUtil2.byteToInt(cmd.cmdData[5]) + (ByteUtil2.byteToInt(cmd.cmdData[6]) << 8) + (ByteUtil2.byteToInt(cmd.cmdData[7]) << 16);
            int fadeHourTemp = fadeTemp / (60*60*10);
            int fadeMinuteTemp = (fadeTemp % (60*60*10)) / (10*60);
            int fadeSecondTemp = (fadeTemp % (10*60)) / 10;
            int fadeMilliTemp = (fadeTemp % 10) / 1;
            String fadeTime ="";
            if (fadeHourTemp<10) {
                fadeTime += String.valueOf(fadeHourTemp) +":";
            } else {
                fadeTime += String.valueOf(fadeHourTemp) +":";
            }
            if (fadeMinuteTemp<10) {
                fadeTime += "0"+String.valueOf(fadeMinuteTemp) +":";
            } else {
                fadeTime += String.valueOf(fadeMinuteTemp) +":";
            }
            if (fadeSecondTemp<10) {
                fadeTime += "0"+String.valueOf(fadeSecondTemp) +".";
            } else {
                fadeTime += String.valueOf(fadeSecondTemp) +".";
            }
            fadeTime += String.valueOf(fadeMilliTemp);
            entity.setFadeTime(fadeTime);
            // Every byte after the first eight is one channel, so a 13-byte payload yields 5
            // channels with ids 1 to 5.
            int channels = cmd.cmdData.length -8;
            Log.d("customColors","channels="+channels);
            int temp = 0;
            List<ModeDialogSingleGridViewItemEntity> gridViewItemEntities = new ArrayList<ModeDialogSingleGridViewItemEntity>();
            for (int i = 0; i < channels; i++) {
                ModeDialogSingleGridViewItemEntity gridViewItemEntity = new ModeDialogSingleGridViewItemEntity();
                gridViewItemEntity.setId(i+1);
                temp=i+8;
                gridViewItemEntity.setBrightnessValue(ByteUtil2.byteToInt(cmd.cmdData[temp]));
                // A percentage is stored only when there are five channels or fewer. 255 gives 100
                // and 128 gives 50.
                if (channels <=5) {
                    gridViewItemEntity.setProgressValue((ByteUtil2.byteToInt(cmd.cmdData[temp])*100)/255);
                }
                gridViewItemEntities.add(gridViewItemEntity);
            }
            entity.setList(gridViewItemEntities);

            // Each mode appends the step unless a step with the same id is already stored, so
            // repeated replies do not create duplicates. When the step equals the total, the list
            // is put into modeData under key modeId-1 and a static completion flag is set. Mode
            // ids outside 1 to 4 are parsed but stored nowhere.
            switch (modeId) {
                case 1:
                    boolean isSetListId = false;

                    int modeSize1 = modeList1.size();
                    if (modeSize1 > 0) {
                        for (int i = 0; i < modeSize1; i++) {
                            if (modeList1.get(i).getId() == step) {
                                isSetListId = true;
                                break;
                            }
                        }

                        if (!isSetListId) {
                            modeList1.add(entity);
                        }
                    } else {
                        modeList1.add(entity);
                    }

                    if (modeTotalSteps == step) {
                        modeData.put(String.valueOf(modeId - 1), modeList1);
                        SkyDanceResponsedDataUtils.modeOneDataIsQuerySuccess = true;
                        Log.d("customColors","modeOneDataIsQuerySuccess="+SkyDanceResponsedDataUtils.modeOneDataIsQuerySuccess);
                        Log.d("customColors","map.get0.size()="+modeData.get("0").size());
                    }
                    break;
                case 2:
                    boolean isSetListId1 = false;

                    int modeSize2 = modeList2.size();
                    if (modeSize2 > 0) {
                        for (int i = 0; i < modeSize2; i++) {
                            if (modeList2.get(i).getId() == step) {
                                isSetListId1 = true;
                                break;
                            }
                        }

                        if (!isSetListId1) {
                            modeList2.add(entity);
                        }
                    } else {
                        modeList2.add(entity);
                    }
                    if (modeTotalSteps == step) {
                        modeData.put(String.valueOf(modeId - 1), modeList2);
                        SkyDanceResponsedDataUtils.modeTwoDataIsQuerySuccess = true;
                        Log.d("customColors","modeTwoDataIsQuerySuccess="+SkyDanceResponsedDataUtils.modeTwoDataIsQuerySuccess);
                        Log.d("customColors","map.get1.size()="+modeData.get("1").size());
                    }
                    break;
                case 3:
                    boolean isSetListId2 = false;

                    int modeSize3 = modeList3.size();
                    if (modeSize3 > 0) {
                        for (int i = 0; i < modeSize3; i++) {
                            if (modeList3.get(i).getId() == step) {
                                isSetListId2 = true;
                                break;
                            }
                        }

                        if (!isSetListId2) {
                            modeList3.add(entity);
                        }
                    } else {
                        modeList3.add(entity);
                    }
                    if (modeTotalSteps == step) {
                        modeData.put(String.valueOf(modeId - 1), modeList3);
                        SkyDanceResponsedDataUtils.modeThreeDataIsQuerySuccess = true;
                        Log.d("customColors","modeThreeDataIsQuerySuccess="+SkyDanceResponsedDataUtils.modeThreeDataIsQuerySuccess);
                        Log.d("customColors","map.get2.size()="+modeData.get("2").size());
                    }
                    break;
                case 4:
                    boolean isSetListId3 = false;

                    int modeSize4 = modeList4.size();
                    if (modeSize4 > 0) {
                        for (int i = 0; i < modeSize4; i++) {
                            if (modeList4.get(i).getId() == step) {
                                isSetListId3 = true;
                                break;
                            }
                        }

                        if (!isSetListId3) {
                            modeList4.add(entity);
                        }
                    } else {
                        modeList4.add(entity);
                    }
                    if (modeTotalSteps == step) {
                        modeData.put(String.valueOf(modeId - 1), modeList4);
                        SkyDanceResponsedDataUtils.modeFourDataIsQuerySuccess = true;
                        Log.d("customColors","modeFourDataIsQuerySuccess="+SkyDanceResponsedDataUtils.modeFourDataIsQuerySuccess);
                        Log.d("customColors","map.get3.size()="+modeData.get("3").size());
                    }
                    break;
            }

            // Each reply asks for the next step, so one query for step 1 walks the whole mode.
            // With 3 steps, the reply to step 1 requests step 2, the reply to step 2 requests step
            // 3, and the reply to step 3 publishes the list and stops.
            if (step < modeTotalSteps) {
                //查询当前Mode下一个颜色步中的数据
                int nextStep = step+1;
                queryModeCustomPattermColorAndTime(modeId,nextStep);
                Log.d("customColors","开始查询Mode"+modeId+"下第"+nextStep+"颜色步中的数据");
            }

            if (SkyDanceResponsedDataUtils.modeOneDataIsQuerySuccess && SkyDanceResponsedDataUtils.modeTwoDataIsQuerySuccess && SkyDanceResponsedDataUtils.modeThreeDataIsQuerySuccess && SkyDanceResponsedDataUtils.modeFourDataIsQuerySuccess) {
                Log.d("customColors","4个Mode下的数据全部查询完成");
            }
        }
    }

    /**
     * Byte 0 is the group number 1 to 16, read as a signed byte. Group 1 starts a new round by
     * clearing the staging list. Groups 1–4 hold one colour, 5–8 two, 9–12 four and 13–16 eight,
     * the same sizes setRgbDynamicColor writes. A number outside 1 to 16 adds nothing.
     */
    private void onDynamicColorResult(SkyDanceCmd cmd) {
        int dynamicColorCount = cmd.cmdData[0];
        Log.d("setDynamicColors","dynamicColorCount="+dynamicColorCount);
        if (dynamicColorCount == 1) {//第1组开始新一轮查询
            dynamicColorsList.clear();
        }
        if (dynamicColorCount >= 1 && dynamicColorCount <= 4) {
            List<RGB> colors = new ArrayList<RGB>();
            for (int i = 0; i < 1; i++) {
                addColor(cmd, i, colors);
            }
            dynamicColorsList.add(colors);
        }
        if (dynamicColorCount >= 5 && dynamicColorCount <= 8) {
            List<RGB> colors = new ArrayList<RGB>();
            for (int i = 0; i < 2; i++) {
                addColor(cmd, i, colors);
            }
            dynamicColorsList.add(colors);
        }
        if (dynamicColorCount >= 9 && dynamicColorCount <= 12) {
            List<RGB> colors = new ArrayList<RGB>();
            for (int i = 0; i < 4; i++) {
                addColor(cmd, i, colors);
            }
            dynamicColorsList.add(colors);
        }
        if (dynamicColorCount >= 13 && dynamicColorCount <= 16) {
            List<RGB> colors = new ArrayList<RGB>();
            for (int i = 0; i < 8; i++) {
                addColor(cmd, i, colors);
            }
            dynamicColorsList.add(colors);
        }
        int lis = dynamicColorsList.size();
        Log.d("setDynamicColors","dynamicColorsList.size()="+lis);
        // Completion is counted by staged groups, not by group number, so all 16 replies must
        // arrive after group 1. Trailing black colours are removed, so a group written as [red,
        // black, black, black] reads back as [red]. Black colours before the last non-black one
        // are kept.
        if (dynamicColorsList.size() == 16) {
            isDynamicQueryFinished = true ;
            dynamicColorsData.clear();
            for (int j = 0; j < lis; j++) {
                List<RGB> lst = dynamicColorsList.get(j);
                //移除末尾无效的黑色元素
                for (int i = lst.size()-1; i>=0; i--) {
                    RGB rgb = lst.get(i);
                    if (rgb.R == 0 && rgb.G == 0 && rgb.B == 0) {
                        lst.remove(i);
                    } else {
                        break;
                    }
                }
                Log.d("setDynamicColors","colorSize="+lst.size());
                // dynamicColorsData holds the same list objects as the staging list. The staging
                // list is cleared, not recreated, when the next round starts.
                dynamicColorsData.add(lst);
            }
        }

    }
    /**
     * Colour i sits at bytes 3i+1 to 3i+3; the +1 skips the leading group-number byte.
     */
    private void addColor(SkyDanceCmd cmd, int index, List<RGB> colors) {
        RGB rgb = new RGB();
        rgb.R = ByteUtil2.byteToInt(cmd.cmdData[index * 3 + 1]);
        rgb.G = ByteUtil2.byteToInt(cmd.cmdData[index * 3 + 2]);
        rgb.B = ByteUtil2.byteToInt(cmd.cmdData[index * 3 + 3]);
        colors.add(rgb);
    }
    /**
     * Reads exactly 16 colours from bytes 0 to 47, so the payload must be at least 48 bytes long.
     */
    private void onStaticColorResult(SkyDanceCmd cmd) {
        if (staticColorsData != null && staticColorsData.size() > 0) {
            staticColorsData.clear();
        }
        for (int i = 0;i < 16;i++) {
            RGB rgb = new RGB();
            rgb.R = ByteUtil2.byteToInt(cmd.cmdData[i*3 + 0]);
            rgb.G = ByteUtil2.byteToInt(cmd.cmdData[i*3 + 1]);
            rgb.B = ByteUtil2.byteToInt(cmd.cmdData[i*3 + 2]);
            staticColorsData.add(rgb);
        }
    }
    /**
     * Byte 0 is the item count, followed by two bytes per item: a colour code and a style byte.
     * Codes 1–16 are static colours 0–15, 65–80 dynamic colours 0–15, and 129–132 custom colours
     * 0–3. Items with any other code are skipped, so the list can end up shorter than the count.
     */
    private void queryModeCommonPattermListResult(SkyDanceCmd cmd) {
        if (modeListData != null && modeListData.size() > 0) {
            modeListData.clear();
        }
        int itemCount = ByteUtil2.byteToInt(cmd.cmdData[0]);
        for (int i = 0;i < itemCount;i++){
            LoopListItemEntity loopListItemEntity = new LoopListItemEntity();
            int channelIndex = byteToInt(cmd.cmdData[i*2 + 1]);
            if (channelIndex >= 1 && channelIndex <= 16) {
                loopListItemEntity.setColorType("staticColor");
                loopListItemEntity.setColorPosition(channelIndex - 1);
            }
            if (channelIndex >= 65 && channelIndex <= 80) {
                loopListItemEntity.setColorType("dynamicColor");
                loopListItemEntity.setColorPosition(channelIndex - 65);
            }
            if (channelIndex >= 129 && channelIndex <= 132) {
                loopListItemEntity.setColorType("customColor");
                loopListItemEntity.setColorPosition(channelIndex - 129);
            }
            if ((channelIndex >= 1 && channelIndex <= 16) || (channelIndex >= 65 && channelIndex <= 80) || (channelIndex >= 129 && channelIndex <= 132)) {
                // The low five bits select the style (0 to 10, or 31 for custom) and the top three
                // bits give the direction. Byte 0x43, for example, is style 3 "fade" with
                // direction 2. An unknown style leaves the style name unset.
                int channelStyleIndex = cmd.cmdData[i*2 +2] & 0x1F;
                switch (channelStyleIndex) {
                    case 0x00:
                        loopListItemEntity.setStyleName("static");
                        break;
                    case 0x01:
                        loopListItemEntity.setStyleName("jump");
                        break;
                    case 0x02:
                        loopListItemEntity.setStyleName("flash");
                        break;
                    case 0x03:
                        loopListItemEntity.setStyleName("fade");
                        break;
                    case 0x04:
                        loopListItemEntity.setStyleName("scan");
                        break;
                    case 0x05:
                        loopListItemEntity.setStyleName("multiScan");
                        break;
                    case 0x06:
                        loopListItemEntity.setStyleName("flow");
                        break;
                    case 0x07:
                        loopListItemEntity.setStyleName("multiFlow");
                        break;
                    case 0x08:
                        loopListItemEntity.setStyleName("chase");
                        break;
                    case 0x09:
                        loopListItemEntity.setStyleName("meteor");
                        break;
                    case 0x0a:
                        loopListItemEntity.setStyleName("float");
                        break;
                    case 0x1f:
                        loopListItemEntity.setStyleName("custom");
                        break;
                }

                int directionInfo = ByteUtil2.byteToInt(cmd.cmdData[i * 2 + 2]);
                int directionNum = directionInfo >> 5;
                loopListItemEntity.setDirectionNum(directionNum);
                modeListData.add(loopListItemEntity);
            }
        }
    }
    /**
     * Byte 0 holds the item count in its high nibble and the loop index in its low nibble. Each
     * item then takes four bytes: colour code, style/direction, speed and run time. Unlike the
     * common list, items with an unknown colour code are still added, without a colour type. The
     * result is stored under key index-1, replacing that loop's earlier list.
     */
    private void onLoopResult(SkyDanceCmd cmd) {
        List<LoopListItemEntity> loopListItemEntities = new ArrayList<LoopListItemEntity>();
        int itemCount = ( cmd.cmdData[0] & 0xF0 ) >> 4;
        int loopIndexInfo = cmd.cmdData[0] & 0x0F;
        for (int i = 0;i < itemCount;i++) {
            LoopListItemEntity loopListItemEntity = new LoopListItemEntity();
            loopListItemEntity.setCurrentId(loopIndexInfo);
            int channelIndex = byteToInt(cmd.cmdData[i*4 + 1]);
            if (channelIndex >= 1 && channelIndex <= 16) {
                loopListItemEntity.setColorType("staticColor");
                loopListItemEntity.setColorPosition(channelIndex - 1);
            }
            if (channelIndex >= 65 && channelIndex <= 80) {
                loopListItemEntity.setColorType("dynamicColor");
                loopListItemEntity.setColorPosition(channelIndex - 65);
            }
            if (channelIndex >= 129 && channelIndex <= 132) {
                loopListItemEntity.setColorType("customColor");
                loopListItemEntity.setColorPosition(channelIndex - 129);
            }
            int channelStyleIndex = cmd.cmdData[i*4 +2] & 0x1F;
            switch (channelStyleIndex) {
                case 0x00:
                    loopListItemEntity.setStyleName("static");
                    break;
                case 0x01:
                    loopListItemEntity.setStyleName("jump");
                    break;
                case 0x02:
                    loopListItemEntity.setStyleName("flash");
                    break;
                case 0x03:
                    loopListItemEntity.setStyleName("fade");
                    break;
                case 0x04:
                    loopListItemEntity.setStyleName("scan");
                    break;
                case 0x05:
                    loopListItemEntity.setStyleName("multiScan");
                    break;
                case 0x06:
                    loopListItemEntity.setStyleName("flow");
                    break;
                case 0x07:
                    loopListItemEntity.setStyleName("multiFlow");
                    break;
                case 0x08:
                    loopListItemEntity.setStyleName("chase");
                    break;
                case 0x09:
                    loopListItemEntity.setStyleName("meteor");
                    break;
                case 0x0a:
                    loopListItemEntity.setStyleName("float");
                    break;
                case 0x1F:
                    loopListItemEntity.setStyleName("custom");
                    break;
            }

            int directionInfo = byteToInt(cmd.cmdData[i*4 +2]);
            int directionNum = directionInfo >>5;
            loopListItemEntity.setDirectionNum(directionNum);

            loopListItemEntity.setSpeed(byteToInt(cmd.cmdData[i*4 + 3]));

            loopListItemEntity.setRunTime(byteToInt(cmd.cmdData[i*4 + 4]));

            loopListItemEntities.add(loopListItemEntity);
        }
        loopData.put(String.valueOf(loopIndexInfo - 1),loopListItemEntities);
        // Only the reply for loop 4 marks completion. Querying loops 1 to 4 in order raises the
        // flag after the last one.
        if (loopIndexInfo == 4) {
            isLoopQueryFinished = true;
        }
    }

    /**
     * Synchronized because each reply immediately sends the next query, and replies update
     * timerData. Timer 1 clears the list, and each number below 10 requests the next one, so a
     * query for timer 1 walks through timer 10. Byte 1 holds the enable bit (bit 0) and the on/off
     * bit (bit 7). Byte 2 holds the weekdays in bits 0 to 6, and bytes 3 to 6 hold BCD times.
     */
    private synchronized void onTimerResult(SkyDanceCmd cmd) {
        TimerEntity timerEntity = new TimerEntity();
        int clockIndex =  cmd.cmdData[0];
        Log.e("SkyDanceController", "查询到定时器" +clockIndex);
        Log.e("SkyDanceController", "重复命令 查询到定时器" +clockIndex);
        if (clockIndex == 1) {
            timerData.clear();
        }
        if (clockIndex <10) {
            //继续查询下一个定时器
            Log.e("SkyDanceController", "重复命令onTimerResult：" +clockIndex);
            queryPattermTimer((byte) (cmd.cmdData[0]  + 1));
        }
        int currentTimer = cmd.cmdData[1] & 0x01;//与：0000 0001
        boolean isSelected = currentTimer > 0 ? true : false;
        // A timer with the enable bit clear is not recorded. The end message is still posted if it
        // is timer 10, so listeners always see the end of the walk.
        if (!isSelected) {
            isTimerQueryFinished = true;
            if (clockIndex == 10) {
                TimerMsg msg = new TimerMsg () ;
                msg.setType(TimerMsg.type_update_end);
                msg.setTimerData(timerData);
                EventBus.getDefault().post(msg);
            }
           return;
        }
        boolean status = (cmd.cmdData[1] & 0x80) > 0 ? true : false;//与：1000 0000
        boolean[] week = new boolean[7];//初始都为false
        for (int i = 0;i < 7;i++) {
            week[i] = (cmd.cmdData[2] & 1 << i )>0 ? true : false;
        }
        // BCD is decoded by reading the byte's hex text as decimal, so 0x23 becomes "23" and then
        // 23. Text starting with "0" keeps the raw value instead, which gives the same number:
        // 0x05 is 5 either way.
        int startHour = cmd.cmdData[3] ;
        String startHourHex = ByteUtil2.byteToHex(cmd.cmdData[3]);
        if (!startHourHex.startsWith("0")) {
            startHour = Integer.parseInt(startHourHex);
        }
        int startMinute = cmd.cmdData[4] ;
        String startMinuteHex = ByteUtil2.byteToHex(cmd.cmdData[4]);
        if (!startMinuteHex.startsWith("0")) {
            startMinute = Integer.parseInt(startMinuteHex);
        }
        int endHour = cmd.cmdData[5] ;
        String endHourHex = ByteUtil2.byteToHex(cmd.cmdData[5]);
        if (!endHourHex.startsWith("0")) {
            endHour = Integer.parseInt(endHourHex);
        }
        int endMinute = cmd.cmdData[6] ;
        String endMinuteHex = ByteUtil2.byteToHex(cmd.cmdData[6]);
        if (!endMinuteHex.startsWith("0")) {
            endMinute = Integer.parseInt(endMinuteHex);
        }
        // Event codes map to labels. 1–32 give "ModeN". 193–196 give "Loop" plus code minus 192,
        // so 194 gives "Loop2". 224–232 give "Scene" plus code minus 224, so 224 gives "Scene0".
        // Any other code leaves the event null and the timer is not stored. setPartermTimer
        // reverses this mapping.
        int eventIndex = byteToInt(cmd.cmdData[7]);
        String event = null;
        if (eventIndex >=1 && eventIndex <=32) {
            event = "Mode" + eventIndex;
        }
        if (eventIndex >=193 && eventIndex <=196) {
            event = "Loop" + (eventIndex-192);
        }
        if (eventIndex >=224 && eventIndex <=232) {
            event = "Scene" + (eventIndex-224);
        }
        timerEntity.setCount(clockIndex);
        timerEntity.setDays(week);
        timerEntity.setShouldMove2Next(isSelected);
        timerEntity.setOnOff(status);
        timerEntity.setStartHour(startHour);
        timerEntity.setStartMinute(startMinute);
        timerEntity.setEndHour(endHour);
        timerEntity.setEndMinute(endMinute);
        timerEntity.setEvent(event);
        timerEntity.setTimeFrom(String.format("%02d",timerEntity.getStartHour())+":"+String.format("%02d",timerEntity.getStartMinute()));
        timerEntity.setTimeTo(String.format("%02d",timerEntity.getEndHour())+":"+String.format("%02d",timerEntity.getEndMinute()));
        // Scanning from the end keeps timerData sorted by timer number with one entry per number.
        // An entry with the same number is replaced; otherwise the new entry goes right after the
        // first smaller number found.
        if ( (eventIndex >=1 && eventIndex <=32) || (eventIndex >=193 && eventIndex <=196) || (eventIndex >=224 && eventIndex <=232)) {
            if (timerData.size() > 0) {
                for (int i = timerData.size() - 1; i >= 0; i--) {
                    TimerEntity temp = timerData.get(i);
                    if (timerEntity.getCount() == temp.getCount()) {
                        timerData.set(i, timerEntity);//替换下标为i的同序号定时器
                        break;
                    } else if (timerEntity.getCount() > temp.getCount()) {
                        timerData.add(i + 1, timerEntity);
                        break;
                    }
                }
            } else {
                timerData.add(timerEntity);//确定为第一个时直接添加即可
            }
            // The live timerData list is posted, not a copy, so listeners see later changes made
            // by following replies.
            TimerMsg msg = new TimerMsg () ;
            msg.setType(TimerMsg.type_update);
            msg.setTimerData(timerData);
            EventBus.getDefault().post(msg);
        }
        if (clockIndex == 10) {
            TimerMsg msg = new TimerMsg () ;
            msg.setType(TimerMsg.type_update_end);
            msg.setTimerData(timerData);
            EventBus.getDefault().post(msg);
        }
    }


    //判断一个字符串是否都为数字
    public boolean isDigit1(String strNum) {
        // True only when the whole string is one or more ASCII digits, so "" and "12a" are both
        // false.
        return strNum.matches("[0-9]{1,}");
    }

    //判断一个字符串是否都为数字
    public boolean isDigit(String strNum) {
        // Same test as isDigit1, written with an explicit compiled pattern.
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(strNum);
        return matcher.matches();
    }

    //获取字符串中的数字
    public  String getNumbers(String content) {
        // Returns the first run of digits, or "" when there is none. "Loop12" gives "12". The
        // while loop returns on its first match.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    //得到字符串中的非数字
    public String splitNotNumber(String content) {
        // Returns the first run of non-digits, so "Mode5" gives "Mode". A string made only of
        // digits gives "".
        Pattern pattern = Pattern.compile("\\D+");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    public int byteToInt(byte b) {
        // Reads the byte as unsigned 0 to 255, so (byte) 0xC1 becomes 193 instead of -63.
        return b & 0xFF;
    }

    byte booleanArray2Byte(boolean[] bs) {
        // Bit i is set for each true bs[i], and only the first eight entries count. {true, false,
        // true} gives 5, and null or empty gives 0.
        int value = 0;
        if (bs != null) {
            if (bs.length > 0) {
                for (int i = 0, max = Math.min(8, bs.length); i < max; i++) {
                    if(bs[i])
                        value += 1 << i;
                }
            }
        }

        return (byte) value;
    }

    public void setStaticColor_1_5(int r, int g, int b, int c, int brightness, int speed, int type){
        // Seven bytes: r, g, b, c, brightness, speed and type. The command is marked as not
        // waiting for a reply and as ignoring identical commands, two flags the inherited send
        // path consumes.
        byte[] data = new byte[7];
        data[0] = ByteUtil2.intToByte(r);
        data[1] = ByteUtil2.intToByte(g);
        data[2] = ByteUtil2.intToByte(b);
        data[3] = ByteUtil2.intToByte(c);
        data[4] = ByteUtil2.intToByte(brightness);
        data[5] = ByteUtil2.intToByte(speed);
        data[6] = ByteUtil2.intToByte(type);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CHANNEL_STATIC_COLOR_1_5).setCmdData(data) ;
        SkyDanceCmd cmd = ((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId);
        cmd.isWaitingForResponse = false;
        cmd.isIgnoreSameCmd = true;
        send(cmd);
    }

    public void setStaticColor_1_3(int r, int g, int b){
        // Uses the same command type as setStaticColor_1_5 but with only the three colour bytes,
        // sent with the same reply and duplicate flags.
        byte[] data = new byte[3];
        data[0] = ByteUtil2.intToByte(r);
        data[1] = ByteUtil2.intToByte(g);
        data[2] = ByteUtil2.intToByte(b);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CHANNEL_STATIC_COLOR_1_5).setCmdData(data) ;
        SkyDanceCmd cmd = ((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId);
        cmd.isWaitingForResponse = false;
        cmd.isIgnoreSameCmd = true;
        send(cmd);
    }

    public void setStaticColor_8_24(int... values){
        // One byte per value, in argument order. The command keeps the builder's default reply
        // settings.
        byte[] data = new byte[values.length];
        int index = 0 ;
        for(int value : values){
            data[index++] = ByteUtil2.intToByte(value);
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CHANNEL_STATIC_COLOR_8_24).setCmdData(data) ;
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setStaticColor_8_24(int packetNum,int... values){
        // Same payload as the varargs overload, and the packetNum is attached to the built
        // command.
        byte[] data = new byte[values.length];
        int index = 0 ;
        for(int value : values){
            data[index++] = ByteUtil2.intToByte(value);
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CHANNEL_STATIC_COLOR_8_24).setCmdData(data) ;
        SkyDanceCmd cmd = ((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId);
        cmd.packetNum = packetNum;
        send(cmd);
    }

    public void recallScenePatterm(int modeId){
        // Byte 0 is 1 for recall (2 is used by rememberScenePatterm). Byte 1 is the first byte of
        // intToByteArray1(modeId). This method sends modeId unchanged, while rememberScenePatterm
        // adds 1.
        byte[] data = new byte[2];
        //1是recall，2是memory
        data[0] = 0x01;
        data[1] = ByteUtil2.intToByteArray1(modeId)[0];
        Log.e(TAG, "读取:" +data[1]);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_SCENE_PATTERM).setCmdData(data) ;
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void rememberScenePatterm(int modeId){
        // Byte 0 is 2. Byte 1 comes from modeId + 1, so a caller passing 0 sends 1.
        byte[] data = new byte[2];
        //1是recall，2是memory
        data[0] = 0x02;
        data[1] = ByteUtil2.intToByteArray1(modeId+1)[0];
        Log.e(TAG, "记忆:" +data[1]);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_SCENE_PATTERM).setCmdData(data) ;
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void queryScene(byte modeId){
        // The reply is parsed in the scene-query branch of handlerResponse, which updates
        // sceneName and sceneIndex.
        byte[] data = new byte[1];
        data[0] = modeId;
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_SCENE_QUERY).setCmdData(data) ;
        send(((SkyDanceCmdBuilder) cmdBuilder).build(getDeviceInfo().zoneId));
        Log.e(TAG, "查询场景名称" + modeId);
    }

    public void setScene(byte modeId, byte flags,String name){
        // Sixteen bytes: scene index, flags and up to 14 name bytes. A shorter name leaves the
        // remaining bytes at zero.
        byte [] data = new byte[16];
        data[0] = modeId ;
        data[1] = flags ;
        byte[] nameBytes = ByteUtil2.getStringBytes14(name) ;
        System.arraycopy(nameBytes,0,data,2,Math.min(nameBytes.length,14));
        ((SkyDanceCmdBuilder) cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_SCENE_SETTING).setCmdData(data);
        send(((SkyDanceCmdBuilder) cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setSpeed(byte speed,byte padding){
        // Two-byte payloads: setSpeed, setBrightness and setColorTemperature each send their value
        // followed by a second byte supplied by the caller.
        byte [] data = new byte[2];
        data[0] = speed ;
        data[1] = padding;
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_SPEED_SETTING).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setBrightness(byte brightness,byte padding){
        byte [] data = new byte[2];
        data[0] = brightness ;
        data[1] = padding;
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_BRIGNTNESS_SETTING).setCmdData(data);
        send(((SkyDanceCmdBuilder) cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setColorTemperature(byte colorTemps,byte brightness){
        byte [] data = new byte[2];
        data[0] = colorTemps ;
        data[1] = brightness;
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_COLOR_TEMPERATURE).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setColorSwitch(byte[] data){
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_COLOR_SWITCH).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setControllerTypeAndZome(int zomeId) {
        // The command is built for the given zone instead of this controller's zone. The two bytes
        // of the static SkyDanceCmd.desAddress are zeroed after building and before sending.
        // Because that array is static, the change also reaches every device info that points to
        // it.
        Log.e("wifirelayquery","zomeId="+zomeId);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_SETTING).setCmdData(null);
        SkyDanceCmd cmd = ((SkyDanceCmdBuilder)cmdBuilder).build(zomeId);
        SkyDanceCmd.desAddress[0] = 0x00;
        SkyDanceCmd.desAddress[1] = 0x00;
        send(cmd);
    }

    public void queryControllerTypeAndZome() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY).setCmdData(null);
        SkyDanceCmd cmd = ((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId);
        Log.e(TAG, "查询名称类型:" + getDeviceInfo().zoneId);
        send(cmd);
    }

    public void queryControllerNumberAndName() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY).setCmdData(null);
        SkyDanceCmd cmd = ((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId);
        send(cmd);
        Log.e(TAG,"CMD_CONTROLLER_NUMBER_AND_NAME_QUERY："+SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY );
    }

    public void setControllerZone(byte[] cmdData) {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void math(){
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_MATH).setCmdData(null);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setControllerNumberAndName(byte[] cmdData) {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setPartermTimer(List<TimerEntity> timingTimers) {
        // Builds one 8-byte frame per timer. Byte 0 is the timer number. Byte 1 has bit 0 for
        // move-to-next and bit 7 for on/off. Byte 2 holds the weekdays in bits 0 to 6. Bytes 3 to
        // 6 are BCD start and end times, and byte 7 is the event code. This is the layout
        // onTimerResult reads.
        byte[][] cmdData = new byte[timingTimers.size()+1][8];
        for (int i = 0; i < timingTimers.size(); i++) {
            //event_index事件索引
            int event_index = timingTimers.get(i).getCount();
            //shouldMove2Next是否执行下个定时
            int shouldMove2Next = timingTimers.get(i).isShouldMove2Next() ? 1 : 0;
            //on_off:定时任务开关状态
            boolean on_off = timingTimers.get(i).isOnOff();
            //event_days定时器重复执行日期
            boolean[] days = timingTimers.get(i).getDays();
            //startTimeHour
            int startTimeHour = timingTimers.get(i).getStartHour();
            //startTimeMinute
            int startTimeMinute = timingTimers.get(i).getStartMinute();
            //endTimeHour
            int endTimeHour = timingTimers.get(i).getEndHour();
            //endTimeMinute
            int endTimeMinute = timingTimers.get(i).getEndMinute();
            //event_index:事件索引
            String eventIndex = timingTimers.get(i).getEvent();
            String eventKind = "NoEvent";
            int event_modeId = 0;
            if (eventIndex != null) {
                // The event label is split into its letters and its number. "Loop2" gives kind
                // "Loop" and id 2, and a null event leaves kind "NoEvent" with code 0.
                eventKind = eventIndex.replaceAll("\\d+", "").trim();//eventKind获得了Mode或者Loop或者Scene等字符串
                event_modeId = Integer.parseInt((getNumbers(eventIndex).equals("0")) ? "0" : getNumbers(eventIndex));
            }
            cmdData[i][0] = (byte)event_index;
            cmdData[i][1] = (byte) (shouldMove2Next + ((on_off) ? 0x80 : 0x00));
            // Weekday flags become bits 0 to 6. days[0] and days[2] set give 0x05. days must hold
            // at least seven entries.
            cmdData[i][2] = (byte) (((days[0]) ? 0x01 : 0x00) + ((days[1]) ? 0x02 : 0x00) + ((days[2]) ? 0x04 : 0x00) + ((days[3]) ? 0x08 : 0x00) + ((days[4]) ? 0x10 : 0x00) + ((days[5]) ? 0x20 : 0x00) + ((days[6]) ? 0x40 : 0x00));
            cmdData[i][3] = (byte)changeIntToBCD(startTimeHour);
            cmdData[i][4] = (byte)changeIntToBCD(startTimeMinute);
            cmdData[i][5] = (byte)changeIntToBCD(endTimeHour);
            cmdData[i][6] = (byte)changeIntToBCD(endTimeMinute);
            // Mode n sends n, Loop n sends 0xC0 + n and Scene n sends 0xE0 + n. "Loop2" therefore
            // gives 0xC2 = 194, which onTimerResult reads back as "Loop2".
            if (eventKind.equals("Mode")) {
                cmdData[i][7] = (byte)event_modeId;
            }
            if (eventKind.equals("Loop")) {
                cmdData[i][7] = (byte) (0xC0 + event_modeId);
            }
            if (eventKind.equals("Scene")) {
                cmdData[i][7] = (byte) (0xE0+event_modeId);
            }
            cmdData[timingTimers.size()][0] = (byte)(timingTimers.get(timingTimers.size()-1).getCount()+1);
        }

        // The loop stops one short of cmdData.length, so exactly one frame is sent per timer in
        // list order. Each acknowledgement posts a TimerMsg.
        for (int i = 0; i < cmdData.length-1; i++) {

            byte[] data = cmdData[i];
            ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_PATTERM_TIMER_SETTING).setCmdData(data);
            send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
        }
        Log.e("SkyDanceController", "kkk设置定时" );
    }

    public void queryPattermTimer(byte count) {
        // One byte with the timer number. Its reply chains on to the next number up to 10.
        byte[] data = new byte[1] ;
        data[0] = count ;
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_PATTERM_TIMER_QUERY).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }
    
    public int changeIntToBCD(int time){//10进制转BCD，BCD码：二进制编码的十进制代码，也有叫8421BCD码。即一位十进制用四位2进制编码
        // Valid for 0 to 99: each decimal digit goes into its own nibble, so 45 becomes 0x45 = 69.
        int h = time/10;
        int l = time%10;
        return (h<<4)|l;
    }

    //时钟校准设置，除下标3外的各值均转换为BCD码
    public void setConrectClock(int[] data) {
        // Seven bytes. Every entry except index 3 is BCD-encoded and index 3 is sent as is. Input
        // shorter than seven leaves zeros at the end, and longer input overruns the buffer.
        byte[] cmdData = new byte[7];
        for (int i = 0; i < data.length; i++) {
            if (i==3) {
                cmdData[i] = (byte) data[i] ;
            } else {
                cmdData[i] = (byte) changeIntToBCD(data[i]);
            }
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONRECT_CLOCK_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setModeCustomPattermColorAndTime(HashMap<String,List<ModeTabListViewItemEntity>> data) {
        //得到子数组的元素个数
        int channels = data.get("0").get(0).getList().size();
        List<byte[]> frames = new ArrayList<byte[]>();
        // Iterating the map
        int mapSize = data.size();
        // Keys are read as "0" up to size-1, so the map must use consecutive keys starting at "0".
        // Each key is a mode numbered key+1.
        for (int i = 0; i < mapSize; i++) {
            List <ModeTabListViewItemEntity> colors = data.get(String.valueOf(i));
            int count=colors.size();
            for (int j = 0; j < count; j++) {
                byte[] cmdData = new byte[8+channels];
                // The low nibble is the mode number and the high nibble is the step count. Mode 2
                // with 3 steps gives 0x32. Byte 1 is the one-based step.
                cmdData[0] = ByteUtil2.intToByte((i+1) | count << 4);
                Log.d("CustomPatterm",colors.size()+","+(j+1));
                cmdData[1] = (byte) (j+1);
                String holdTime = colors.get(j).getHoldTime();
                // The "H:MM:SS.T" text is turned back into tenths by fixed positions, so the hour
                // must be a single digit. "1:01:01.2" gives 36000 + 600 + 10 + 2 = 36612, sent
                // little-endian as 0x04, 0x8F, 0x00.
                int holdTemp = Integer.valueOf(holdTime.substring(0,1))*(60*60*10)+Integer.parseInt(holdTime.substring(2,4))*(10*60)+Integer.parseInt(holdTime.substring(5,7))*10+Integer.parseInt(holdTime.substring(8));
                cmdData[2] = (byte)(holdTemp & 0xFF);
                cmdData[3] = (byte)((holdTemp >> 8) & 0xFF);
                cmdData[4] = (byte)((holdTemp >> 16) & 0xFF);
                String fadeTime = colors.get(j).getFadeTime();
                int fadeTemp = Integer.parseInt(fadeTime.substring(0, 1)) * (60 * 60 * 10) + Integer.parseInt(fadeTime.substring(2, 4)) * (10 * 60) + Integer.parseInt(fadeTime.substring(5,7)) * 10+Integer.valueOf(fadeTime.substring(8)) ;
                cmdData[5] = (byte)(fadeTemp & 0xFF);
                cmdData[6] = (byte)((fadeTemp >> 8) & 0xFF);
                cmdData[7] = (byte)((fadeTemp >> 16) & 0xFF);
                List<ModeDialogSingleGridViewItemEntity> colorComponents = colors.get(j).getList();
                for (int k = 0; k < colorComponents.size(); k++) {
                    cmdData[k + 7+1] = ByteUtil2.intToByte(colorComponents.get(k).getBrightnessValue());
                }
                frames.add(cmdData);
                Log.d("CustomPatterm","frames.size()="+frames.size());
            }
            Log.d("CustomPatterm","命令帧数据单元内容填充完毕，准备发送命令帧");
            // All frames for one mode are sent before the next mode is built, and the list is
            // cleared between modes so no frame is sent twice.
            for (int k = 0; k < frames.size(); k++) {
                byte[] frame = frames.get(k);
                ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CUSTOM_PATTERM_COLOR_AND_TIME_SETTING).setCmdData(frame);
                send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
                Log.d("CustomPatterm","发送了"+(k+1)+"条命令帧");
            }
            Log.d("CustomPatterm","第"+(i+1)+"个mode中的数据写入控制器完毕");
            if (frames.size() > 0) {
                frames.clear();
            }
        }
    }


    public void setModeCustomPattermColorAndTime(String key,HashMap<String,List<ModeTabListViewItemEntity>> data) {
        //得到子数组的元素个数
        int channels = data.get("0").get(0).getList().size();
        List<byte[]> frames = new ArrayList<byte[]>();
            List <ModeTabListViewItemEntity> colors = data.get(key);
            int count=colors.size();
            for (int j = 0; j < count; j++) {
                byte[] cmdData = new byte[8+channels];
                cmdData[0] = ByteUtil2.intToByte((Integer.parseInt(key)+1) | count << 4);
                Log.d("CustomPatterm",colors.size()+","+(j+1));
                cmdData[1] = (byte) (j+1);
                String holdTime = colors.get(j).getHoldTime();
                int holdTemp = Integer.valueOf(holdTime.substring(0,1))*(60*60*10)+Integer.parseInt(holdTime.substring(2,4))*(10*60)+Integer.parseInt(holdTime.substring(5,7))*10+Integer.parseInt(holdTime.substring(8));
                cmdData[2] = (byte)(holdTemp & 0xFF);
                cmdData[3] = (byte)((holdTemp >> 8) & 0xFF);
                cmdData[4] = (byte)((holdTemp >> 16) & 0xFF);
                String fadeTime = colors.get(j).getFadeTime();
                int fadeTemp = Integer.parseInt(fadeTime.substring(0, 1)) * (60 * 60 * 10) + Integer.parseInt(fadeTime.substring(2, 4)) * (10 * 60) + Integer.parseInt(fadeTime.substring(5,7)) * 10+Integer.valueOf(fadeTime.substring(8)) ;
                cmdData[5] = (byte)(fadeTemp & 0xFF);
                cmdData[6] = (byte)((fadeTemp >> 8) & 0xFF);
                cmdData[7] = (byte)((fadeTemp >> 16) & 0xFF);
                List<ModeDialogSingleGridViewItemEntity> colorComponents = colors.get(j).getList();
                for (int k = 0; k < colorComponents.size(); k++) {
                    cmdData[k + 7+1] = ByteUtil2.intToByte(colorComponents.get(k).getBrightnessValue());
                }
                frames.add(cmdData);
                Log.d("CustomPatterm","frames.size()="+frames.size());
            }
            Log.d("CustomPatterm","命令帧数据单元内容填充完毕，准备发送命令帧");
            for (int k = 0; k < frames.size(); k++) {
                byte[] frame = frames.get(k);
                ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CUSTOM_PATTERM_COLOR_AND_TIME_SETTING).setCmdData(frame);
                send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
                Log.d("CustomPatterm","发送了"+(k+1)+"条命令帧");
            }
            Log.d("CustomPatterm","第"+(Integer.parseInt(key)+1)+"个mode中的数据写入控制器完毕");
        if (frames.size() > 0) {
            frames.clear();
        }
    }

    /**
     *
     * @param modeIndex 哪个Mode
     * @param step 要查询的颜色步序号
     */
    public void queryModeCustomPattermColorAndTime(int modeIndex,int step) {
        // The query is sent only when the low two bits of deviceType[2] are both set. Otherwise
        // the method returns silently, and the step-by-step reply chain never starts. deviceType
        // must hold at least three bytes.
        if ((getDeviceInfo().deviceType[2]&0x03) != 3) {
            return;
        }
        byte[] cmdData = new byte[2];
        cmdData[0] = ByteUtil2.intToByte(modeIndex);
        cmdData[1] = ByteUtil2.intToByte(step);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CUSTOM_PATTERM_COLOR_AND_TIME_QUERY).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public static int byte2Int(byte[] res) {
        // Big-endian: {0x00, 0x00, 0x01, 0x02} gives 258. The array needs at least four bytes.
        return (res[0] & 0xff) << 24 | (res[1] & 0xff) << 16 | (res[2] & 0xff) << 8 | (res[3] & 0xff);
    }

    public static int byte2Int(byte[] res, int first) {
        // Same big-endian read, starting at index first; it needs four bytes from there.
        return (res[first++] & 0xff) << 24 | (res[first++] & 0xff) << 16 | (res[first++] & 0xff) << 8 | (res[first++] & 0xff);
    }

    /**
     * 将int转为长度为4的byte数组
     */
    public static byte[] int2Byte(int length) {
        // Big-endian, most significant byte first: 258 gives {0, 0, 1, 2}.
        byte[] writeBuffer = new byte[4];
        writeBuffer[0] = (byte) (length >> 24);
        writeBuffer[1] = (byte) (length >> 16);
        writeBuffer[2] = (byte) (length >> 8);
        writeBuffer[3] = (byte) (length >> 0);
        return writeBuffer;
    }

    /**
     * 将int按大端顺序写入writeBuffer中从first开始的4个字节
     */
    public static void int2Byte(int length, byte[] writeBuffer,int first) {
        // Writes the same four bytes as int2Byte into writeBuffer at first; the caller must leave
        // room for four bytes.
        writeBuffer[first++] = (byte) (length >> 24);
        writeBuffer[first++] = (byte) (length >> 16);
        writeBuffer[first++] = (byte) (length >> 8);
        writeBuffer[first++] = (byte) (length >> 0);
    }

    /**
     * 循环模式界面中的查询命令
     */

    public void queryLoopPattermList(byte loopId) {
        // One byte with the loop id. The reply is parsed by onLoopResult into loopData.
        byte[] data = new byte[1] ;
        data[0] = loopId ;
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_LOOP_PATTERM_LIST_QUERY).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }
    public void setLoopPattermListSetting(String index,HashMap<String,List<LoopListItemEntity>> data) {
        // 33 bytes: one header byte plus up to eight items of four bytes. The header holds loop
        // number key+1 in the low nibble and the item count in the high nibble. Colour codes
        // reverse the parser's mapping. Any type other than static or dynamic is sent as custom,
        // with a base of 129.
        byte[] cmdData = new byte[33];

        cmdData[0] = ByteUtil2.intToByte((Integer.parseInt(index)+1) | data.get(index).size() << 4);
        for (int i = 0; i < data.get(index).size(); i++) {
            if (data.get(index).get(i).getColorType().equals("staticColor")) {
                cmdData[i*4 + 1] = (byte) (data.get(index).get(i).getColorPosition() +1);
            } else if (data.get(index).get(i).getColorType().equals("dynamicColor")){
                cmdData[i*4 + 1] = (byte) (data.get(index).get(i).getColorPosition() +65);
            } else {
                cmdData[i*4 + 1] = (byte) (data.get(index).get(i).getColorPosition() +129);
            }
            String style = (data.get(index).get(i).getStyleName());
            // The style byte is direction << 5 plus the style code. Direction 2 with "fade" gives
            // 64 + 3 = 0x43. An unknown style leaves the byte at 0.
            int direction = data.get(index).get(i).getDirectionNum()<<5;
            int directionNum = direction + 0x01;
            Log.d("mac","directionNum"+directionNum);
            Log.d("mac","directionNum"+data.get(index).get(i).getDirectionNum());
            if (style.equals("static")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x00);
            } else if (style.equals("jump")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(directionNum);
            } else if (style.equals("flash")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x02);
            } else if (style.equals("fade")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x03);
            } else if (style.equals("scan")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x04);
            } else if (style.equals("multiScan")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x05);
            } else if (style.equals("flow")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x06);
            } else if (style.equals("multiFlow")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x07);
            } else if (style.equals("chase")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x08);
            } else if (style.equals("meteor")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x09);
            } else if (style.equals("float")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x0a);
            } else if (style.equals("custom")) {
                cmdData[i * 4 + 2] = ByteUtil2.intToByte(direction + 0x1F);
            }
            cmdData[i*4 +3] = (byte) data.get(index).get(i).getSpeed();
            cmdData[i*4 +4] = (byte) data.get(index).get(i).getRunTime();
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_LOOP_PATTERM_LIST_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }
    public void setLoopPattermListSetting(HashMap<String,List<LoopListItemEntity>> data) {
        int mapSize = data.size();
        // Exactly four loops, under keys "0" to "3", are required; any other map size sends
        // nothing.
        if (mapSize != 4) {
            return;
        }
        for (int i = 0; i < mapSize; i++) {
            List<LoopListItemEntity> lst = data.get(String.valueOf(i));
            int elementSize = lst.size();
            byte[] cmdData = new byte[33];
            // Same header and item layout as the single-loop overload, one frame per loop, sent in
            // key order.
            cmdData[0] = ByteUtil2.intToByte((i + 1) | elementSize << 4);
            for (int j = 0; j < elementSize; j++) {
                if (lst.get(j).getColorType().equals("staticColor")) {
                    cmdData[j * 4 + 1] = (byte) (lst.get(j).getColorPosition() + 1);
                } else if (lst.get(j).getColorType().equals("dynamicColor")) {
                    cmdData[j * 4 + 1] = (byte) (lst.get(j).getColorPosition() + 65);
                } else {
                    cmdData[j * 4 + 1] = (byte) (lst.get(j).getColorPosition() + 129);
                }
                String style = (lst.get(j).getStyleName());
                int direction = lst.get(j).getDirectionNum() << 5;
                if (style.equals("static")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x00);
                } else if (style.equals("jump")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x01);
                } else if (style.equals("flash")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x02);
                } else if (style.equals("fade")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x03);
                } else if (style.equals("scan")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x04);
                } else if (style.equals("multiScan")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x05);
                } else if (style.equals("flow")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x06);
                } else if (style.equals("multiFlow")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x07);
                } else if (style.equals("chase")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x08);
                } else if (style.equals("meteor")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x09);
                } else if (style.equals("float")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x0a);
                } else if (style.equals("custom")) {
                    cmdData[j * 4 + 2] = ByteUtil2.intToByte(direction + 0x1F);
                }
                cmdData[j * 4 + 3] = (byte) lst.get(j).getSpeed();
                cmdData[j * 4 + 4] = (byte) lst.get(j).getRunTime();
            }
            ((SkyDanceCmdBuilder) cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_LOOP_PATTERM_LIST_SETTING).setCmdData(cmdData);
            send(((SkyDanceCmdBuilder) cmdBuilder).build(getDeviceInfo().zoneId));
            // The flag means all four frames were handed to send, not that the controller
            // acknowledged them. Replies set loopPattermListSettingIsSuccess separately.
            if (i == 3) {
                isLoopSetFinished = true;
            }
        }
    }

    /**
     * RGB模式中的控制命令
     */

    public void queryRgbStaticColor() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGB_STATIC_COLOR_COMBINATION_QUERY).setCmdData(null);
        // The reply fills staticColorsData with 16 colours.
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    /**
     * 设置RGB静态颜色组合，每个颜色依次占用R、G、B三个字节
     * @param staticColors
     */
    public void setRgbStaticColor(List<RGB> staticColors) {
        // The buffer is fixed at 48 bytes for 16 colours. Fewer colours leave the rest at zero,
        // which reads back as black.
        byte[] data = new byte[48] ;
        for (int i = 0; i < staticColors.size(); i++) {
            RGB rgb = staticColors.get(i);
            data[i*3+0] = ByteUtil2.intToByte(rgb.R);
            data[i*3+1] = ByteUtil2.intToByte(rgb.G);
            data[i*3+2] = ByteUtil2.intToByte(rgb.B);
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGB_STATIC_COLOR_COMBINATION_SETTING).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void queryRgbDynamicColor(byte requestType) {
        // One byte goes out. The reply's group number decides what onDynamicColorResult does with
        // it.
        byte[] data = new byte[1];
        data[0] = requestType ;
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGB_DYNAMIC_COLOR_COMBINATION_QUERY).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    //16组动态颜色，每4组的颜色数依次为1、2、4、8个
    public void setRgbDynamicColor(List<List<RGB>> dynamicColors) {
        // Exactly 16 groups are required, or nothing is sent. Frame sizes follow the group
        // position: 4 bytes for groups 1–4, 7 for 5–8, 13 for 9–12 and 25 for 13–16. A group with
        // fewer colours leaves zero (black) slots, which onDynamicColorResult removes when reading
        // back.
        if (dynamicColors != null && dynamicColors.size() == 16) {
            int mapSize = dynamicColors.size();
            byte[] data = null;
            for (int i = 0; i < mapSize; i++) {
                List<RGB> colors = dynamicColors.get(i);
                if (i >= 0 && i <= 3) {
                    data = new byte[1 + 3*1];
                } else if (4 <= i && i <= 7) {
                    data = new byte[1 + 3*2];
                } else if (8 <= i && i <= 11) {
                    data = new byte[1 + 3*4];
                } else if (12 <= i && i <= 15) {
                    data = new byte[1 + 3*8];
                }
                data[0] = (byte) (i + 1);
                int length = colors.size();
                Log.d("setDynamicColors","length="+length);
                for (int j = 0; j < length; j++) {
                    RGB rgb = colors.get(j);
                    data[j * 3 + 1] = ByteUtil2.intToByte(rgb.R);
                    data[j * 3 + 2] = ByteUtil2.intToByte(rgb.G);
                    data[j * 3 + 3] = ByteUtil2.intToByte(rgb.B);
                }
                ((SkyDanceCmdBuilder) cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGB_DYNAMIC_COLOR_COMBINATION_SETTING).setCmdData(data);
                send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
            }
        }
    }

    public void queryControllerLampParam(int zoneId) {
        Log.d("Net Debug","WiFi-Relay控制器灯具参数查询命令帧:"+zoneId);
        // A zone at or below the current target is ignored. After a scan sets the target to 3, a
        // request for 3 does nothing until the scan ends and resets the target to 0. This is what
        // stops the reply handler from asking for the same zone twice.
        if (zoneId <= targetZomeId ){
            return;
        }else{
            targetZomeId = zoneId ;
        }
        IsLastQueryFinished = false;
        byte [] data = new byte[1] ;
        data[0] = ByteUtil2.intToByte(zoneId) ;
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_LAMP_PARAM_QUERY).setZome(zoneId).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void deleteControllerLamp(int zoneId) {
        // One byte with the zone id to remove.
        byte [] data = new byte[1] ;
        data[0] = ByteUtil2.intToByte(zoneId) ;
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_DELETE_LAMP).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    /**
     * 模式界面一般花样命令，模式，列表循环使用
     */
    public void queryModeCommonPattermList() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_COMMON_PATTERM_LIST_QUERY).setCmdData(null);
        // The reply rebuilds modeListData and sets commonPattermListQueryIsQuerySuccess.
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }
    public void setModeCommonPattermList(List<LoopListItemEntity> data) {
        // 65 bytes: an item count plus up to 32 items of two bytes, a colour code and a
        // style/direction byte. The codes mirror queryModeCommonPattermListResult, so the list
        // must hold 32 items or fewer.
        byte[] cmdData = new byte[65];
        cmdData[0] = ByteUtil2.intToByte(data.size());
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getColorType().equals("staticColor")) {
                cmdData[i*2 + 1] = (byte) (data.get(i).getColorPosition() +1);
            } else if (data.get(i).getColorType().equals("dynamicColor")){
                cmdData[i*2 + 1] = (byte) (data.get(i).getColorPosition() +65);
            } else {
                cmdData[i*2 + 1] = (byte) (data.get(i).getColorPosition() +129);
            }
            String styleString = (data.get(i).getStyleName());
            // Same style encoding as the loop setters: direction in the top three bits and style
            // in the low five. An unknown style name leaves the byte at 0.
            int directionNum = data.get(i).getDirectionNum()<<5;
            if (styleString.equals("static")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x00);
            } else if (styleString.equals("jump")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x01);
            } else if (styleString.equals("flash")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x02);
            } else if (styleString.equals("fade")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x03);
            } else if (styleString.equals("scan")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x04);
            } else if (styleString.equals("multiScan")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x05);
            } else if (styleString.equals("flow")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x06);
            } else if (styleString.equals("multiFlow")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x07);
            } else if (styleString.equals("chase")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x08);
            } else if (styleString.equals("meteor")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x09);
            } else if (styleString.equals("float")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x0a);
            } else if (styleString.equals("custom")) {
                cmdData[i * 2 + 2] = ByteUtil2.intToByte(directionNum + 0x1F);
            }
        }
        int headPosition = 1 + data.size() * 2;
        if (headPosition < cmdData.length) {
            for (int i = headPosition; i < cmdData.length;i++) {
                cmdData[i] = (byte) 0x00;
            }
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_COMMON_PATTERM_LIST_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setCommonPatterm(int direction, int style, int color){
        // Three bytes in the order direction, style, colour.
        byte[] data = new byte[3];
        data[0] = ByteUtil2.intToByte(direction);
        data[1] = ByteUtil2.intToByte(style);
        data[2] = ByteUtil2.intToByte(color);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_COMMON_PATTERM).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setMode(int category, int specific){
        // Two bytes, category then specific. The reply sets modeSettingIsSettingSuccess.
        byte[] data = new byte[2];
        data[0] = ByteUtil2.intToByte(category);
        data[1] = ByteUtil2.intToByte(specific);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_MODE_SETTING).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setMusic(int mic){
        byte[] data = new byte[1];
        data[0] = ByteUtil2.intToByte(mic);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_MUSIC).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setPlayState(boolean state){
        byte[] data = new byte[1];
        // The byte is inverted: state true sends 0 and false sends 1.
        data[0] = (byte) (!state ?0x01:0x00);
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_PLAY_STOP_STATE_SETTING).setCmdData(data);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }


    public void queryBigLoopPattermList() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_BIG_LOOP_PATTERM_LIST_QUERY).setCmdData(null);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setBigLoopPattermList(List<LoopListItemEntity> loopListItemEntities) {
        // Writes each run time into the array kept from the last big-loop reply and sends that
        // same array. Bytes beyond the list keep their values from the reply.
        if (loopListItemEntities == null || loopListItemEntities.size() <= 0) {
            return ;
        }
        for (int i = 0; i < loopListItemEntities.size(); i++) {
            this.runtimesData[i] = ByteUtil2.intToByte(loopListItemEntities.get(i).getRunTime());
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_BIG_LOOP_PATTERM_LIST_SETTING).setCmdData(this.runtimesData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void queryRgbmDynamicPattermBaseTimeline() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RBG_SYNCHRONOUS_PATTERM_BASE_TIMELINE_QUERY).setCmdData(null);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setRgbmDynamicPattermBaseTimeline(List<String> data) {
        // Each label is looked up by position, the reverse of
        // queryRgbmDynamicPattermBaseTimelineResult. ["1s", "100ms", "1/4"] gives 0x64, 0x0A,
        // 0x02. An unknown label leaves 0, which for the third byte means "0". Nothing is sent
        // unless exactly three labels are given.
        byte[] cmdData = new byte[3];
        if (data == null) {
            return ;
        }
        int length = data.size();
        if (length != 3) {
            return;
        }
        for (int i = 0; i < length; i++) {
            String item = data.get(i);
            if (i == 0) {
                if (item.equals("0.25s")) {
                    cmdData[i] = ByteUtil2.intToByte(0x19);
                } else if (item.equals("0.5s")) {
                    cmdData[i] = ByteUtil2.intToByte(0x32);
                } else if (item.equals("1s")) {
                    cmdData[i] = ByteUtil2.intToByte(0x64);
                } else if (item.equals("2s")) {
                    cmdData[i] = ByteUtil2.intToByte(0xC8);
                }
            } else if (i == 1) {
                if (item.equals("50ms")) {
                    cmdData[i] = ByteUtil2.intToByte(0x05);
                } else if (item.equals("100ms")) {
                    cmdData[i] = ByteUtil2.intToByte(0x0A);
                } else if (item.equals("200ms")) {
                    cmdData[i] = ByteUtil2.intToByte(0x14);
                } else if (item.equals("500ms")) {
                    cmdData[i] = ByteUtil2.intToByte(0x32);
                }
            } else if (i == 2) {
                if (item.equals("0")) {
                    cmdData[i] = ByteUtil2.intToByte(0x00);
                } else if (item.equals("1/8")) {
                    cmdData[i] = ByteUtil2.intToByte(0x01);
                } else if (item.equals("1/4")) {
                    cmdData[i] = ByteUtil2.intToByte(0x02);
                } else if (item.equals("1/2")) {
                    cmdData[i] = ByteUtil2.intToByte(0x03);
                } else if (item.equals("1")) {
                    cmdData[i] = ByteUtil2.intToByte(0x04);
                } else if (item.equals("2")) {
                    cmdData[i] = ByteUtil2.intToByte(0x05);
                } else if (item.equals("3")) {
                    cmdData[i] = ByteUtil2.intToByte(0x06);
                } else if (item.equals("4")) {
                    cmdData[i] = ByteUtil2.intToByte(0x07);
                }
            }
        }


        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RBG_SYNCHRONOUS_PATTERM_BASE_TIMELINE_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void queryRgbmDynamicPattermUnitColorLength() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_UNIT_COLOR_LENGTH_QUERY).setCmdData(null);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setRgbmDynamicPattermUnitColorLength(List<String> data) {
        // Ten decimal strings become ten little-endian 16-bit values; "300" gives 0x2C, 0x01. Bits
        // above 16 are dropped, and non-numeric text throws NumberFormatException before anything
        // is sent.
        byte[] cmdData = new byte[20];
        if (data == null) {
            return ;
        }
        int length = data.size();
        if (length != 10) {
            return;
        }
        for (int i = 0; i < length; i++) {
            int value = Integer.parseInt(data.get(i));
            cmdData[i*2 + 0] = ByteUtil2.intToByte(value & 0xFF);
            cmdData[i*2 + 1] = ByteUtil2.intToByte((value>>8) & 0xFF);
        }

        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_UNIT_COLOR_LENGTH_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void queryRgbmDynamicPattermTripLength() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_TRIP_LENGTH_QUERY).setCmdData(null);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }
    public void setRgbmDynamicPattermTripLength(List<String> data) {
        // Two decimal strings are written with the same little-endian encoding as the unit colour
        // length.
        byte[] cmdData = new byte[4];
        if (data == null) {
            return ;
        }
        int length = data.size();
        if (length != 2) {
            return;
        }
        for (int i = 0; i < length; i++) {
            int value = Integer.parseInt(data.get(i));
            cmdData[i*2 + 0] = ByteUtil2.intToByte(value & 0xFF);
            cmdData[i*2 + 1] = ByteUtil2.intToByte((value>>8) & 0xFF);
        }

        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_TRIP_LENGTH_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void queryRgbmDynamicPattermBackgroud() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_BACKGROUND_QUERY).setCmdData(null);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setRgbmDynamicPattermBackgroud(List<RGB> colors) {
        // Exactly four colours are required and sent as R, G, B triples, matching the 12-byte
        // layout the background query reads.
        byte[] cmdData = new byte[12];
        if (colors == null) {
            return ;
        }
        int len = colors.size();
        if (len != 4) {
            return;
        }
        for (int i = 0; i < len; i++) {
            RGB temp = colors.get(i);
            cmdData[i*3 + 0] = ByteUtil2.intToByte(temp.R);
            cmdData[i*3 + 1] = ByteUtil2.intToByte(temp.G);
            cmdData[i*3 + 2] = ByteUtil2.intToByte(temp.B);
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_RGBm_DYNAMIC_PATTERM_BACKGROUND_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    /**************************控制器常用参数相关****************************/
    public void queryControllerCommonParameter() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLER_COMMON_PARAM_QUERY).setCmdData(null);;
        // The reply's layout depends on its length, and queryControllerCommonParameterResult
        // parses it.
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    //根据设备类型首字节决定参数长度
    public void setControllerCommonParameter(SkyDanceDeviceInfo info) {
        // The payload length is chosen from the hex of the first device-type byte. "41", "01",
        // "02", "04" and "09" get 4 bytes, "42" gets 6 and "44" gets 5. Any other type sends
        // nothing. The layouts are the same ones the query result parses.
        if (info == null){
            return;
        }
        byte[] cmdData = null;
        String controllerInfo = ByteUtil2.bytesToHex(info.deviceType).substring(0, 2);
        switch (controllerInfo) {
            case "41":
            case "01":
            case "02":
            case "04":
            case "09":
                cmdData = new byte[4];
                break;
            case "42":
                cmdData = new byte[6];
                break;
            case "44":
                cmdData = new byte[5];
                break;
        }

        if (cmdData != null) {
            for (int i = 0,length = cmdData.length; i < length; i++) {
                cmdData[i] = (byte) 0x00;
            }
            cmdData[0] = ByteUtil2.intToByte(info.onFadeTime);
            cmdData[1] = ByteUtil2.intToByte(info.offFadeTime);

            if (cmdData.length == 4) {
                if (info.highPwmFreqency) {
                    cmdData[2] = 0x01;
                } else {
                    cmdData[2] = 0x00;
                }
                if (info.isGammaCorrectionOpen) {
                    cmdData[3] = 0x01;
                } else {
                    cmdData[3] = 0x00;
                }
            } else if(cmdData.length == 6) {
                // Pixel length goes out little-endian, so 300 becomes 0x2C, 0x01.
                int temp = info.pixelLength;
                cmdData[2] = ByteUtil2.intToByte(temp & 0xFF);
                cmdData[3] = ByteUtil2.intToByte((temp >> 8) & 0xFF);
                // rgbOrder must be non-null because equals is called on it. An unknown order
                // leaves 0, the code for "RGB".
                String rgbString = info.rgbOrder;
                if (rgbString.equals("RGB")) {
                    cmdData[4] = 0x00;
                } else if (rgbString.equals("RBG")) {
                    cmdData[4] = 0x01;
                } else if (rgbString.equals("GRB")) {
                    cmdData[4] = 0x02;
                } else if (rgbString.equals("GBR")) {
                    cmdData[4] = 0x03;
                } else if (rgbString.equals("BRG")) {
                    cmdData[4] = 0x04;
                } else if (rgbString.equals("BGR")) {
                    cmdData[4] = 0x05;
                }
                // A null or unknown chip type leaves byte 5 at 0.
                String chipTypeString = info.chipType;
                if (chipTypeString != null) {
                    if (chipTypeString.equals("TM1803")) {
                        cmdData[5] = 0x01;
                    } else if (chipTypeString.equals("TM1809")) {
                        cmdData[5] = 0x02;
                    } else if (chipTypeString.equals("TM1829")) {
                        cmdData[5] = 0x03;
                    } else if (chipTypeString.equals("TLS3001")) {
                        cmdData[5] = 0x04;
                    } else if (chipTypeString.equals("GW6205")) {
                        cmdData[5] = 0x05;
                    } else if (chipTypeString.equals("MBI6120")) {
                        cmdData[5] = 0x06;
                    } else if (chipTypeString.equals("LPD6803")) {
                        cmdData[5] = 0x11;
                    } else if (chipTypeString.equals("LPD8806")) {
                        cmdData[5] = 0x12;
                    } else if (chipTypeString.equals("WS2801")) {
                        cmdData[5] = 0x13;
                    } else if (chipTypeString.equals("P9813")) {
                        cmdData[5] = 0x14;
                    }
                }

            } else if(cmdData.length == 5) {
                int temp = info.channelNumber;
                cmdData[2] = ByteUtil2.intToByte(temp & 0xFF);
                cmdData[3] = ByteUtil2.intToByte((temp >> 8) & 0xFF);
                String rgbString = info.rgbOrder;
                if (rgbString.equals("RGB")) {
                    cmdData[4] = 0x00;
                } else if (rgbString.equals("RBG")) {
                    cmdData[4] = 0x01;
                } else if (rgbString.equals("GRB")) {
                    cmdData[4] = 0x02;
                } else if (rgbString.equals("GBR")) {
                    cmdData[4] = 0x03;
                } else if (rgbString.equals("BRG")) {
                    cmdData[4] = 0x04;
                } else if (rgbString.equals("BGR")) {
                    cmdData[4] = 0x05;
                }
            }

            ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLER_COMMON_PARAM_SETTING).setCmdData(cmdData);
            send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
        }
    }
    /**************************控制器用户密码相关****************************/
    public void queryControllerUsernameAndPassword(){
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_USERNAME_AND_PASSWORD_QUERY).setCmdData(null);;
        // The 24-byte reply refills userPassword, which login then checks.
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setControllerUsernameAndPassword(List<String> list) {
        // Three strings fill 8-byte slots in the order normal, advance, super, the order the query
        // result reads. Shorter values are zero-padded. Each value must encode to at most 8 bytes:
        // longer ones spill into the next slot, and for the third slot they throw.
        byte[] cmdData = new byte[24];
        if (list == null) {
            return ;
        }
        int len = list.size();
        if (len != 3) {
            return;
        }
        for (int i = 0; i < len; i++) {
            String temp = list.get(i);
            byte[] bs = temp.getBytes();
            for (int j = 0,length = bs.length; j < length; j++) {
                cmdData[i*8 + j] = bs[j];
            }
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_USERNAME_AND_PASSWORD_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    /**************************单开关状态相关****************************/
    public void querySingelSwitchStatus() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_SINGEL_SWITCH_QUERY).setCmdData(null);;
        // The reply sets switchState to true when its first byte is 0.
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setSingleSwitchStatus(boolean on) {
        // Sends 1 for on and 0 for off.
        byte[] cmdData = new byte[1];
        if (!on) {
            cmdData[0] = (byte) 0x00;
        } else {
            cmdData[0] = (byte) 0x01;
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_SINGEL_SWITCH_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    /**************************多开关状态相关****************************/
    public void queryMutilSwitchState() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY).setCmdData(null);;
        // The reply is posted raw as an EventMsg for listeners to decode.
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    public void setMultiSwitchState(boolean on, byte[] states) {
        // Byte 0 collects states 0 to 7 as bits and byte 1 states 8 to 15; byte 2 is 1 when on.
        // States {1, 0, 1} give byte 0 = 5. When on is false, all three bytes stay 0 whatever
        // states holds.
        byte[] cmdData = new byte[3];
        cmdData[0] = (byte) 0x00;
        cmdData[1] = (byte) 0x00;
        cmdData[2] = (byte) 0x00;
        if (on) {
            cmdData[2] = (byte) 0x01;
            for (int i = 0,length = states.length; i < length; i++) {
                if (i < 8){
                    if (states[i] == 1){
                        cmdData[0] += Math.pow(2, i);
                    }
                } else {
                    if (states[i] == 1){
                        cmdData[1] += Math.pow(2, i-8);
                    }
                }
            }
        }
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING).setCmdData(cmdData);
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }

    /**************************查询控制器当前花样的状态****************************/
    public void queryControllerCurrentPatternStatus() {
        ((SkyDanceCmdBuilder)cmdBuilder).setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_CURRENT_PATTERN_STATUS_QUERY).setCmdData(null);;
        // The reply fills controllerCurrentPatternStatus through
        // queryControllerCurrentPatternStatusResult.
        send(((SkyDanceCmdBuilder)cmdBuilder).build(getDeviceInfo().zoneId));
    }
}
