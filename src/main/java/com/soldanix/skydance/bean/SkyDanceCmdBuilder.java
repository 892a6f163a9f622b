/*
 * Builds outgoing SkyDanceCmd objects step by step and parses received frames back into new ones.
 * Setters write into one pending command. build stamps that command with the next frame number,
 * the device info's type and destination address, and the given zone, then returns it and starts a
 * fresh one. Both setDesAddress and build assign the static destination address that all commands
 * share.
 */
package com.soldanix.skydance.bean;

import android.util.Log;

import com.soldanix.bean.base.Cmd;
import com.soldanix.bean.base.CmdBuilder;
import com.soldanix.socket.stable.ByteUtil2;

import java.io.Serializable;

public class SkyDanceCmdBuilder extends CmdBuilder<SkyDanceCmd> implements Serializable {
	private static final long serialVersionUID = -7024111154154537084L;
	private SkyDanceDeviceInfo deviceInfo;
	private SkyDanceCmd cmd ; 
	public SkyDanceCmdBuilder(SkyDanceDeviceInfo deviceInfo){
		cmd = new SkyDanceCmd();
		this.deviceInfo = deviceInfo;
	}
	
	@Override
	public void reset(){
		cmd = new SkyDanceCmd();
	}
	
	public SkyDanceCmdBuilder setCmdType(byte cmdType){
		cmd.cmdType = cmdType;
		return this;
	}
	
	public SkyDanceCmdBuilder setCmdData(byte[] cmdData){
		cmd.cmdData = cmdData;
		if(cmdData != null){
			cmd.cmdLength = cmdData.length;
		} else {
			cmd.cmdLength = 0;
		}
		return this;
	}

    public SkyDanceCmdBuilder setDesAddress(byte[] address) {
		SkyDanceCmd.desAddress = address;
        return this;
    }

    public SkyDanceCmdBuilder setZome(int zome) {
		// The zone is copied into the device info only when that info has a device type.
		if(this.deviceInfo.deviceType!=null)this.deviceInfo.zoneId = zome;
		cmd.zome = zome;
      return this;
    }
	public SkyDanceCmdBuilder setResentCount(int resentCount){
        cmd.resendCount = resentCount;
		return this;
	}


    public SkyDanceCmd build(int pos) {
        cmd.frameNumber = getNextFrameNumber();
        if (cmd.frameNumber < 0) {
            Log.d("Net debug","wrong framenumber!");
        }
        //设备MAC地址
        if(this.deviceInfo.desAddress!=null)SkyDanceCmd.desAddress = this.deviceInfo.desAddress;
		if(this.deviceInfo.deviceType!=null)cmd.deviceType = this.deviceInfo.deviceType;
		// The pos argument replaces any zone set earlier through setZome.
		cmd.zome = pos;
		SkyDanceCmd ret = cmd;
		// reset runs after the pending command is captured, so later setter calls cannot change
		// the returned object.
		reset();
		return ret;
    }

    @Override
	public Cmd fromByteArray(byte[] cmdData) {
		// 19 bytes is the minimum: offsets 5 to 17 hold the header fields, and with an empty
		// payload the check byte sits at offset 18.
		if (cmdData == null || cmdData.length < 11 + 5 + 2 + 1) {
			return null;
		}
		SkyDanceCmd c = new SkyDanceCmd();
		c.frameNumber = ByteUtil2.byteToInt(cmdData[0 + 5]);
		// copy device type
		System.arraycopy(cmdData, 1 + 5, c.deviceType, 0, 3);
		// copy destination address
		System.arraycopy(cmdData, 6 + 5, SkyDanceCmd.desAddress, 0, 2);
        // zone bitmask
		byte[] zoneBytes = new byte[2];
		System.arraycopy(cmdData, 8 + 5, zoneBytes, 0, 2);
        // Matches the two mask bytes against each single-bit value 2^0 to 2^15; mask 4 gives zone
        // 3. A mask with no bit or several bits leaves zome at its default of 1.
        for(int i =0;i<16;i++){
            byte[] temp = ByteUtil2.intToByteArray2((int) Math.pow(2, i));
            if(zoneBytes[0] == temp[0] && zoneBytes[1] == temp[1]){
                c.zome = i+1;
                break;
            }
        }
		// copy cmdtype
		c.cmdType = cmdData[10 + 5];
		
		// copy cmdlength 
		byte[] lengthBytes = new byte[2];
		System.arraycopy(cmdData, 11 + 5, lengthBytes, 0, 2);
		c.cmdLength = ByteUtil2.byte2Toint(lengthBytes);
		// The length must fit between offset 18 and the final check byte: a 25-byte frame allows
		// at most 6 payload bytes, putting the check byte at index 24.
		if (c.cmdLength < 0 || c.cmdLength > cmdData.length - (11 + 5 + 2 + 1)) {
			return null;
		}
		
		// copy cmd content
		if(c.cmdLength > 0){
			c.cmdData = new byte[c.cmdLength];
			System.arraycopy(cmdData, 11 + 5 + 2, c.cmdData, 0, c.cmdLength);
		}
		
		// copy last
		c.crcValue = cmdData[c.cmdLength + 11 + 5 + 2];
		return c;
	}



}
