/*
 * Mirrors the big-endian codec with the least significant byte first: array byte n holds bits 8n
 * to 8n+7, and "UTF-16" maps to UTF-16LE.
 */
package com.mellario.codec.binary.util;

final class LittleEndianCodec implements NumberCodec {

	@Override
	public int readInt(byte[] bytes, int size) {
		int ret = 0;
		for (int i = 0; i < size; i++) {
			// Byte i is shifted up by i bytes, so {0x02, 0x01} with size 2 gives 0x02 | 0x0100 =
			// 258. The array needs at least size bytes.
			ret = ret | (NumberCodecs.toUnsignedInt(bytes[i]) << i * 8);
		}
		return ret;
	}

	@Override
	public String mapCharset(String charset) {
		if (charset.equals("UTF-16"))
			return "UTF-16LE";
		else
			return charset;
	}

	@Override
	public byte[] writeInt(int i, int size) {
		byte[] bytes = new byte[size];
		for (int n = 0; n < bytes.length; n++) {
			// The mask stays all ones after the arithmetic shift and is then moved up n bytes. The
			// byte cast keeps bits 8n to 8n+7, so 258 with size 2 gives {0x02, 0x01}.
			int mask = 0xffffffff >> (24 - n * 8);
			mask = mask << n * 8;
			bytes[n] = (byte) ((mask & i) >> (n * 8));
		}
		return bytes;
	}

	@Override
	public byte[] writeLong(long l, int size) {
		byte[] bytes = new byte[size];
		for (int n = 0; n < bytes.length; n++) {
			long mask = 0xffffffff >> (24 - n * 8);
			mask = (mask << n * 8);
			bytes[n] = (byte) ((mask & l) >> (n * 8));
		}
		return bytes;
	}

	@Override
	public byte[] writeShort(short s, int size) {
		byte[] bytes = new byte[size];
		for (int n = 0; n < bytes.length; n++) {
			int mask = 0xffffffff >> (24 - n * 8);
			mask = mask << n * 8;
			bytes[n] = (byte) ((mask & s) >> (n * 8));
		}
		return bytes;
	}

	@Override
	public long readLong(byte[] bytes, int size) {
		long ret = 0;
		for (int i = 0; i < size; i++) {
			long b = NumberCodecs.toUnsignedLong(bytes[i]) << i * 8;
			ret = ret | b;
		}
		return ret;
	}

	@Override
	public short readShort(byte[] bytes, int size) {
		short ret = 0;
		for (int i = 0; i < size; i++) {
			ret = (short) (ret | (NumberCodecs.toUnsignedInt(bytes[i]) << i * 8));
		}
		return ret;
	}
}
