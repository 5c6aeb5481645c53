/*
 * concatenate copies a list of byte arrays end to end into one new array, and totalLength adds up
 * the lengths of the arrays in a list.
 */
package com.mellario.codec.binary.util;

import java.util.List;

public class ByteArrays {
	public static byte[] data = { 0x5E, 0x2B, 0x49, 0x49, 0x5C, 0x40, 0x52,
			0x52, 0x59, 0x4C, 0x2D, 0x2F, 0x35, 0x5A, 0x62, 0x3F, 0x48, 0x73,
			(byte) 0x85, 0x77, (byte) 0x92, 0x3E, 0x37 };

	/**
	 * 给定的字节数组列表,拼成一个总的字节数组
	 *
	 * @param bytes
	 *            字节数组列表
	 * @return 一个字节数组, 把以上列表中的字节数组依次拼成一个总的字节数组.
	 */
	public static byte[] concatenate(List<byte[]> bytes) {
		if (bytes == null)
			return null;

		// Null elements are skipped in both passes, so {[1,2], null, [3]} yields [1,2,3]. A null
		// list returns null and an empty list returns an empty array.
		int resLen = 0;
		for (byte[] b : bytes) {
			if (b != null) {
				resLen += b.length;
			}
		}
		byte[] result = new byte[resLen];

		int srcPos = 0;
		for (byte[] b : bytes) {
			if (b != null) {
				System.arraycopy(b, 0, result, srcPos, b.length);
				srcPos += b.length;
			}
		}

		return result;
	}

	public static int totalLength(List<byte[]> bytes) {
		int resLen = 0;
		for (byte[] b : bytes) {
			resLen += b.length;
		}
		return resLen;
	}
}
