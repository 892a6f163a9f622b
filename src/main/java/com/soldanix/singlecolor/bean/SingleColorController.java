package com.soldanix.singlecolor.bean;

import android.util.Log;

import com.soldanix.bean.base.Device;
import com.soldanix.bean.base.Response;
import com.soldanix.socket.stable.ByteUtil2;

import java.util.Calendar;

public class SingleColorController extends Device {

    private static final String TAG="Controller";

    /**
     * Assigned once super() returns, so it already exists when the constructor passes it to the
     * builder; the builder and handlerResponse share this object.
     */
    private SingleColorDeviceInfo deviceInfo = new SingleColorDeviceInfo();


//  受控网关IP 255.255.255.255
    private static final String SERVER_IP="255.255.255.255";
//   端口 6455
    private static final int SERVER_PORT=6455;

    public SingleColorController() {
        super(new SingleColorCmdContants());
        cmdBuilder = new SingleColorCmdBuilder(getDeviceInfo());
        setIsAllowMutilResponse(true);
        connect(SERVER_IP,SERVER_PORT);
    }

    public String getMac() {
        return getDeviceInfo().mac;
    }

    public void setMac(String mac) {
        getDeviceInfo().mac = mac;
    }

    public String getIp() {
        return getDeviceInfo().ip;
    }

    public void setIp(String ip) {
        getDeviceInfo().ip = ip;
    }

    public SingleColorDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    //收到设备的返回，处理结果
    @Override
    protected byte handlerResponse(Response response) {
        byte cmdType = (byte)(-128);
        Log.d(TAG, "handler response"+"：");


        SingleColorCmdImpl cmd = (SingleColorCmdImpl) response.cmd;

        Log.d(TAG, "receive: " + ByteUtil2.bytesToHex(response.cmd.toByteArray()));

        // Adding -128 flips the top bit of the type, so a reply type of 0x91 becomes 0x11 and
        // matches CMD_DEVICE_SCAN.
        cmdType = (byte)(cmd.getCmdType() + cmdType);

        if(cmdType == SingleColorCmdContants.CMD_DEVICE_SCAN){
            // build uses this address in place of the broadcast default for every later command.
            getDeviceInfo().deAddress = cmd.desAddress;
        }else if(cmdType == SingleColorCmdContants.CMD_LAMP_SCAN){
            
        }else if(cmdType == SingleColorCmdContants.CMD_LAMP_TEST){
            
        }

        return cmdType;
    }

    public void sendDeviceScanPacket(){
        // The constructor installs a SingleColorCmdBuilder, so this cast holds unless cmdBuilder
        // is replaced.
        SingleColorCmdBuilder cmdBuilder = (SingleColorCmdBuilder) this.cmdBuilder;
        cmdBuilder.setCmdType(SingleColorCmdContants.CMD_DEVICE_SCAN).setCmdData(null);

        send(cmdBuilder.build(), SERVER_IP, SERVER_PORT);
    }

    public void sendLampScanPacket(){
        SingleColorCmdBuilder cmdBuilder = (SingleColorCmdBuilder) this.cmdBuilder;
        cmdBuilder.setCmdType(SingleColorCmdContants.CMD_LAMP_SCAN).setCmdData(null);
        send(cmdBuilder.build(), SERVER_IP, SERVER_PORT);
    }

    public void sendLampTestPacket(boolean isFlash, int... lightNumbers){

        // Byte 0 is 1 to flash or 2 otherwise; byte 1 is a light bitmask where light n sets bit
        // n-1, so lights 2 and 4 give 0x0A.
        byte[] data = new byte[2];

        if(isFlash){
            data[0] = 0x01;
        }else{
            data[0] = 0x02;
        }
        for(int light : lightNumbers){
            data[1] = ((byte)(data[1] | (0x01 << light-1)));
        }
        SingleColorCmdBuilder cmdBuilder = (SingleColorCmdBuilder) this.cmdBuilder;
        cmdBuilder.setCmdType(SingleColorCmdContants.CMD_LAMP_TEST).setCmdData(data);
        send(cmdBuilder.build(), SERVER_IP, SERVER_PORT);
    }

    public void setLampLight(LightSettingInfo settingInfo){
        byte[] data = settingInfo.toByteArray();
        SingleColorCmdBuilder cmdBuilder = (SingleColorCmdBuilder) this.cmdBuilder;
        cmdBuilder.setCmdType(SingleColorCmdContants.CMD_LAMP_LIGHT_SETTING).setCmdData(data);
        send(cmdBuilder.build(), SERVER_IP, SERVER_PORT);
    }

    public void setTiming(boolean isOpen, int openHour, int openMinute, LightSettingInfo settingInfo,
                          int... groups){

        // 18 bytes: action (1 to open, 2 otherwise), hour, minute, a group bitmask built like the
        // lamp mask, then the 14-byte LightSettingInfo payload from offset 4.
        byte[] data = new byte[1+1+1+1+14];
        if(isOpen){
            data[0] = 0x01;
        }else{
            data[0] = 0x02;
        }

        data[1] = (byte) openHour;

        data[2] = (byte) openMinute;

        for(int group : groups){
            data[3] = ((byte)(data[3] | (0x01 << group-1)));
        }

        byte[] mainLightOpt = settingInfo.toByteArray();

        System.arraycopy(mainLightOpt, 0, data, 4, mainLightOpt.length);

        SingleColorCmdBuilder cmdBuilder = (SingleColorCmdBuilder) this.cmdBuilder;
        cmdBuilder.setCmdType(SingleColorCmdContants.CMD_TIMING_SETTING).setCmdData(data);
        send(cmdBuilder.build(), SERVER_IP, SERVER_PORT);
    }

    public void timeCheck(){
        byte[] data = new byte[9];
        Calendar calendar = Calendar.getInstance();

        // Years since 1900 are split into hundreds in byte 0 and the remainder in byte 1.
        // Calendar.MONTH is zero-based and DAY_OF_WEEK starts at 1 for Sunday; both are sent
        // unchanged.
        int year = calendar.get(Calendar.YEAR)-1900;
        data[0] = ((byte)(year/100));
        data[1] = ((byte)(year - (data[0]*100)));
        data[2] = ((byte) calendar.get(Calendar.MONTH));
        data[3] = ((byte) calendar.get(Calendar.DAY_OF_MONTH));
        data[4] = ((byte) calendar.get(Calendar.HOUR_OF_DAY));
        data[5] = ((byte) calendar.get(Calendar.MINUTE));
        data[6] = ((byte) calendar.get(Calendar.SECOND));
        data[7] = ((byte) calendar.get(Calendar.DAY_OF_WEEK));
        data[8] = 0x00;

        SingleColorCmdBuilder cmdBuilder = (SingleColorCmdBuilder) this.cmdBuilder;
        cmdBuilder.setCmdType(SingleColorCmdContants.CMD_TIME_CHECK).setCmdData(data);
        send(cmdBuilder.build(), SERVER_IP, SERVER_PORT);
    }

    public void readMainLampDistributionInfo(){
        SingleColorCmdBuilder cmdBuilder = (SingleColorCmdBuilder) this.cmdBuilder;
        cmdBuilder.setCmdType(SingleColorCmdContants.CMD_READ_MAIN_LAMP_DISTRIBUTION_INFO).setCmdData(null);
        send(cmdBuilder.build(), SERVER_IP, SERVER_PORT);
    }

    public void readMainLampBrightnessInfo(){
        SingleColorCmdBuilder cmdBuilder = (SingleColorCmdBuilder) this.cmdBuilder;
        // No setCmdData call is needed here: build resets the builder, so the pending command
        // already has an empty payload, as long as each earlier command was built.
        cmdBuilder.setCmdType(SingleColorCmdContants.CMD_READ_MAIN_LAMP_BRIGHTNESS_INFO);
        send(cmdBuilder.build(), SERVER_IP, SERVER_PORT);
    }
}
