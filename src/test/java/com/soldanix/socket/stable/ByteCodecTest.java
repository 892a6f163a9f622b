/*
 * Checks three byte helpers. CrcUtil.CRC16 is compared against the XMODEM check value. ByteUtil
 * putChar and getChar are run as a round trip at two offsets, and ByteUtil2.byteArrayToStr is
 * called on a zero-filled buffer.
 */
package com.soldanix.socket.stable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class ByteCodecTest {

    @Test
    public void crc16IsTheXmodemCrc() {
        // CRC-16/XMODEM (polynomial 0x1021, start 0) of "123456789" is 0x31C3.
        assertEquals(0x31C3, CrcUtil.CRC16("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void charReadsBackAsWritten() {
        byte[] buf = new byte[4];
        // Offsets 0 and 2 in a 4-byte buffer give each char two bytes with no overlap. The second
        // char lies outside ASCII, so both bytes matter.
        ByteUtil.putChar(buf, 'A', 0);
        ByteUtil.putChar(buf, '\u00E9', 2);
        assertEquals('A', ByteUtil.getChar(buf, 0));
        assertEquals('\u00E9', ByteUtil.getChar(buf, 2));
    }

    @Test
    public void zeroFilledBytesReadAsAnEmptyString() {
        assertEquals("", ByteUtil2.byteArrayToStr(new byte[14]));
    }
}
