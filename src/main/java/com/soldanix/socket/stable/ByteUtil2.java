/*
 * Converts between integers and little-endian byte arrays, formats bytes as hex, computes a
 * CRC-16, splits bytes into bit arrays and back, and handles UTF-8 strings for fixed-size fields.
 * Each method is static and stands alone. The string helpers cut text to fit a 14-byte field on
 * the way out and drop a NUL-padded tail on the way in.
 */
package com.soldanix.socket.stable;

import java.io.UnsupportedEncodingException;

public class ByteUtil2 {

	private static final String CODE_KEY = "utf-8";

	public static byte[] intToByteArray4(int num) {
		byte[] by = new byte[4];
		by[0] = (byte) (num & 0xff);
		by[1] = (byte) ((num & 0xff00) >> 8);
		by[2] = (byte) ((num & 0xff0000) >> 16);
		by[3] = (byte) ((num & 0xff000000) >> 24);
		return by;
	}

	public static byte[] longToByteArray8(long num) {
		byte[] by = new byte[8];
		by[0] = (byte) (num & 0xff);
		by[1] = (byte) ((num & 0xff00) >> 8);
		by[2] = (byte) ((num & 0xff0000) >> 16);
		by[3] = (byte) ((num & 0xff000000) >> 24);

		by[4] = (byte) ((num & 0xff00000000L) >> 32);
		by[5] = (byte) ((num & 0xff0000000000L) >> 40);
		by[6] = (byte) ((num & 0xff000000000000L) >> 48);
		by[7] = (byte) ((num & 0xff00000000000000L) >> 56);
		return by;
	}

	public static int byte4Toint(byte[] by) {
		// (by[2] & 0xFF) << 24 >>> 8 puts that byte at bits 16..23. Example: {0x04, 0x03, 0x02,
		// 0x01} gives 0x01020304.
		return by[0] & 0xFF | (by[1] & 0xFF) << 8 | (by[2] & 0xFF) << 24 >>> 8 | (by[3] & 0xFF) << 24;
	}

	public static int byte2Toint(byte[] by) {
		// by[1] is not masked, so a high bit in it makes the result negative. {0x00, 0x80} gives
		// -32768, while {0x34, 0x12} gives 0x1234.
		return by[0] & 0xFF | by[1] << 8;
	}

	public static byte[] intToByteArray2(int num) {
		byte[] by = new byte[2];
		by[0] = (byte) (num & 0xff);
		by[1] = (byte) ((num & 0xff00) >> 8);
		return by;
	}

	public static byte[] intToByteArray1(int num) {
		byte[] by = new byte[1];
		by[0] = (byte) (num & 0xff);
		return by;
	}

	private static final char[] hexArray = "0123456789ABCDEF"
			.toCharArray();

	public static String bytesToHex(byte[] bytes) {
		// Writes two uppercase digits per byte, high nibble first: {0x0A, 0xFF} gives "0AFF", and
		// an empty array gives an empty string.
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public static String byteToHex(byte b) {
		String symbols = "0123456789ABCDEF";
		char[] hexChars = new char[2];
		int v = b & 0xFF;
		hexChars[0] = symbols.toCharArray()[v >>> 4];
		hexChars[1] = symbols.toCharArray()[v & 0x0F];
		return new String(hexChars);
	}

	public static int generateChecksumCRC16(int[] buffer) {
		return generateChecksumCRC16(buffer, 0, buffer.length);
	}

	public static int generateChecksumCRC16(int[] buffer, int offset,
			int length) {
		// An MSB-first CRC-16 with polynomial 0x1021, start value 0xFFFF and no final XOR. Each
		// element is taken as one byte and is expected in 0..255, because data is masked to 8 bits
		// only after the first bit step.
		int crc = 0xFFFF;
		for (int pos = offset; pos < offset + length; pos++) {
			int data = buffer[pos];

			for (int i = 8; i != 0; i--) { // Loop over each bit
				// crc is kept to 16 bits and data to 8 bits, so each shifted term is 0 or 1, and
				// the XOR is positive exactly when the top bits differ.
				if ((crc >> 15 ^ data >> 7) > 0) { // If high bit of crc differs from high bit of data
					crc = crc << 1; // shift left and XOR 0x1021
					crc = (crc & 0xFFFF) ^ 0x1021;
				} else
					crc = crc << 1; // just shift left
				crc = crc & 0xFFFF;
				data = data << 1;
				data = data & 0xFF;
			}
		}
		return crc;
	}

	// 转换X 10的 二制
	public static boolean[] getBooleanArrayFromByte(byte b) {
		boolean[] array = new boolean[8];
		// Fills from the end, so array[0] is the most significant bit: 0x81 gives true, six false,
		// then true.
		for (int i = 7; i >= 0; i--) {
			array[i] = (b & 1) == 1;
			b = (byte) (b >> 1);
		}
		return array;
	}

	// 转换X 2 的 Byte
	public static byte getByteFromBooleanArray(boolean[] array) {
		byte b = 0;
		// Null or empty input gives 0. Otherwise at least 8 entries are read, and array[0] becomes
		// bit 7.
		if (array != null && array.length > 0) {
			for (int i = 0; i <= 7; i++) {
				b = (byte) (array[i] ? b + (1 << (7 - i)) : b);
			}
		}
		return b;
	}

	public static byte intToByte(int b) {
		return (byte) (b & 0xFF);
	}

	public static int byteToInt(byte b) {
		return (int) b & 0xFF;
	}

	/**
	 * 一个byte个bit
	 */
	public static byte[] getBooleanArray(byte b) {
		// Uses the same layout as getBooleanArrayFromByte, with 0 or 1 in place of false or true.
		byte[] array = new byte[8];
		for (int i = 7; i >= 0; i--) {
			array[i] = (byte) (b & 1);
			b = (byte) (b >> 1);
		}
		return array;
	}

	/**
	 * 名字太长，限制14个字节
	 */
	public static byte[] getStringBytes14(String str) {
		if (str != null) {
			int maxIndex = 0;
			try {
				// Grows the prefix one char at a time until its UTF-8 form exceeds 14 bytes, then
				// steps back one char. Example: five 3-byte characters reach 15 bytes, so four
				// characters (12 bytes) are returned. A string that never exceeds 14 bytes is
				// returned whole once maxIndex reaches its length.
				while (true) {
					if (str.substring(0, maxIndex).getBytes(CODE_KEY).length > 14) { // 长了
						maxIndex--;
					} else if (maxIndex < str.length()) {
						maxIndex++;
						continue;
					}
					return str.substring(0, maxIndex).getBytes(CODE_KEY);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return new byte[0];
	}

	/**
	 * byte数组转换成String
	 */
	public static String getBytesString(byte[] para) {
		String result = "";
		try {
			// Keeps text up to the first NUL, so zero-padded buffers decode cleanly; a leading NUL
			// gives "" (the -1 limit keeps the empty pieces, so an all-zero buffer too).
			result = new String(para, CODE_KEY).split("\0", -1)[0];
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 字节数组转换成String
	 */
	public static String byteArrayToStr(byte[] para) {
		if (para == null) {
			return null;
		}
		// Uses the platform default charset rather than UTF-8, and keeps the text only up to the
		// first NUL.
		return new String(para).split("\0", -1)[0];
	}
}
