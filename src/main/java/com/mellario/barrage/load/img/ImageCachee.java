package com.mellario.barrage.load.img;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载的图片资源缓存
 */
public class ImageCachee extends LruCache<String, Bitmap>{
	/**
	 * The one shared cache. getInstance creates it on first use, and reSetMaxSize replaces
	 * it.
	 */
	public static ImageCachee cachee;
	public static String prePath = "/mopoDanmu";
	public static final int DISK_CACHE_UPHONE = 0;// 缓存到手机内部存储
	public static final int DISK_CACHE_SDCARD = 1;// 缓存到SD卡
	/**
	 * The heap limit in KB, the same unit that sizeOf uses for entries.
	 */
	static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);//可用的内存大小
	/**
	 * The capacity is in KB because sizeOf returns KB, so 3072 means 3072 KB of bitmap data.
	 */
	private final static int DEFAULT_CachaSize = 3072;//默认Cachee为3M
	public static final long CACHE_KEEP_FOREVER = -1L;
	protected int whichDiskSave = DISK_CACHE_SDCARD;
	protected boolean isDiskCacheEnabled;
	protected String destCacheDir;
	
	/**
	 * 设置DISK缓存地址参数
	 */
	protected void setDestCacheDir(){};
	
	/**
	 * Private, so instances come only from getInstance or reSetMaxSize. The disk directory
	 * is chosen at once, with "image" as its subdirectory.
	 */
	private ImageCachee(int cachSize) {
		super(cachSize);
		isDiskCacheEnable(AppConfig.appContext,DISK_CACHE_SDCARD,"image");
	}
	
	/**
	 * Swaps the shared instance for an empty one holding maxSize KB. The old entries are evicted
	 * first, so their bitmaps are recycled. The object this is called on is not itself changed.
	 */
	public void reSetMaxSize(int maxSize){
		if(cachee!=null){
			cachee.clear();
			cachee=null;
		}
		cachee=new ImageCachee(maxSize);
	}
	
	/**
	 * 修改外置存储的地址
	 */
	public void reSetCacheDir(){
		isDiskCacheEnable(AppConfig.appContext,DISK_CACHE_SDCARD,"image");
	}
	
	public void clear() {
		// evictAll reports every entry to entryRemoved, so every cached bitmap gets recycled.
		this.evictAll();
	}

	public static ImageCachee getInstance() {
		if(cachee==null){
			cachee = new ImageCachee(DEFAULT_CachaSize);
		}
		return cachee;
	}
	
	/**
	 * 初始创建缓存目录
	 * 
	 * @param context
	 * @param whichDiskSave
	 *            参照 DISK_CACHE_UPHONE ，DISK_CACHE_SDCARD
	 * @param subDirName
	 *            子目录名称
	 * @return boolean, false if getCacheDir() returns null or the directory
	 *         cannot be created; otherwise true.
	 */
	private boolean isDiskCacheEnable(Context context, int whichDiskSave, String subDirName) {
		// The path is either <external>/mopoDanmu/cache/<sub>/ or <cacheDir>/cache/<sub>/, always
		// ending in a separator. External storage is used only when SD card is asked for and
		// AppUtils reports an external directory.
		this.whichDiskSave = whichDiskSave;
		StringBuffer buffer = null;
		if (whichDiskSave == DISK_CACHE_SDCARD
				&& AppUtils.getExternalStorageDir() != null) {
			/**
			 * 获得卡上目录
			 */
			buffer = new StringBuffer(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			buffer.append(prePath);
			buffer.append("/cache");
		} else {
			/**
			 * 获得内置存储卡的地址
			 */
			File dir = context.getCacheDir();
			// With no internal cache dir, destCacheDir keeps its earlier value, which is null on
			// the first call.
			if (dir == null) {
				return (isDiskCacheEnabled = false);
			}
			buffer = new StringBuffer(dir.getAbsolutePath());
			buffer.append("/cache");
		}
		buffer.append(File.separator);
		// A null or blank subDirName adds no subdirectory level.
		if (subDirName != null && subDirName.trim().length() > 0) {
			buffer.append(subDirName).append(File.separator);
		}
		destCacheDir = buffer.toString();
		File destDir = new File(destCacheDir);//如果没一级目录或者二级目录的文件夹不存在,则进行创建
		// mkdirs creates any missing levels. The flag is true when the directory already existed
		// or was created.
		return (isDiskCacheEnabled = destDir.exists() ? true : destDir.mkdirs());
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		// This runs on eviction, removal and replacement alike. A bitmap must not be drawn once it
		// has left the cache; one put again under its key stays in it.
		if (oldValue != newValue) {
			oldValue.recycle();
		}
	}
	@Override
	protected int sizeOf(String key, Bitmap value) {
		return eachSizeOf(key, value);
	}
	/**
	 * 计算KB,逐个图片计算
	 */
	@SuppressLint("NewApi")
	protected int eachSizeOf(String key, Bitmap value){
		// The size is in KB, rounded down, and getByteCount does not exist below API 13. For
		// example, 100x100 ARGB_8888 gives 400*100/1024 = 39 KB.
		return Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR2?value.getRowBytes()*value.getHeight()/1024:value.getByteCount()/1024;
	}
	
	/**
	 * Looks in memory first, then in the file named by key. A disk hit goes back into memory
	 * without the file being rewritten. Returns null when neither has it.
	 */
	public Bitmap getWithDisk(String key){
		Bitmap mBitmap = get(key);
		if (mBitmap == null) {
			if ((mBitmap = readValueFromDisk(new File(destCacheDir,key))) != null) {
				putNoDisk(key, mBitmap);
			}
		}		
		return mBitmap;
	}
	
	public void putNoDisk(String key,Bitmap value){
		put(key, value);
	}
	/**
	 * The old file is deleted first so the new bitmap fully replaces it on disk.
	 */
	public void putWithDisk(String key,Bitmap value){
		put(key, value);
		File file = new File(destCacheDir, key);
		if(file.isFile()){
			file.delete();
		}
		writeValue2Disk(value,file);
  } 
	
	
	/**
	 * 从磁盘读取图片
	 */
	protected Bitmap readValueFromDisk(File file) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// Any failure is printed and gives a null bitmap.
			bitmap = BitmapFactory.decodeStream(fis, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}  finally{
			AppUtils.closeQuietly(fis);
		}
		return bitmap;
	}

	protected void writeValue2Disk(Bitmap value, File file) {
		if (value == null || file == null) {
			return;
		}
		BufferedOutputStream bos = null;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			// JPEG is tried, into the same stream, only when PNG compression reports failure.
			if (!value.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
				value.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			}
			bos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			AppUtils.closeQuietly(bos);
		}
	}
}
