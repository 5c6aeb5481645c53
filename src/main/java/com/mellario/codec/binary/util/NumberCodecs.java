/*
 * Hands out two shared codec objects, one per byte order, plus the byte-to-unsigned helpers the
 * codecs use.
 */
package com.mellario.codec.binary.util;

/**
 * 数字编解码器.
 */
public class NumberCodecs {
	private static NumberCodec littleEndianCodec = new LittleEndianCodec();
	private static NumberCodec bigEndianCodec = new BigEndianCodec();

	public static NumberCodec getBigEndianCodec() {
		return bigEndianCodec;
	}

	public static NumberCodec forByteOrder(ByteOrder byteOrder) {
		if (ByteOrder.BigEndian == byteOrder) {
			return getBigEndianCodec();
		} else if (ByteOrder.LittleEndian == byteOrder) {
			return getLittleEndianCodec();
		} else {
			// Both ByteOrder.None and null end up here, because neither matches a case above.
			throw new RuntimeException("byteOrder2NumberCodec: invalid byteOrder.");
		}
	}

	public static NumberCodec getLittleEndianCodec() {
		return littleEndianCodec;
	}

	static int toUnsignedInt(byte b) {
		// Adding 256 before taking the modulo maps -1 to 255 and keeps 5 as 5.
		return (b + 256) % 256;
	}

	static long toUnsignedLong(byte b) {
		return (b + 256) % 256L;
	}
}
