package com.mellario.codec.binary.util;

/**
 * 数字编解码器接口, 用来解析数字
 */
public interface NumberCodec {

	/**
	 * The size is a byte count read from index 0.
	 */
	public abstract int readInt(byte[] bytes, int size);

	public abstract String mapCharset(String charset);

	public abstract byte[] writeInt(int i, int size);

	public abstract byte[] writeLong(long l, int size);

	public abstract byte[] writeShort(short s, int size);

	public abstract long readLong(byte[] bytes, int size);

	public abstract short readShort(byte[] bytes, int size);
}
