/*
 * Reads and writes ints, longs and shorts as the first size bytes of an array, most significant
 * byte first, and names the big-endian UTF-16 charset.
 */
package com.mellario.codec.binary.util;

/**
 * Big endian (网络字节序)编解码器.
 */
final class BigEndianCodec implements NumberCodec {

	@Override
	public int readInt(byte[] bytes, int size) {
		int ret = 0;
		for (int i = 0; i < size; i++) {
			// Byte i is shifted up by size-1-i bytes, so {0x01, 0x02} with size 2 gives 0x0100 |
			// 0x02 = 258. The array must hold at least size bytes.
			ret = ret | (NumberCodecs.toUnsignedInt(bytes[i]) << (size - 1 - i) * 8);
		}
		return ret;
	}

	@Override
	public String mapCharset(String charset) {
		// Only the exact, case-sensitive string "UTF-16" is rewritten, and charset must be
		// non-null. Java's plain UTF-16 encoder writes a byte-order mark, while UTF-16BE writes
		// none.
		if (charset.equals("UTF-16"))
			return "UTF-16BE";
		else
			return charset;
	}

	@Override
	public byte[] writeInt(int i, int size) {
		byte[] bytes = new byte[size];
		for (int n = 0; n < bytes.length; n++) {
			// 0xffffffff is int -1, and an arithmetic right shift keeps it -1, so the mask is all
			// ones shifted left. For 0x0102 with size 2 this yields {0x01, 0x02}.
			int mask = 0xffffffff >> (24 - n * 8);
			mask = mask << ((bytes.length - 1 - n) * 8);
			bytes[n] = (byte) ((mask & i) >> ((bytes.length - 1 - n) * 8));
		}
		return bytes;
	}

	@Override
	public byte[] writeLong(long l, int size) {
		byte[] bytes = new byte[size];
		for (int n = 0; n < bytes.length; n++) {
			long mask = 0xffffffff >> (24 - n * 8);
			mask = (mask << ((bytes.length - 1 - n) * 8));
			bytes[n] = (byte) ((mask & l) >> ((bytes.length - 1 - n) * 8));
		}
		return bytes;
	}

	@Override
	public byte[] writeShort(short s, int size) {
		byte[] bytes = new byte[size];
		for (int n = 0; n < bytes.length; n++) {
			int mask = 0xffffffff >> (24 - n * 8);
			mask = mask << ((bytes.length - 1 - n) * 8);
			bytes[n] = (byte) ((mask & s) >> ((bytes.length - 1 - n) * 8));
		}
		return bytes;
	}

	@Override
	public long readLong(byte[] bytes, int size) {
		long ret = 0;
		for (int i = 0; i < size; i++) {
			long b = NumberCodecs.toUnsignedLong(bytes[i]) << (size - 1 - i) * 8;
			ret = ret | b;
		}
		return ret;
	}

	@Override
	public short readShort(byte[] bytes, int size) {
		short ret = 0;
		for (int i = 0; i < size; i++) {
			ret = (short) (ret | (NumberCodecs.toUnsignedInt(bytes[i]) << (size - 1 - i) * 8));
		}
		return ret;
	}
}
