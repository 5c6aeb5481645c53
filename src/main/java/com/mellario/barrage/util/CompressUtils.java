/*
 * Compresses byte arrays with java.util.zip.Deflater. Each thread keeps its own cached Deflater in
 * a ThreadLocal, which is created on first use and reset after each call so the next call starts
 * fresh. Null input gives an empty array.
 */
package com.mellario.barrage.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressUtils {
	private static ThreadLocal<Deflater> deflaterLocal = new ThreadLocal<Deflater>();

	private static ThreadLocal<Inflater> inflaterLocal = new ThreadLocal<Inflater>();

	/**
	 * 给指定内容压缩
	 * @param input 需要压缩的源
	 * @return 压缩后的数据
	 */
	public static byte[] compress(byte[] input) {
		if (input != null) {
			// 线程压缩器缓存
			Deflater compressor = deflaterLocal.get();
			if (compressor == null) {
				compressor = new Deflater(Deflater.DEFAULT_COMPRESSION);
				deflaterLocal.set(compressor);
			}
			compressor.setInput(input);
			compressor.finish();
			ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
			byte[] buf = new byte[1024];
			// Drains output in 1024-byte chunks until the finished input is fully deflated.
			while (!compressor.finished()) {
				int i = compressor.deflate(buf);
				bos.write(buf, 0, i);
			}
			byte[] res = bos.toByteArray();
			try {
				bos.close();
			} catch (IOException e) {
			} finally {
				// Reset runs in finally so the cached Deflater is ready for this thread's next
				// call.
				compressor.reset();
			}
			return res;
		}
		return new byte[0];
	}
}
