package com.mellario.download;

import java.io.IOException;

/**
 * Records are keyed by URL. FileDownloadStore derives file names from the key, so URLs that map to
 * the same key share one record.
 */
interface DownloadStore {
	/**
	 * 通过URL读取下载日志
	 * 
	 * @param key
	 *            URL
	 * @return 下载日志实例
	 */
	DownloadInfo load(String key);

	/**
	 * 保存下载日志
	 * 
	 * @param info
	 *            下载日志实例
	 * @throws IOException
	 */
	void save(DownloadInfo info) throws IOException;  
	
	/**
	 * 删除下载日志
	 * @param key 下载URL地址
	 */
	void delete(String key);
}
