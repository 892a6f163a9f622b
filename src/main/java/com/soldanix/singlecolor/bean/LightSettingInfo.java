/*
 * Packs a lighting command for four groups into a 14-byte payload. Bytes 0-4 cover groups one and
 * two, and bytes 5-13 cover groups three and four. Each half opens with a flags byte that holds
 * the group bits in the low nibble and the operation in the high nibble. Then follow a light
 * bitmask, brightness and colour values, and a byte holding the bitwise complement of an earlier
 * byte.
 */
package com.soldanix.singlecolor.bean;

public class LightSettingInfo {

    /**
     * Group numbers 1 to 4; any other value sets no bit. This array and both light arrays must be
     * non-null, since toByteArray iterates them.
     */
    public int[] groups;
    public LightSettingType operateTypeOneAndTwo;

    public int[] lightInGroupOne;
    public int groupOneBrightness;
    public int groupTwoBrightness;
    public int groupThreeBrightness;
    public int groupThreeNW;
    public int groupThreeWW;
    public LightSettingType operateTypeThreeAndFour;

    public int[] lightInGroupThree;

    public int groupFourBrightness;
    public int groupFourNW;
    public int groupFourWW;


    public byte[] toByteArray(){
        byte[] data = new byte[14];

        for (int group : this.groups) {
            if (group == 1) {
                data[0] = (byte) (data[0] | 0x01);
            }
            if (group == 2) {
                data[0] = (byte) (data[0] | 0x02);
            }
            if (group == 3) {
                data[5] = (byte) (data[5] | 0x01);
            }
            if (group == 4) {
                data[5] = (byte) (data[5] | 0x02);
            }
        }


        // Operation flags are OR-ed in after the group bits and before the complements are taken,
        // so bytes 3 and 10 reflect the finished bytes 0 and 6.
        this.setOperationType(data, operateTypeOneAndTwo, 0);

        this.setOperationType(data, operateTypeThreeAndFour, 5);

        this.setLights(data, lightInGroupOne, 1);

        data[2] = (byte) this.groupOneBrightness;

        // Example: groups {1,2} with SWITCH_ON give data[0]=0x13, so this byte is 0xEC.
        data[3] = ((byte)(~data[0]));

        data[4] = (byte) this.groupTwoBrightness;


        this.setLights(data, lightInGroupThree, 6);

        data[7] = ((byte)this.groupThreeBrightness);
        data[8] = ((byte)this.groupThreeNW);
        data[9] = ((byte)this.groupThreeWW);

        data[10] = ((byte)(~data[6]));

        data[11] = ((byte)this.groupFourBrightness);
        data[12] = ((byte)this.groupFourNW);
        data[13] = ((byte)this.groupFourWW);
        return data;
    }


    private void setOperationType(byte[] data, LightSettingInfo.LightSettingType operateType, int startIndex){
        if(operateType == null){
            return;
        }
        switch (operateType) {
            case CHANGE_BRIGHTNESS:
                // OR with 0x00 leaves the high nibble clear, so a brightness change is marked by
                // the absence of both switch bits.
                data[startIndex] = ((byte)(data[startIndex] | 0x00));
                break;
            case SWITCH_ON:
                data[startIndex] = ((byte)(data[startIndex] | 0x10));
                break;
            case SWITCH_OFF:
                data[startIndex] = ((byte)(data[startIndex] | 0x20));
        }
    }

    private void setLights(byte[] data, int[] lights, int startIndex){
        for( int light : lights){
            // Light n sets bit n-1, so lights {1,3} give 0x05. Only lights 1-8 fit in the byte;
            // the cast drops any higher bit.
            data[startIndex] = ((byte)(data[startIndex] | (0x01 << light-1)));
        }
    }

    //开灯、关灯、改变亮度数值
    public enum LightSettingType{
        SWITCH_ON,
        SWITCH_OFF,
        CHANGE_BRIGHTNESS
    }
}
