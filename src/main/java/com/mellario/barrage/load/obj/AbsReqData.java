package com.mellario.barrage.load.obj;

import com.mellario.barrage.util.AppUtils;
import com.mellario.protocol.codec.tlv.ResponseBase;
import com.mellario.protocol.codec.tlv.TlvHttpEntity;
import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

import java.io.File;
import java.io.IOException;

/**
 * module reqBase
 */
public abstract class AbsReqData extends TlvHttpEntity {
	
	/**
	 * These are the values of source. DataLoader sets it to cache when the cached answer decodes.
	 */
	public static final int DATA_FROM_NET = 0;
	public static final int DATA_FROM_CACHE = 1;
	@FieldAnnotation(tag = 100)
	private String sessionId;
	public int source = DATA_FROM_NET;// 用于标记数据来源的
	
	/**
	 * get sessionId
	 *
	 * @return  the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * set the sessionId
	 *
	 * @param   sessionId    
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	

	public abstract String getProtocolUrl();//协议的url地址

	public abstract Class<?> getResponseClazz();
	
	/**
	 * 获取可缓存的时间
	 * @return 0:never cache;>0 keep milliseconds
	 */
	public abstract long getCacheKeepTime();
	public abstract String getCacheFileName();
	
	/**
	 * 获取cache 目录
	 * @return cache 目录
	 */
	private String getCacheeDir(){
		// Returns null without external storage, which turns off both reading and writing the
		// cache.
		File dir = AppUtils.getExternalStorageDir();
		return dir!=null?(dir.getAbsolutePath()+"/mopoDanmu"
				+ "/cache" +"/byte/"):null;
	}
	
	/**
	 * 获取cache 数据
	 */

	public byte[] getDataFromCache(boolean checkFileLastModifyTime) {
		byte[] tlv = null;
		// A keep time of 0 or a null file name never reads. A negative keep time can still read
		// here, though transactionEnd never writes one.
		if (getCacheKeepTime() != 0 && getCacheFileName() != null) {
			String dir = null;
			if ((dir=getCacheeDir()) != null) {
				File file = new File(dir, getCacheFileName());
				if (file.exists()) {
					// Passing false ignores the file's age. An 8 hour keep time accepts a file
					// modified up to 28,800,000 ms ago.
					if (!checkFileLastModifyTime || System.currentTimeMillis()
							- file.lastModified() <= getCacheKeepTime()) {
						// source is left to DataLoader, which marks the cache once its bytes decode.
						try {
							tlv = AppUtils.readFileBytes(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return tlv;
	}
	/**
	 * 请求结束时写入缓存数据
	 * @param values
	 */

	public void transactionEnd(byte[] values, ResponseBase msg) {
		String dir = null;
		if (getCacheKeepTime() > 0 && getCacheFileName() != null
				&& (dir = getCacheeDir()) != null) {
			File file = new File(dir, getCacheFileName());
			// Overwrites the same file on each call, and values must be non-null.
			AppUtils.writeFile(file, values,0,values.length);
		}
	}
	
	public String getUri(String realHost, int port) {
		StringBuilder b = new StringBuilder();
		String url = getProtocolUrl();
		if (url != null && url.startsWith("http://")) {
			url = getProtocolUrl();
		} else {
			if (realHost.startsWith("http://") == false) {
				String host = new String();
				host = "http://";
				host = host + realHost;
				b.append(host);
			} else {
				b.append(realHost);
			}
			// A port of -1 leaves the port out.
			if(port!=-1){
				b.append(":").append(port);
			}
			url = b.append(getProtocolUrl()).toString();
		}

		return url;
	}
}
