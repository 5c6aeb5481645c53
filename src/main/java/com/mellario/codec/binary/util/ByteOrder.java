package com.mellario.codec.binary.util;

/**
 * 在Java中,对一个字节数组按照不同的字节序,可以得到截然不同的结果.
 * 字节序分大端(BigEndian)和小端(LittleEndian)两种模式.<br />
 * <p>
 * <em>大端是大数存到小地址</em><br />
 * <br />
 * 假设一个short类型变量0x0102 sL = 0x0102;<br />
 * 大端系统，此变量在内存中实际存储为: addr_1 (0x01) ; addr_2 (0x02) <br />
 * 小端系统，此变量在内存中实际存储为: addr_1 (0x02) ; addr_2 (0x01) <br />
 * </p>
 */
public enum ByteOrder {

	/**
	 * NumberCodecs.forByteOrder accepts only BigEndian and LittleEndian; None makes it throw.
	 */
	BigEndian,
	LittleEndian,
	/**
	 * 不需要转换字节序
	 */
	None
}
