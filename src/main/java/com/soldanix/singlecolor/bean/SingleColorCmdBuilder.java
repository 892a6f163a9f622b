/*
 * Assembles SingleColorCmdImpl commands through chained setters on one pending command, and parses
 * received frames back into commands. build stamps the next frame number and swaps in the device
 * address when deviceInfo has one. It then hands the command out and starts a fresh one, so no
 * setting carries over to the next command. deviceInfo is the controller's own object, so an
 * address stored there after a scan reply applies to later builds.
 */
package com.soldanix.singlecolor.bean;

import com.soldanix.bean.base.Cmd;
import com.soldanix.bean.base.CmdBuilder;

public class SingleColorCmdBuilder extends CmdBuilder<SingleColorCmdImpl> {

    private SingleColorDeviceInfo deviceInfo;

    private SingleColorCmdImpl cmd = new SingleColorCmdImpl();



    public SingleColorCmdBuilder(SingleColorDeviceInfo deviceInfo){
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void reset() {
        cmd = new SingleColorCmdImpl();
    }


    public SingleColorCmdBuilder setCmdType(byte cmdType){
        cmd.cmdType = cmdType;
        return this;
    }

    public SingleColorCmdBuilder setCmdData(byte[] cmdData){
        cmd.cmdData = cmdData;
        if (cmdData != null) {
            // Keeps cmdLength in step with the payload; toByteArray relies on it to size and copy
            // the data.
            cmd.cmdLength = cmdData.length;
        }else{
            cmd.cmdLength = 0;
        }
        return this;
    }

    public SingleColorCmdBuilder setDesAddress(byte[] desAddress){
        cmd.desAddress = desAddress;
        return this;
    }

    public SingleColorCmdBuilder setResentCount(int resendCount){
        cmd.resendCount = resendCount;
        return this;
    }

    @Override
    public SingleColorCmdImpl build(){
        cmd.frameNumber = getNextFrameNumber();
        if(deviceInfo.deAddress != null){
            cmd.desAddress = deviceInfo.deAddress;
        }
        // Captured here because reset replaces the field.
        SingleColorCmdImpl cmd = this.cmd;
        reset();
        return cmd;
    }



    @Override
    public Cmd fromByteArray(byte[] data) {
        if (data == null || data.length < 10) {
            return null;
        }
        // Frame layout: head at 0-1, frame number 2, address 3-5, type 6, length 7, payload from
        // 8, then two CRC bytes; the tail is not read. The & 0xFF keeps the length in 0-255.
        int cmdLength = data[7] & 0xFF;
        // Example: a 2-byte payload needs a frame of at least 12 bytes.
        if (data.length < 8 + cmdLength + 2) {
            return null;
        }
        SingleColorCmdImpl cmd = new SingleColorCmdImpl();
        cmd.frameNumber = data[2];
        System.arraycopy(data, 3, cmd.desAddress, 0, 3);
        cmd.cmdType = data[6];
        cmd.cmdLength = cmdLength;
        if(cmd.cmdLength > 0){
            cmd.cmdData = new byte[cmd.cmdLength];
            System.arraycopy(data, 8, cmd.cmdData, 0, cmd.cmdLength);
        }
        System.arraycopy(data, 8 + cmd.cmdLength, cmd.crcValue, 0, 2);
        return cmd;
    }
}
