/*
 * Holds process-wide static state: device and telephony identifiers, package and screen details,
 * installed-app labels and version codes, the chat node, and typed accessors over the danmaku
 * settings preferences. initialize(context) must run before the static fields hold real values. It
 * fills them, pushes the stored font, speed and transparency into the danmaku display, builds the
 * chat client's owner from the registered account, and registers the network monitor. Each setter
 * writes one preference key with a synchronous commit, and the matching getter reads that key with
 * its own default, so values survive restarts.
 */
package com.mellario.barrage.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mellario.barrage.load.biz.NickNameBusiness;
import com.mellario.barrage.entity.NodeInfo;
import com.mellario.barrage.entity.UserInfo;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.util.AppUtils;
import com.mellario.opensky.barrage.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AppConfig {

	/**
	 * Set first in initialize and read elsewhere, for example by RoomIdResolver to open assets, so
	 * it is null until initialize has run.
	 */
	public static Context appContext;

	/**
	 * After initialize this is never null, because a null from the telephony service is replaced
	 * with a fixed digit string.
	 */
	public static String subscriberId;
	
	/**
	 * For GSM phones this holds the location area code and cellId holds the cell id. For CDMA
	 * phones the two fields hold the network id and base station id. Other phone types, or a null
	 * location, leave both at 0.
	 */
	public static int cellLac;
	
	public static int cellId;
	
	/**
	 * Split from the network operator string in initialize. This field and mobileCountryCode stay
	 * null when the operator has three or fewer characters.
	 */
	public static String mobileNetworkCode;
	
	public static String mobileCountryCode;
	
	public static String versionName;
	
	public static String packageName;
	
	/**
	 * Like deviceBrand, this is cut to 32 characters and then upper-cased.
	 */
	public static String deviceModel;
	
	public static String deviceBrand;
	
	public static int versionCode;
	
	public static String appLabel;
	
	public static String deviceId;
	
	/**
	 * 720x1280 is used until initialize copies the real display metrics, so isLandscape reports
	 * portrait before then.
	 */
	public static int screenWidth = 720;
	
	public static int screenHeight = 1280;
	
	public static int screenDensityDpi;
	
	public static String loginId;
	
	public static String gameRoomId;
	
	public static String hallRoomId;
	
	public static int ramSize;
	
	public static int romSize;
	
	public static int remainRom;
	
	public static int remainSD;
	
	public static NodeInfo chatClient;
	
	/**
	 * The square of the grid column count, e.g. 4 columns give 16 cells.
	 */
	public static int gridCellCount;
	
	/**
	 * initialize replaces this default with the "mopoCid" meta-data value. Bundle.getString
	 * returns null for an absent key, so getCid can then return null.
	 */
	private static String channelCid = "0_test_";
	
	/**
	 * Empty by default, so isSelfPackage stays false until this is assigned the app's own package
	 * name.
	 */
	public static String selfPackage = "";
	
	/**
	 * Keyed by package name. It is filled in initialize with non-system apps and by putAppInfo,
	 * and its key set is what getAppPackages returns.
	 */
	private static HashMap<String, String> appLabels = new HashMap<String, String>();
	
	/**
	 * Uses the same keys as appLabels and is written alongside it in both initialize and
	 * putAppInfo.
	 */
	private static HashMap<String, Integer> appVersionCodes = new HashMap<String, Integer>();
	
	public static String barrageServerAddress = "barrage.example:5000";
	
	/**
	 * Written as "host:port". initialize splits it into the chat client's host and port.
	 */
	public static String chatServerAddress = "chat.example:5222";
	
	/**
	 * Lookup is null-safe. An unknown package gives null, which RoomIdResolver.checkPackageAllowed
	 * treats as not allowed.
	 */
	public static String getAppLabel(String pkg) {
		if (pkg == null) {
			return null;
		}
		return appLabels.get(pkg);
	}
	
	/**
	 * commit() writes to disk synchronously on the calling thread; its boolean result is ignored
	 * here and in the other setters.
	 */
	public static void setUpdateType(int type) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("update_type", type);
		editor.commit();
	}
	
	public static void setNewVersionCode(long code) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("new_version_code", code);
		editor.commit();
	}
	
	public static void setUpdatePath(String path) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("update_path", path);
		editor.commit();
	}
	
	/**
	 * Order matters: deviceId and subscriberId are assigned before getRegistAccount runs further
	 * down, and the default-locale toUpperCase calls are what the SuppressLint covers.
	 */
	@SuppressLint("DefaultLocale")
	public static void initialize(Context context) {
		appContext = context;
		TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        subscriberId = telephonyManager.getSubscriberId();
        // getSubscriberId can return null, for example with no SIM; the fixed digits keep later
        // string building from seeing null.
        if (subscriberId == null) {
            subscriberId = "111111111111111";
        }
        deviceId = telephonyManager.getDeviceId();
        // Truncates to at most 32 characters before upper-casing, e.g. brand "abc" becomes "ABC";
        // isXiaomiNeedSet depends on this upper-case form.
        deviceBrand = (Build.BRAND.length() > 32 ? Build.BRAND.substring(0, 32) : Build.BRAND).toUpperCase();
        deviceModel = (Build.MODEL.length() > 32 ? Build.MODEL.substring(0, 32) : Build.MODEL).toUpperCase();
        String operator = telephonyManager.getNetworkOperator();
        // For an operator of "12345", the country code becomes "123" and the network code "45". An
        // operator of exactly three characters sets neither.
        if (operator != null && operator.length() > 3) {
            mobileCountryCode = operator.substring(0, 3);
            mobileNetworkCode = operator.substring(3);
        }
        int phoneType = telephonyManager.getPhoneType();
        // Each cast assumes the location subclass matches the reported phone type.
        if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            GsmCellLocation gsmLocation = (GsmCellLocation) telephonyManager.getCellLocation();
            if (gsmLocation != null) {
            	cellLac = gsmLocation.getLac();
            	cellId = gsmLocation.getCid();
            }
        } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            CdmaCellLocation cdmaLocation = (CdmaCellLocation) telephonyManager.getCellLocation();
            if (cdmaLocation != null) {
            	cellLac = cdmaLocation.getNetworkId();
            	cellId = cdmaLocation.getBaseStationId();
            }
        }
        ApplicationInfo appInfo = null;
        try {
			appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// The exception is only printed, so appInfo stays null and channelCid keeps its
			// default.
			e.printStackTrace();
		}
        if (appInfo != null) {
        	channelCid = appInfo.metaData.getString("mopoCid");
        }
        PackageManager pm = context.getPackageManager();
        try {
        	// If this lookup fails, the version, package and label fields stay at their previous
        	// values (null or 0 on first run).
        	PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        	versionName = pi.versionName;
        	versionCode = pi.versionCode;
        	packageName = pi.packageName;
        	appLabel = pi.applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        AppUtils.readMemoryInfo(context);
        AppUtils.loadDevConfig();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
        	// Only apps without the FLAG_SYSTEM bit are recorded, so preinstalled system apps
        	// never get a label or version code here.
        	if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
        		appLabels.put(info.packageName, info.applicationInfo.loadLabel(context.getPackageManager()).toString());
        		appVersionCodes.put(info.packageName, info.versionCode);
        	}
        }

        // Applies the stored danmaku settings right away, so the display matches the user's
        // choices from the first frame.
        AppUtils.setDanmakuScale(AppConfig.getFontSize());
        AppUtils.setDanmakuSpeed(AppConfig.getSpeed());
        AppUtils.setDanmakuTransparency(AppConfig.getTransparency());
        // Turns on text shadows globally in the library's Android displayer.
        master.flame.danmaku.danmaku.model.android.AndroidDisplayer.CONFIG_HAS_SHADOW = true;
        
        chatClient = new NodeInfo();
        // The account comes from getRegistAccount, which relies on deviceId and subscriberId
        // having been set earlier in this method.
        UserInfo owner = new UserInfo(new NickNameBusiness().queryMyNickFromLocal(), getRegistAccount());
        owner.setPassword(getDefaultPassword());
        chatClient.setOwner(owner);
        
        // For "host:1234", host becomes "host" and port becomes 1234. The text after the first
        // colon must parse as an int, or Integer.valueOf throws out of initialize().
        if (chatServerAddress.contains(":")) {
        	chatClient.setHost(chatServerAddress.substring(0, chatServerAddress.indexOf(":")));
        	chatClient.setPort(Integer.valueOf(chatServerAddress.substring(chatServerAddress.indexOf(":") + 1)));
        } else {
        	chatClient.setServiceName(chatServerAddress);
        }
        
        NetworkMonitor.getInstance().register(context);
        
        // 屏幕信息
        DisplayMetrics dm = AppUtils.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensityDpi = dm.densityDpi;
        int cellCount = context.getResources().getInteger(R.integer.gridview_column_num);
        // The column count comes from a resource, so the grid is always square, e.g. 3 columns
        // give 9.
        gridCellCount = cellCount * cellCount;
		
	}
	
	/**
	 * Overwrites both entries when the package is already present.
	 */
	public static void putAppInfo(String pkg, String label, int versionCode) {
		appLabels.put(pkg, label);
		appVersionCodes.put(pkg, versionCode);
	}
	
	public static void setOpenDanmu(boolean open) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("set_open_danmu", open);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so danmaku shows until the user turns it off.
	 */
	public static boolean isOpenDanmu() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("set_open_danmu", true);
	}
	
	public static String getCid() {
		return channelCid;
	}
	
	/**
	 * True when no labels are recorded, for example before initialize has scanned installed
	 * packages.
	 */
	public static boolean isAppInfoEmpty() {
		return appLabels == null || appLabels.size() == 0;
	}
	
	public static boolean isLandscape() {
		// A square screen counts as portrait, because width must be strictly greater.
		return screenWidth > screenHeight;
	}
	
	/**
	 * Returns 0 for a null or unknown package, and checks the key before get() so a missing entry
	 * is never unboxed.
	 */
	public static int getAppVersionCode(String pkg) {
		if (pkg == null) {
			return 0;
		}
		if (appVersionCodes.containsKey(pkg)) {
			return appVersionCodes.get(pkg);
		}
		return 0;
	}
	
	/**
	 * Returns the map's live key set, so later putAppInfo calls show up in it and removals through
	 * it change the map. It returns null rather than an empty set when no labels exist.
	 */
	public static Set<String> getAppPackages() {
		if (AppConfig.isAppInfoEmpty()) {
			return null;
		}
		return appLabels.keySet();
	}
	
	public static void setNeedCheckGamelist(boolean need) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_check_gamelist", need);
		editor.commit();
	}
	
	public static boolean isNeedCheckGamelist() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("need_check_gamelist", true);
	}
	
	public static void setNeedGuideDeskicon(boolean need) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_guide_deskicon", need);
		editor.commit();
	}
	
	/**
	 * Guide flags default to true: each guide shows until it is first dismissed.
	 */
	public static boolean isNeedGuideDeskicon() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("need_guide_deskicon", true);
	}
	
	public static void setNeedGuideDragswitch(boolean need) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_guide_dragswitch", need);
		editor.commit();
	}
	
	public static boolean isNeedGuideDragswitch() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("need_guide_dragswitch", true);
	}
	
	public static void setNeedGuideReorder(boolean need) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_guide_reorder", need);
		editor.commit();
	}
	
	public static boolean isNeedGuideReorder() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("need_guide_reorder", true);
	}
	
	public static void setNeedGuideChat(boolean need) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_guide_chat", need);
		editor.commit();
	}
	
	public static boolean isNeedGuideChat() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("need_guide_chat", true);
	}
	
	public static void setNeedUpdateVersion(boolean need) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_update_version", need);
		editor.commit();
	}
	
	/**
	 * Unlike the guide flags, the update flags default to false.
	 */
	public static boolean isNeedUpdateVersion() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("need_update_version", false);
	}
	
	public static void setNeedUpdateLog(boolean need) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_update_log", need);
		editor.commit();
	}
	
	public static boolean isNeedUpdateLog() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("need_update_log", false);
	}
	
	public static void setNeedUploadInstalledApps(boolean need) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_upload_installed_apps", need);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so the installed-app list counts as needing upload until this is set to
	 * false.
	 */
	public static boolean isNeedUploadInstalledApps() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("need_upload_installed_apps", true);
	}
	
	public static void setNeedShowStartPage(boolean need) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_show_start_page", need);
		editor.commit();
	}
	
	public static boolean isNeedShowStartPage() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getBoolean("need_show_start_page", true);
	}
	
	/**
	 * 0 is returned until setUpdateType stores a value.
	 */
	public static int getUpdateType() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getInt("update_type", 0);
	}
	
	public static long getNewVersionCode() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getLong("new_version_code", 0);
	}
	
	public static String getUpdatePath() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return sp.getString("update_path", "");
	}
	
	public static String getDefaultPassword() {
		return "123456";
	}
	
	/**
	 * Lookup order: the stored preference, then the bytes of getAccountFile(), then a generated
	 * "deviceId*subscriberId" value, e.g. "A" and "B" give "A*B". A missing deviceId becomes
	 * "empty". The generated value is not stored here.
	 */
	public static String getRegistAccount() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		String account = sp.getString("set_account_regist", "");
		if (TextUtils.isEmpty(account)) {
			byte[] data = null;
			try {
				data = AppUtils.readFileBytes(getAccountFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (data != null && data.length > 0) {
				account = new String(data);
			} else {
				StringBuilder sb = new StringBuilder();
				// A null deviceId gives the prefix "empty".
				if (deviceId != null) {
					sb.append(deviceId);
				} else {
					sb.append("empty");
				}
				sb.append("*");
				if (!TextUtils.isEmpty(subscriberId)) {
					sb.append(subscriberId);
				} else {
					// Nothing is stored here, so with no subscriberId each call gives a different
					// account built from the current time.
					sb.append(System.currentTimeMillis());
				}
				account = sb.toString();
			}
		}
		return account;
	}
	
	/**
	 * Returns null when AppUtils reports no external storage directory.
	 */
	public static File getAccountFile() {
		File dir = AppUtils.getExternalStorageDir();
		if (dir != null) {
			return new File(dir.getAbsolutePath(), "android.mpn");
		}
		return null;
	}
	
	public static void setXiaomiSeted(boolean seted) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("xiaomi_seted", seted);
		editor.commit();
	}
	
	public static boolean isXiaomiNeedSet() {
		// deviceBrand is upper-cased in initialize, so it is compared with an upper-case constant.
		// The result is true only for that brand until the matching setter stores true.
		boolean isXiaomi = "XIAOMI".equals(AppConfig.deviceBrand);
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return (isXiaomi && !sp.getBoolean("xiaomi_seted", false));
	}

	/**
	 * Defaults are 40 for font, 20 for speed and 80 for transparency; initialize passes all three
	 * to AppUtils.
	 */
	public static int getFontSize() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return  sp.getInt("set_font", 40); 
	}
	
	public static int getSpeed() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return  sp.getInt("set_speed", 20); 
	}
	
	public static int getTransparency() {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		return  sp.getInt("set_trspary", 80);
	}
	
	public static boolean isSelfPackage() {
		// packageName comes from the PackageInfo lookup in initialize, so this is true only once
		// selfPackage holds the same string.
		return packageName.equals(selfPackage);
	}
	
}
