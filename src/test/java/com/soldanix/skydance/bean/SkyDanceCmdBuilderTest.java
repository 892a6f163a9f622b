/*
 * Checks that a frame built by SkyDanceCmdBuilder and turned into bytes parses back through
 * fromByteArray with the same frame number, zone, command type, length and data. It also checks
 * that fromByteArray returns null for a frame shorter than its header. The same holds for a frame
 * whose length byte claims more data than it carries.
 */
package com.soldanix.skydance.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkyDanceCmdBuilderTest {

    @Test
    public void frameBuiltForAZoneReadsBackWithItsFields() {
        SkyDanceDeviceInfo info = new SkyDanceDeviceInfo();
        SkyDanceCmdBuilder builder = new SkyDanceCmdBuilder(info);
        byte[] payload = {0x02, 0x00, (byte) 0xC8};
        // build(3) addresses zone 3, which the parse below reads back into zome.
        SkyDanceCmd sent = builder.setCmdType(SkyDanceCmdContants.CMD_BRIGNTNESS_SETTING).setCmdData(payload).build(3);
        byte[] frame = sent.toByteArray();

        // These two asserts pin the byte layout: byte 13 holds 0x04 for this frame, and byte 16
        // holds the payload length, which is 3 here.
        assertEquals(0x04, frame[13]);
        assertEquals(payload.length, frame[16]);
        SkyDanceCmd back = (SkyDanceCmd) builder.fromByteArray(frame);
        assertEquals(sent.frameNumber, back.frameNumber);
        assertEquals(3, back.zome);
        assertEquals(SkyDanceCmdContants.CMD_BRIGNTNESS_SETTING, back.cmdType);
        assertEquals(payload.length, back.cmdLength);
        assertArrayEquals(payload, back.cmdData);
    }

    @Test
    public void frameShorterThanTheHeaderOrWithALengthPastItsEndIsRefused() {
        SkyDanceCmdBuilder builder = new SkyDanceCmdBuilder(new SkyDanceDeviceInfo());
        // Eighteen bytes are too few to hold a full frame, so the parse gives null instead of
        // reading past the end.
        assertNull(builder.fromByteArray(new byte[18]));
        byte[] frame = builder.setCmdType(SkyDanceCmdContants.CMD_BRIGNTNESS_SETTING).setCmdData(new byte[]{1}).build(1).toByteArray();
        // The length byte now claims 10 data bytes where the frame carries one, so the stated data
        // would run past the frame's end.
        frame[16] = 10;
        assertNull(builder.fromByteArray(frame));
    }
}
