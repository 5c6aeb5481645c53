/*
 * Static helpers shared across the app. They cover package queries (icons, launch and install
 * intents, install checks, version code), file reading and writing with quiet stream closing, and
 * danmaku display settings that map a progress value onto DanmakuGlobalConfig.DEFAULT. They also
 * cover soft keyboard control, device RAM and storage sizes written into AppConfig, and no-network
 * prompts shown through DialogUtils. Several helpers read static state that must already be set,
 * such as AppConfig.appContext for preferences, dialogs and the dev config, and
 * BarrageApplication.wm for display metrics. Many failures are caught and printed, so callers get
 * null, 0 or false instead of an exception.
 */
package com.mellario.barrage.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.entity.DownloadTask;
import com.mellario.barrage.service.MopoService;
import com.mellario.opensky.barrage.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

public class AppUtils {

	/**
	 * Filled on the first getTopPackageName call and reused by every later call.
	 */
	private static ActivityManager am;

	/**
	 * 得到应用程序图标
	 */
	public static Drawable getAppIcon(Context context, String packageName) {
		// Any exception, such as an unknown package, is printed and the method returns null.
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		Drawable appIcon = null;
		try {
			pi = pm.getPackageInfo(packageName,
					PackageManager.GET_RECEIVERS);

			appIcon = pi.applicationInfo.loadIcon(pm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appIcon;
	}

	/**
	 * 获得SDHC卡文件路径
	 * 
	 * @return 如果没有SDCA卡，则返回null;
	 */
	public static File getExternalStorageDir() {
		String sdStatus = Environment.getExternalStorageState();
		File sdDir = null;
		if (sdStatus != null && sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			sdDir = Environment.getExternalStorageDirectory();// 获取sd卡根目录
		}

		return sdDir;
	}

	/**
	 * 获取最前的包名
	 */
	public static String getTopPackageName(Context context) {
		// Lazily caches the ActivityManager from whichever context arrives first.
		if (am == null) {
			am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		// From Lollipop on, the first entry of the running process list is used, and its first
		// package is returned. Older versions ask for one running task and return the package of
		// its top activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<ActivityManager.RunningAppProcessInfo> pis = am
					.getRunningAppProcesses();
			if (pis != null && pis.size() > 0) {
				String[] pkgList = pis.get(0).pkgList;
				if (pkgList != null && pkgList.length > 0) {
					return pkgList[0];
				}
			}

		} else {

			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
			if (list != null && list.size() > 0) {
				return list.get(0).topActivity.getPackageName();
			}
		}
		// Reached when the list is null or empty, or when the process has no packages.
		return null;
	}
	
	/**
	 * 根据参数拼一个文件名
	 */
	public static String getApkFileName(DownloadTask t) {
		
		// The version name loses its dots and is joined to the version code, e.g. name "1.2.3"
		// with code 45 gives "123_45.apk". A null task gives null.
		if (t != null) {
			StringBuilder sb=new StringBuilder(t.getVersionName().replace(".", "")).append("_");
			sb.append(t.getVersionCode()).append(".apk");
			return sb.toString();
		}
		
		return null;
	}

	/**
	 * 去除特殊字符及中文句号、逗号
	 */
	public static String removeSpecialChars(String str) {
		// Null or empty input is returned unchanged. Otherwise every char in the class is deleted,
		// e.g. "a.b/c,d?" becomes "abcd".
		if (!TextUtils.isEmpty(str)) {
			String regEx = "[\\.:/,%?&=<>|\"。，]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			str = m.replaceAll("");
			return str;
		}
		return str;
	}

	public static void setDanmakuSpeed(int progress) {
		// The factor falls as progress rises. Progress 0 gives 0.7 + 1.0 = 1.7, progress 50 gives
		// 1.2, and progress 100 gives 0.7.
		float speedFactor = 0.7f + (0.01f * (100 - progress));
		DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(speedFactor);
	}

	public static void showSoftInputDelayed(EditText editText) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a looper
		// thread such as the UI thread. The keyboard request runs 100 ms later.
		new Handler().postDelayed(new ShowKeyboardTask(editText), 100L);
	}

	public static void writeFile(File file, byte[] data, int offset,
			int byteCount) {
		if (file != null) {
			// Parent directories are created first so that createNewFile can succeed for a new
			// nested path.
			File parentFile = file.getParentFile();
			try {
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				if (file.createNewFile()) {
					writeBytes(file, data, offset, byteCount);
				} else {
					// createNewFile returns false when the file is already there, so an existing
					// file is also written. writeBytes opens it without append, so its old content
					// is replaced.
					if (file.exists()) {
						writeBytes(file, data, offset, byteCount);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	public static void closeQuietly(InputStream is) {
		// A null stream is ignored, and a failing close is only printed. This lets finally blocks
		// call it without null checks.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isFileSizeEqual(String filePath, long fileSize) {
		if (filePath != null) {
			File file = new File(filePath);
			// Returns false for a null path or a missing file, not only when the sizes differ.
			if (file.exists() && file.length() == fileSize) {
				return true;
			}
		}
		return false;
	}

	public static byte[] readFileBytes(File file) throws IOException {
		byte[] b = null;
		// A null or empty file returns null rather than an empty array.
		if (file != null && file.length() != 0) {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
					file));
			long fileLength = file.length();
			// Arrays are indexed by int, so a length above Integer.MAX_VALUE cannot fit. The
			// stream is closed before throwing.
			if (fileLength > Integer.MAX_VALUE) {
				bis.close();
				throw new IOException(
						"Cannot read files larger than 2147483647 bytes");
			}
			int fileIntLength = (int) fileLength;
			b = new byte[fileIntLength];
			try {
				bis.read(b, 0, fileIntLength);
			} finally {
				bis.close();
			}

		}
		return b;
	}

	public static int getVersionCode(Context context) {
		// Stays 0 if this app's own package cannot be found.
		int versionCode = 0;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static Intent getLaunchIntent(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent launchIntent = null;
		try {
			launchIntent = pm.getLaunchIntentForPackage(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return launchIntent;
	}

	public static Intent getInstallApkIntent(String filePath) {
		Intent intent = null;
		// An intent is built only for an existing path ending in ".apk"; otherwise null is
		// returned.
		if (filePath != null && filePath.endsWith(".apk")
				&& new File(filePath).exists()) {
			intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the intent be started from a non-activity context such as the
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
		}
		return intent;
	}

	public static SharedPreferences getDanmuSettings() {
		// AppConfig.appContext must be set before this is called.
		return AppConfig.appContext.getSharedPreferences(
				"danmuset", Context.MODE_PRIVATE);
	}

	public static void setDanmakuScale(int progress) {
		// Text scale grows linearly from 1.0 at progress 0, e.g. progress 50 gives 1.8 and
		// progress 100 gives 2.6.
		float dimension = 1.0f + 0.016f * progress;
		DanmakuGlobalConfig.DEFAULT.setScaleTextSize(dimension);
	}

	public static void hideSoftInput(EditText editText) {
		Log.e("hdt", "隐藏软键盘");
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private static void writeBytes(File file, byte[] data, int offset,
			int byteCount) {

		// Null or empty data writes nothing and leaves the file untouched.
		if (data != null && data.length != 0) {
			BufferedOutputStream os = null;
			try {
				// FileOutputStream without append truncates the file before writing byteCount
				// bytes from offset.
				os = new BufferedOutputStream(new FileOutputStream(file));
				os.write(data, offset, byteCount);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(os);
			}
		}
	}

	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		// Needs BarrageApplication.wm to be set before this is called.
		BarrageApplication.wm.getDefaultDisplay().getMetrics(metric);
		return metric;
	}

	public static void setDanmakuTransparency(int progress) {

		// Rises linearly from 0.4 at progress 0 to 1.0 at progress 100, e.g. progress 50 gives
		// 0.7.
		float transparency = 0.4f + 0.006f * progress;
		DanmakuGlobalConfig.DEFAULT.setDanmakuTransparency(transparency);
	}

	public static void readMemoryInfo(Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(
					"/proc/meminfo"));
			// The first line of /proc/meminfo has the form "MemTotal: <n> kB". Splitting it on
			// whitespace puts the number at index 1, and dividing by 1024 gives MB, e.g. 2048000
			// kB gives 2000.
			String firstLine = bufferedReader.readLine();
			String[] parts = firstLine.split("\\s+");
			AppConfig.ramSize = Integer.valueOf(parts[1]) / 1024;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		}

		// 获取MOBILE内部内存
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Block values are held as doubles so that blockSize times blockCount cannot overflow int.
		// For example, 4096-byte blocks times 262144 blocks is 1 GiB, which divides down to 1024
		// MB.
		double blockSize = stat.getBlockSize();
		double totalBlocks = stat.getBlockCount();
		AppConfig.romSize = (int) (blockSize * totalBlocks / 1024 / 1024);
		AppConfig.remainRom = (int) (stat.getAvailableBlocks() * blockSize / 1024 / 1024);

		// 获取MOBILE外部内存

		File external = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(external.getPath());
		double sdBlockSize = statfs.getBlockSize();
		// Only the free space of external storage is recorded, in MB, using the same block
		// arithmetic.
		AppConfig.remainSD = (int) (statfs.getAvailableBlocks() * sdBlockSize / 1024 / 1024);
	}

	public static void startAppService(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			// MopoService receives the target package under "service_info" together with two fixed
			// numeric extras.
			Intent intent = new Intent(context, MopoService.class);
			intent.putExtra("service_id", 4005);
			intent.putExtra("service_path", 1);
			intent.putExtra("service_info", packageName);
            // The package is recorded in AppConfig before the service starts, so the service can
            // read it when it runs.
            AppConfig.selfPackage = packageName;
			context.startService(intent);
            // The app is launched after the service is started. Any failure here is printed, and
            // the service request stays sent.
            Intent in = packageManager.getLaunchIntentForPackage(packageName);
			context.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] toUtf8Bytes(String content) {
		byte[] data = null;
		try {
			// Null input gives null. UTF-8 is tried first.
			data = (content == null) ? null : content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			data = content.getBytes();
		}
		return data;
	}

	public static String sanitizeFileName(String path) {
		String fileName = path.replace("/", "_");
		fileName = fileName.replace(":", "");
		fileName = fileName.replace(".", "");
		return fileName;
	}

	/**
	 * Reads "_.ini" from the app's own files directory, which other apps cannot write, if it is
	 * present. Each recognised line prefix sets a server address in AppConfig.
	 */
	public static final void loadDevConfig(){
		Log.v("Market Environment:getConfigfile","foundDevConfig");

		BufferedReader bufferedReader = null;
		File fileDir= AppConfig.appContext.getFilesDir();
		// Returns quietly when there is no files directory or no "_.ini" file, and the current
		// AppConfig addresses are then kept.
		if (fileDir == null) return ;
		File file=new File(fileDir,"_.ini");
		if(file == null ||!file.exists()){
			return;
		}
		try{
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = null;
			while((line = bufferedReader.readLine()) != null){
				if(line.startsWith("ip_domain:")){
					// A line must be longer than 18 chars, so with the 10-char prefix the value
					// needs at least 9 chars.
					if (line.length() > 18) {
					    AppConfig.barrageServerAddress = line
							.substring("ip_domain:".length());

					    AppConfig.barrageServerAddress = line
								.substring("ip_domain:".length());
					}

				}else if(line.startsWith("aaa_domain:")){
					// With the 11-char prefix, the value needs at least 8 chars to pass the same
					// length check.
					if (line.length() > 18)
					    AppConfig.chatServerAddress = line
							.substring("aaa_domain:".length());

				}else if(line.startsWith("dl_domain:")){
					// 暂不处理
				}else if(line.startsWith("updateNotify:")){
					String updateNotify = line.substring("updateNotify:".length());

				}else if(line.startsWith("push:")){
					String push = line.substring("push:".length());
				}
			}//end while

		}catch(Exception e){
			// Any error while reading is logged. Addresses set by earlier lines stay in place.
			Log.e("Market Environment:getConfigfile","读取开发配置文件出错:"+e.getMessage());
		}finally{
			try {
				bufferedReader.close();
			} catch (Exception e) {
			}
		}
	}

	public static void openWirelessSettings(Context context) {
		Intent intent;
		// Above Gingerbread MR1 the public settings action is used. Older versions target the
		// settings app's wireless activity by explicit component.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName comp = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
		}
		// NEW_TASK is needed because callers such as OpenWirelessClickListener pass the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void showNoNetworkTip() {
		DialogUtils.showToast(R.string.state_no_network);
	}

	public static void showNoNetworkDialog() {

		// The confirm button opens wireless settings. Cancel has no listener of its own.
		DialogUtils.showTwoButtonDialog(R.string.state_no_network,
				new OpenWirelessClickListener(), R.string.btn_open_network,
				null, R.string.btn_cancel);
	}

	/**
	 * 检查指定包名的APP是否安装
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		boolean flag = false;
		// Any exception, including an unknown package, leads to false.
		try {
			pi = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
			if (pi != null) 
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Returns null when the package is not installed.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	public final static String randomUuid(){
		return UUID.randomUUID().toString();
	}
}
