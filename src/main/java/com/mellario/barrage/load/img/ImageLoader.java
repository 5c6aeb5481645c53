/*
 * Fetches a bitmap for a URL, first from the shared ImageCachee (memory, then its disk directory),
 * and otherwise over HTTP on a TaskExecutor thread. A downloaded bitmap is decoded, then stored in
 * memory and on disk under the sanitized URL. It is then passed to the main-thread handler, which
 * hands the result to the listener given to the constructor. A cache hit calls the listener at
 * once on the caller's thread, while a download reports later on the main thread.
 */
package com.mellario.barrage.load.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.util.AppUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.InputStream;

/**
 * 网络图片下载
 */
public class ImageLoader {
    
    // 图片回调监听器
    public static interface ImageLoadListener {
        void load(String imgUrl, Bitmap bitmap);
    }
    
    /**
     * These are the message codes the worker sends to handler, and any code other than success is
     * treated as a failure.
     */
    public static final int IMAGE_LOAD_SUCCESS = 1;  //下载成功
    public static final int IMAGE_LOAD_FAILED = 0;   //下载失败
    ImageLoadListener imageLoadListener = null;
    public ImageLoader(ImageLoadListener listener) {
        imageLoadListener = listener;
    }
    
    /**
     * 下载完成后，添加到缓存
     */
    final synchronized void putBitmapToCache(String key, Bitmap bitmap) {
        ImageCachee.getInstance().putWithDisk(key, bitmap);
    }
    
    /**
     * 加载网络图片
     */
    public void load(final String imgURL) {    	
    	Log.i("hdt","imgURL:"+imgURL);
    	// The sanitized URL is both the memory key and the file name in the cache directory, so
    	// the lookup here and the store after download must use the same value.
    	final String key = AppUtils.sanitizeFileName(imgURL);
        Bitmap bitmap = getBitmapFromCache(key);
        
        if (bitmap != null) { // 缓存中拿图
        	
            if (imageLoadListener != null) {
                imageLoadListener.load(imgURL, bitmap);
            }
            
        } else {
        	
        	// Each path of the task sends exactly one message: success with an ImgNode, or failure
        	// with the URL.
        	TaskExecutor.execute(
        			new Runnable() {				
						@Override
						public void run() {
							
							HttpClient httpClient = new DefaultHttpClient();
							HttpGet httpGet = new HttpGet(imgURL);

							try {
								// 获得请求的响应
								HttpResponse httpResponse = httpClient.execute(httpGet);
								if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

									InputStream is = httpResponse.getEntity().getContent();
									Bitmap b = BitmapFactory.decodeStream(is);
									ImgNode node = null;
									
									// If decoding fails, the listener gets the failure with a
									// null bitmap.
									if (b != null) {
										// 设置到缓存中
										putBitmapToCache(key, b);
										// The node carries the URL along with the bitmap, so the
										// listener learns which request finished.
										node = new ImgNode(b, key, imgURL);
									}
									
									// 通过handler回调给外层
									if (node != null) {
										handler.obtainMessage(IMAGE_LOAD_SUCCESS, node).sendToTarget();
									} else {
										handler.obtainMessage(IMAGE_LOAD_FAILED, imgURL).sendToTarget();
									}

								} else {	
									Log.i("hdt", "图片下载响应失败");
									// Failure messages carry the requested URL, as success does.
									handler.obtainMessage(IMAGE_LOAD_FAILED, imgURL).sendToTarget();
								}
							} catch (Exception e) { 
								Log.i("hdt", "图片下载异常"+e.getMessage());
								e.printStackTrace();
								handler.obtainMessage(IMAGE_LOAD_FAILED, imgURL).sendToTarget();
							} finally {
								// Closes the response and its connection.
								httpClient.getConnectionManager().shutdown();
							}
							
						}
					}
        		);
        }
    }
    
    // 从缓存中取图片
    private synchronized Bitmap getBitmapFromCache(String key) {
    	// The lock is this loader's monitor, and getWithDisk may read the disk file and put the
    	// bitmap back into memory.
    	return ImageCachee.getInstance().getWithDisk(key);
    }
    
    
    
    class ImgNode {
        Bitmap bitmap;
        String key;
        String url;
        ImgNode(Bitmap b, String key, String url) {
            bitmap = b;
            this.key = key;
            this.url = url;
        }
    }
    
    
    // 更新ui
    Handler handler = new Handler(Looper.getMainLooper()) {
        // The handler is built on the main looper, so this runs on the UI thread whichever thread
        // created the loader.
        @Override
        public void handleMessage(android.os.Message msg) {
            // With no listener, results are dropped.
            if (imageLoadListener != null) {
            	
            	Log.i("hdt","图片下载结果:"+msg.what);
            	
            	if(msg.what == IMAGE_LOAD_SUCCESS){	
            		if (msg.obj != null && msg.obj instanceof ImgNode) {
            			ImgNode n = (ImgNode)msg.obj;
            			imageLoadListener.load(n.url, n.bitmap);
            		}
            		
            	}else{
            		if (msg.obj != null && msg.obj instanceof String) {
            			imageLoadListener.load((String) msg.obj, null); // 加载失败
            		}else{
            			// This is reached when the failure object is null or not a String, for
            			// example when imgURL was null, and the listener then gets an empty URL.
            			imageLoadListener.load("", null); // 加载失败
            		}
            	}
            	
                super.handleMessage(msg);
            }
        }
    };
    
}
