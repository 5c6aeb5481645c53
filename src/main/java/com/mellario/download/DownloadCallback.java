package com.mellario.download;

/**
 * In the multi-part downloader, onProgress arrives from several part threads concurrently.
 * Implementations must tolerate concurrent calls.
 */
public interface DownloadCallback {
	/**
	 * 下载进度回调
	 * 
	 * @param fileTotalSize
	 *            文件总长度
	 * @param downloaded
	 *            已下载长度
	 * @param sessionBytes
	 *            本次已传输的字节数
	 * @param usetime
	 *            已用时间
	 * @param filePath
	 *            文件存储路径
	 */
	public void onProgress(int fileTotalSize, int downloaded, int sessionBytes,
			long usetime, String filePath);

	/**
	 * 下载完成回调
	 * 
	 * @param downloadBytes
	 *            已下载字节数（文件总大小）
	 * @param filePath
	 *            文件存储路径
	 */
	public void onSuccess(int downloadBytes, String filePath);

	/**
	 * 下载失败回调
	 * 
	 * @param code
	 *            错误码
	 * @param cause
	 *            导致错误的异常实例
	 */
	public void onFailure(int code, Throwable cause);

	/**
	 * 文件命名完毕回调
	 * 
	 * @param fileName
	 *            下载文件名
	 */
	public void onFileName(String fileName);

}
