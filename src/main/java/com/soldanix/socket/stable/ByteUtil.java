/*
 * Writes numbers into byte arrays at a given offset and reads them back, with one method per type.
 * Byte order differs by method. putShort/getShort, putInt/getInt, putChar/getChar, putFloat,
 * putDouble and longToByteArray8 put the low byte at the lowest index. putLong/getLong,
 * intToByteArray4, getFloat and getDouble put the high byte first. getFloat and getDouble always
 * read from index 0, and no method checks bounds, so a short array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.soldanix.socket.stable;

public class ByteUtil {
	/**
	 * 放入一个short类型，占2字节
	 */
	public static void putShort(byte[] target, short num, int pos) {
		// Example: writing 0x1234 at pos gives target[pos] = 0x34 and target[pos+1] = 0x12.
		target[1 + pos] = (byte) (num >> 8);
		target[0 + pos] = (byte) (num >> 0);
	}

	/**
	 * 得到short类型
	 */
	public static short getShort(byte[] src, int pos) {
		// The high byte stays signed, but the cast to short keeps only 16 bits, so its sign bits
		// drop out. The low byte is masked so that it cannot spread sign bits. Example: {0x34,
		// 0x12} gives 0x1234.
		return (short) (((src[1 + pos]) << 8) | (src[0
				+ pos] & 0x000000FF));
	}

	/**
	 * 放入int类型，占4字节
	 */
	public static void putInt(byte[] target, int num, int pos) {
		target[3 + pos] = (byte) (num >> 24);
		target[2 + pos] = (byte) (num >> 16);
		target[1 + pos] = (byte) (num >> 8);
		target[0 + pos] = (byte) (num >> 0);
	}

	public static byte[] intToByteArray4(int num) {
		// Example: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
		byte[] by = new byte[4];
		by[3] = (byte) (num & 0xff);
		by[2] = (byte) ((num & 0xff00) >> 8);
		by[1] = (byte) ((num & 0xff0000) >> 16);
		by[0] = (byte) ((num & 0xff000000) >> 24);
		return by;
	}

	public static byte[] longToByteArray8(long num) {
		// Example: 0x0102030405060708L gives {0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01}.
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

	/**
	 * 得到int类型
	 */
	public static int getInt(byte[] src, int pos) {
		// Each byte is masked to 0..255 before shifting, so a negative byte cannot set higher
		// bits.
		return (((src[3 + pos] & 0xff) << 24)
				| ((src[2 + pos] & 0xff) << 16)
				| ((src[1 + pos] & 0xff) << 8) | ((src[0 + pos] & 0xff) << 0));
	}

	/**
	 * 放入long类型 占8字节
	 */
	public static void putLong(byte[] target, long num, int pos) {
		target[0 + pos] = (byte) (num >> 56);
		target[1 + pos] = (byte) (num >> 48);
		target[2 + pos] = (byte) (num >> 40);
		target[3 + pos] = (byte) (num >> 32);
		target[4 + pos] = (byte) (num >> 24);
		target[5 + pos] = (byte) (num >> 16);
		target[6 + pos] = (byte) (num >> 8);
		target[7 + pos] = (byte) (num >> 0);
	}

	/**
	 * 返回long类型
	 */
	public static long getLong(byte[] src, int pos) {
		// Each byte is widened to long before shifting, because an int shift distance of 32 or
		// more would wrap.
		return (((long) (src[0 + pos] & 0xff) << 56)
				| ((long) (src[1 + pos] & 0xff) << 48)
				| ((long) (src[2 + pos] & 0xff) << 40)
				| ((long) (src[3 + pos] & 0xff) << 32)
				| ((long) (src[4 + pos] & 0xff) << 24)
				| ((long) (src[5 + pos] & 0xff) << 16)
				| ((long) (src[6 + pos] & 0xff) << 8) | ((long) (src[7 + pos] & 0xff) << 0));
	}

	/**
	 * 放入char类型 因一个字节定义为8bit，所以得到这个bit的有效位数，最多一定2个大小，即0xffff,
	 * 所以是一个字符占2字节，所以就这样理解了，占几字节的问题
	 */
	public static void putChar(byte[] target, char num, int pos) {
		int temp = num;
		for (int i = 0; i < 2; i++) {
			target[i + pos] = Integer.valueOf(temp & 0xff).byteValue(); // 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
	}

	/**
	 * 因一个字符占两个字节，所以数组是以索引形式GET byte[]
	 */
	public static char getChar(byte[] src, int pos) {
		// Adding 256 to a negative byte gives its unsigned value, the same as & 0xFF. Example:
		// src[pos] = -1 and src[pos+1] = 1 give 1 * 256 + 255 = 511.
		int value = 0;

		// 如果为负数，位运算取其补码
		if (src[1 + pos] >= 0) {
			value = value + src[1 + pos];
		} else {
			value = value + src[1 + pos] + 256; // 负值取其补码
		}

		value = value * 256;

		// 如果为负数，位运算取其补码
		if (src[0 + pos] >= 0) {
			value = value + src[0 + pos];
		} else {
			value = value + (src[0 + pos] + 256); // 负值取其补码
		}
		return (char) value;
	}

	/**
	 * 放入一个float 占4字节，将float转为整型，在安照放入int类型那样
	 */
	public static void putFloat(byte[] target, float num, int pos) {
		// Example: 1.0f has the bits 0x3F800000 and is stored as {0x00, 0x00, 0x80, 0x3F};
		// byteValue keeps the low 8 bits on each pass.
		int fbit = Float.floatToIntBits(num);

		for (int i = 0; i < 4; i++) {
			target[i + pos] = Integer.valueOf(fbit).byteValue(); // 将最低位保存在最低位
			fbit >>= 8; // 向右移8位
		}
	}

	/**
	 * 取float 因为整形放入四个字节，所以可以直接转换就得到float
	 */
	public static float getFloat(byte[] buf) {
		// Example: {0x3F, 0x80, 0x00, 0x00} reads back as 1.0f.
		int fbit = (buf[3] & 0xFF) | (buf[2] & 0xFF) << 8
				| (buf[1] & 0xFF) << 16 | (buf[0] & 0xFF) << 24;
		return Float.intBitsToFloat(fbit);
	}

	/**
	 * 将一个double值放入buf中，至少需要8字节空间。地位在低索引位。
	 * 
	 * @param target
	 *            用于存储的buf。
	 * @param num
	 *            存储的double值。
	 * @param pos
	 *            开始存储的buf索引。
	 */
	public static void putDouble(byte[] target, double num, int pos) {
		// doubleToRawLongBits keeps NaN bit patterns as they are, unlike doubleToLongBits.
		long lbit = Double.doubleToRawLongBits(num);

		for (int i = 0; i < 8; i++) {
			target[i + pos] = Long.valueOf(lbit).byteValue();
			lbit >>= 8;
		}

	}

	/**
	 * 取double值，至少需要buf8字节空间
	 * 
	 * @param buf
	 *            存储double的buf
	 * @return double值
	 */
	public static double getDouble(byte[] buf) {
		// buf[0] is the most significant byte.
		long lbit = buf[7] & 0xFFL | (buf[6] & 0xFFL) << 8 | (buf[5] & 0xFFL)
				<< 16 | (buf[4] & 0xFFL) << 24 | (buf[3] & 0xFFL) << 32
				| (buf[2] & 0xFFL) << 40 | (buf[1] & 0xFFL) << 48
				| (buf[0] & 0xFFL) << 56;

		return Double.longBitsToDouble(lbit);
	}

}
