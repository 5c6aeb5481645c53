/*
 * Supplies content by total size and byte ranges, replacing the HTTP size probe.
 */
package com.mellario.download;

public interface ByteSource {
	public int size();
	public byte[] readBytes(final int offset, final int length);
}
