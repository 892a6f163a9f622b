/*
 * Serializes one controller command into a byte frame: head, frame number, three-byte device type,
 * source and destination addresses, zone mask, command type, payload length, packet number,
 * payload, check byte and tail. SkyDanceCmdBuilder fills the instance fields. toByteArray reads
 * those fields along with the static head, tail and address fields, which every instance shares.
 * The source address is drawn at random on first use and then reused. The destination address
 * array is zeroed each time it is read.
 */
package com.soldanix.skydance.bean;

import android.util.Log;

import com.soldanix.bean.base.Cmd;
import com.soldanix.socket.stable.ByteUtil2;

import java.io.Serializable;
import java.util.Random;

/**
 * Sky-Dance控制命令
 */
public class SkyDanceCmd extends Cmd implements Serializable {
	private static final String TAG = "SkyDanceCmd";
	private static final long serialVersionUID = -352553832162989297L;

	public static byte[] HEAD = new byte[]{0x55,(byte)0xaa,0x5a,(byte)0xa5,0x7e} ;
	public static byte[] sourceAddress = null;
	public static byte[] desAddress = null;
	public static boolean mIsConnected;
	public static byte TAIL = 0x7e;
	public int packetNum = 0x00 ; // 包号
	public byte[] deviceType = new byte[]{(byte)0x80, 0x00, 0x00}; // 设备类型
	public int zome = 0x01 ;
	public int cmdLength = 0; 
	public byte[] cmdData ;
	public byte crcValue = 0x00;

    /**
     * Splits an int little-endian: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] int2byte(int res) {
        byte[] targets = new byte[4];

        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
        targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
        return targets;
    }
	@Override
	public byte[] toByteArray() {
		// total 20 byte + cmdLength 
		byte[] buf = new byte[this.cmdLength + 20];
		// The fixed 20 bytes are head 5, frame 1, device type 3, addresses 2+2, zone 2, command 1,
		// length 1, packet 1, check 1 and tail 1. pos tracks the next free index.
		int pos = 0 ;
		// 0 - 4
		System.arraycopy(HEAD, 0, buf, 0, HEAD.length);
		pos += HEAD.length;
		// copy frame number: 1 byte
		buf[pos++] = ByteUtil2.intToByteArray1(frameNumber)[0];
		// copy sky-dance data type: 3 byte
        byte[] sdDtype = new byte[3];
        sdDtype[0] = deviceType[0];
        sdDtype[1] = deviceType[1];
        // For multi-switch setting and query, scene pattern and controller type/zone query, the
        // middle device-type byte is sent as zero.
        if(cmdType==SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING ||cmdType == SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY ||cmdType == SkyDanceCmdContants.CMD_SCENE_PATTERM ||cmdType == SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY){
            sdDtype[1] = 0x00;
        }
        sdDtype[2] = deviceType[2];
		System.arraycopy(sdDtype, 0, buf, pos, 3);
		pos += 3;

        //copy sourceAddress byte
        System.arraycopy(getSourceAddress(),0,buf,pos,2);
        pos += 2;
        //copy desAddress byte
        System.arraycopy(getDesAddress(),0,buf,pos,2);
        pos += 2;

        //copy sky-dance zone info: 2 byte
        if(cmdType==SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY){
            Log.e(TAG,"查询分区"+zome);
        }else
        if(cmdType==SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY){
            Log.e(TAG,"多开关查询"+zome);
        }
        // The one-based zone number becomes a one-bit mask at bit zome-1, so zone 3 gives 2^2 = 4.
        // intToByteArray2 supplies the two bytes written next.
        byte[] zomeBytes = ByteUtil2.intToByteArray2((int)Math.pow(2,zome-1));
        buf[pos++] = zomeBytes[0];
        buf[pos++] = zomeBytes[1];
        if(cmdType==SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING ||cmdType == SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY ||cmdType == SkyDanceCmdContants.CMD_SCENE_PATTERM){
            // Multi-switch and scene-pattern commands overwrite the mask with 0xFFFF, which covers
            // all sixteen zones.
            buf[pos-2] = (byte)0xff;
            buf[pos-1] = (byte)0xff;
        }

		// copy sky-dance command type: 1 byte 
		buf[pos++] = cmdType;
		// copy sky-dance data length: 1 byte
		System.arraycopy(ByteUtil2.intToByteArray1(this.cmdLength), 0, buf, pos, 1);
		pos += 1;
		System.arraycopy(ByteUtil2.intToByteArray1(packetNum), 0, buf, pos, 1);
		pos += 1;

		if(this.cmdLength > 0){
			// When cmdData is null the payload bytes stay zero, but pos still advances, so the
			// check byte and tail still land in the last two slots.
			if(this.cmdData == null){
				Log.e("命令数据为空", "命令数据为空");
			}else{
				System.arraycopy(this.cmdData, 0, buf, pos, this.cmdLength);
			}
			pos +=  this.cmdLength;
		}
		// crcValue is written as stored; nothing here computes it.
		buf[pos]=crcValue;
		buf[pos+1] = TAIL;
		return buf;
	}


    public byte getCmdType() {
        return cmdType;
    }

    public static byte[] getSourceAddress() {
        if(sourceAddress == null){
            sourceAddress = new byte[2];
            new Random().nextBytes(sourceAddress);
        }
        return sourceAddress;
    }
    public static byte[] getDesAddress() {
        if(desAddress == null){
            desAddress = new byte[2];
        }
        // Both bytes are set to zero on every call, including bytes of an array assigned to
        // desAddress from outside.
        desAddress[0] = 0;
        desAddress[1] = 0;
        return desAddress;
    }
}
