/*
 * Holds one single-color command and serializes it into a frame of 11 fixed bytes plus the
 * payload.
 */
package com.soldanix.singlecolor.bean;

import com.soldanix.bean.base.Cmd;
import com.soldanix.socket.stable.ByteUtil2;

public class SingleColorCmdImpl extends Cmd {
    public static byte[] HEAD = new byte[]{(byte) 0xAA, (byte) 0xEE};
    public static byte TAIL = (byte) 0xEA;

    public int resendCount = 3;
    public boolean isWaitingForResponse = false;
    /**
     * FF FF FF until build replaces it with an address learned from a scan reply.
     */
    public byte[] desAddress = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    /**
     * Must equal cmdData's length; cmdData may stay null only when this is 0.
     */
    public int cmdLength = 0;

    public byte[] cmdData;

    public byte[] crcValue = new byte[]{0x00, 0x00};



    @Override
    public byte[] toByteArray() {

        // Example: a 2-byte payload gives a 13-byte frame with the tail at index 12.
        int totalLength = 11 + cmdLength;
        byte[] data = new byte[totalLength];
        int destIndex = 0;

        System.arraycopy(HEAD, 0, data, destIndex, HEAD.length);
        destIndex += HEAD.length;

        byte num = ByteUtil2.intToByteArray1(frameNumber)[0];
        data[destIndex] = num;
        destIndex++;

        System.arraycopy(desAddress, 0, data, destIndex, 3);
        destIndex += 3;

        data[destIndex] = cmdType;
        destIndex++;

        byte[] lengthBytes = ByteUtil2.intToByteArray1(cmdLength);
        System.arraycopy(lengthBytes, 0, data, destIndex, 1);
        destIndex += 1;

        if (cmdLength > 0){
            System.arraycopy(cmdData, 0, data, destIndex, cmdLength);
            destIndex += cmdLength;
        }

        // The CRC bytes are copied as stored, zeros by default; nothing here computes them.
        System.arraycopy(crcValue,0,data,destIndex,2);
        destIndex += 2;
        data[destIndex] = TAIL;
        return data;
    }

    public byte getCmdType() {
        return cmdType;
    }
}
