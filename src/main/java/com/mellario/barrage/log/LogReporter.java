/*
 * Builds JSON log records for app events such as device info, login, sharing, self updates,
 * settings and game installs, and feeds them all to one shared LogQueue. Each public log method
 * fills a JsonObject with a category under "@LogCategory", the user account and usually a
 * timestamp, then passes it to enqueue. Several methods start from createBaseLog, which adds the
 * login id, client version, channel and access path. A JsonException while building a record is
 * printed, and that record is dropped. getLogDirPath chooses the directory where the queue
 * persists unsent batches.
 */
package com.mellario.barrage.log;

import android.os.Build;
import android.text.TextUtils;

import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.util.AppUtils;
import com.mellario.date.DateUtils;
import com.mellario.json.JsonException;
import com.mellario.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class LogReporter {

  

    /**
     * Shared by every log method; it stays null until the first enqueue call creates and starts
     * it.
     */
    private static LogQueue logQueue = null;

    

    /**
     * 
     * 设备信息统计
     */
    public static void logDeviceInfo() {
        try {
            // Built directly rather than from createBaseLog, so LOGIN_ID and CLIENT_VER are
            // absent, while APP_VERSION carries the version code.
            JsonObject deviceJson = new JsonObject();
            deviceJson.put("USER_ID", AppConfig.chatClient.getOwner().getAccount());
            deviceJson.put("ACCESS_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
            deviceJson.put("@LogCategory", "mpbarrage.phone.base");

            deviceJson.put("SCREEN_WIDTH", AppConfig.screenWidth);
            deviceJson.put("SCREEN_HEIGHT", AppConfig.screenHeight);
            deviceJson.put("PLATFORMVERSION", Build.VERSION.SDK_INT);

            deviceJson.put("APP_NAME", AppConfig.appLabel);
            deviceJson.put("APP_PKGNAME", AppConfig.packageName);
            deviceJson.put("APP_VERSION", AppConfig.versionCode);
            deviceJson.put("CHANNEL_NO", AppConfig.getCid());
            deviceJson.put("IMEI", AppConfig.deviceId);
            deviceJson.put("IMSI", AppConfig.subscriberId);

            deviceJson.put("ROM_SIZE", AppConfig.romSize);
            deviceJson.put("RAM_SIZE", AppConfig.ramSize);
            // The value written here comes from NetworkMonitor, while LogQueue decides between
            // upload and persist using NetworkType.
            deviceJson.put("NETWORK_TYPE", NetworkMonitor.getInstance().getNetworkType());
            deviceJson.put("REMAIN_ROM", AppConfig.remainRom);
            deviceJson.put("REMAIN_SD", AppConfig.remainSD);

            deviceJson.put("HSMAN", AppConfig.deviceBrand);
            deviceJson.put("HSTYPE", AppConfig.deviceModel);
            deviceJson.put("DPI", AppConfig.screenDensityDpi);

            deviceJson.put("LAC", AppConfig.cellLac);
            deviceJson.put("CELL_ID", AppConfig.cellId);
            deviceJson.put("MCC", AppConfig.mobileCountryCode);
            deviceJson.put("MNC", AppConfig.mobileNetworkCode);
            enqueue(deviceJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * 首页操作统计
     */
    public static void logHomepageAction(int userAction, ArrayList<String> gamePkgs) {
        try {
            JsonObject hpaJson = new JsonObject();
            hpaJson.put("@LogCategory", "mpbarrage.homepage.action");
            hpaJson.put("USER_ID", AppConfig.chatClient.getOwner().getAccount());
            hpaJson.put("USER_ACTION", userAction);

            // One JsonObject is reused for every package: its keys are overwritten on each pass,
            // and its text is copied out with toString before the next pass.
            JsonObject appContentJson = new JsonObject();
            // With a null or empty list, APP_DATA_LIST and ACCESS_TIME are both left out, but the
            // record is still enqueued.
            if ((gamePkgs != null) && (gamePkgs.size() > 0)) {
                StringBuilder jsonListData = new StringBuilder();
                jsonListData.append("[");
                int i = 0;
                for (String pkg : gamePkgs) {
                    // Positions start at 0 and follow the list's iteration order.
                    appContentJson.put("APP_POSITION", i);
                    appContentJson.put("APP_NAME", AppConfig.getAppLabel(pkg));
                    appContentJson.put("APP_PKGNAME", pkg);
                    appContentJson.put("APP_VERSION", AppConfig.getAppVersionCode(pkg));

                    jsonListData.append(appContentJson.toString());
                    jsonListData.append(",");
                    i++;
                }

                // Drops the trailing comma; the list is non-empty here, so at least one comma
                // exists. For two packages the text ends up as [{...},{...}].
                jsonListData.deleteCharAt(jsonListData.length() - 1);
                jsonListData.append("]");
                // Stored as a string that holds a JSON array, not as a nested array value.
                hpaJson.put("APP_DATA_LIST", jsonListData.toString());
                hpaJson.put("ACCESS_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
            }
            enqueue(hpaJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and starts the queue on first use, restarts it if its executor has shut down, and
     * then hands over the record.
     */
    private static void enqueue(JsonObject logJson) {
        if (logQueue == null) {
            logQueue = new LogQueue(AppConfig.appContext);
            logQueue.start();
        }

        // Checked on every call, so a queue whose executor was shut down is started again before
        // the record is added.
        if (logQueue.isStopped()) {
            logQueue.start();
        }
        logQueue.enqueue(logJson);
    }

    /**
     * 已安装用户游戏统计
     */
    public static void logInstalledGames(String accessPath) {
        try {
            // Builds the list the same way as logHomepageAction, but without positions and with
            // APP_PAGENAME as the package key. It covers every package from
            // AppConfig.getAppPackages, in the set's iteration order.
            JsonObject iigJson = createBaseLog(accessPath);
            iigJson.put("@LogCategory", "mpbarrage.install.game");

            Set<String> pkgs = AppConfig.getAppPackages();
            JsonObject appContentJson = new JsonObject();
            // A null or empty set leaves out APP_DATA_LIST only; the base fields and the category
            // are still sent.
            if ((pkgs != null) && (pkgs.size() > 0)) {
                StringBuilder jsonListData = new StringBuilder();
                jsonListData.append("[");
                for (String pkg : pkgs) {
                    appContentJson.put("APP_PAGENAME", pkg);
                    appContentJson.put("APP_NAME", AppConfig.getAppLabel(pkg));
                    appContentJson.put("APP_VERSION", AppConfig.getAppVersionCode(pkg));
                    jsonListData.append(appContentJson.toString());
                    jsonListData.append(",");
                }

                jsonListData.deleteCharAt(jsonListData.length() - 1);
                jsonListData.append("]");
                iigJson.put("APP_DATA_LIST", jsonListData.toString());
            }
            enqueue(iigJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * 登录
     */
    public static void logLogin(String accessPath, int bizCode) {
        try {
            JsonObject loginJson = createBaseLog(accessPath);
            loginJson.put("@LogCategory", "mpbarrage.login");

            loginJson.put("BIZ_CODE", bizCode);
            loginJson.put("HSMAN", AppConfig.deviceBrand);
            loginJson.put("HSTYPE", AppConfig.deviceModel);
            loginJson.put("IMEI", AppConfig.deviceId);
            loginJson.put("IMSI", AppConfig.subscriberId);

            // PAG_NAME is written only when hallRoomId is non-null.
            if (AppConfig.hallRoomId != null) {
                loginJson.put("PAG_NAME", AppConfig.selfPackage);
            }

            // Always this app's own package name, unlike PAG_NAME.
            loginJson.put("PAG_NAME_SLF", AppConfig.appContext.getPackageName());
            loginJson.put("SCREEN_WIDTH", AppConfig.screenWidth);
            loginJson.put("SCREEN_HEIGHT", AppConfig.screenHeight);
            loginJson.put("RAM_SIZE", AppConfig.ramSize);
            loginJson.put("ROM_SIZE", AppConfig.romSize);
            loginJson.put("NETWORK_TYPE", NetworkMonitor.getInstance().getNetworkType());
            enqueue(loginJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     */
    public static void logShared(String accessPath, int through, int result) {
        try {
            JsonObject sharedJson = new JsonObject();
            sharedJson.put("USER_ID", AppConfig.chatClient.getOwner().getAccount());
            // Skipped when accessPath is null or empty, the same test createBaseLog applies.
            if (!TextUtils.isEmpty(accessPath)) {
                sharedJson.put("ACCESS_PATH", accessPath);
            }

            sharedJson.put("ACCESS_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
            sharedJson.put("@LogCategory", "mpbarrage.shared");

            sharedJson.put("THROUGH", through);
            sharedJson.put("RESULT", result);

            enqueue(sharedJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动更新
     */
    public static void logSelfUpdate(String accessPath, int updateType, int updateResult, int downloadResult,
            int userAction) {
        try {
            JsonObject suJson = new JsonObject();
            suJson.put("@LogCategory", "mpbarrage.selfupdate");
            // Written without the emptiness check that logShared and createBaseLog apply.
            suJson.put("ACCESS_PATH", accessPath);
            suJson.put("USER_ACTION", userAction);

            suJson.put("UPDATE_TYPE", updateType);
            suJson.put("UPDATE_RESULT", updateResult);
            suJson.put("DOWNLOAD_RESULT", downloadResult);

            suJson.put("USER_ID", AppConfig.chatClient.getOwner().getAccount());
            suJson.put("ACCESS_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));

            enqueue(suJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开关
     */
    public static void logSwitch(String accessPath, int status, String switchName) {
        try {
            JsonObject switchJson = createBaseLog(accessPath);
            switchJson.put("@LogCategory", "mpbarrage.switch");

            switchJson.put("STATUS", status);
            switchJson.put("SWITCH_NAME", switchName);
            enqueue(switchJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * 聊天室
     */
    public static void logRoom(String accessPath, String roomName) {
        try {
            JsonObject roomJson = createBaseLog(accessPath);
            roomJson.put("@LogCategory", "mpbarrage.room");
            roomJson.put("ROOM_NAME", roomName);
            enqueue(roomJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 已安装用户游戏统计
     */
    public static void logInstallGame(String accessPath, String pkgName, String appName, int versionCode) {
        try {
            JsonObject iigJson = createBaseLog(accessPath);
            iigJson.put("@LogCategory", "mpbarrage.install.game");

            JsonObject appContentJson = new JsonObject();
            appContentJson.put("APP_PAGENAME", pkgName);
            appContentJson.put("APP_NAME", appName);
            appContentJson.put("APP_VERSION", versionCode);

            // Here APP_DATA_LIST is a nested object for a single game, not the string-encoded
            // array that logInstalledGames writes under the same category.
            iigJson.put("APP_DATA_LIST", appContentJson);
            enqueue(iigJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取日志目录路径
     */
    public static String getLogDirPath() {
        // Prefers the external-storage log directory and falls back to the app cache directory; it
        // returns null only when both are unavailable. LogQueue uses the result as its persistence
        // path.
        File logDir = getLogDirectory();
        if (logDir == null) {
            logDir = getCacheDirectory();
            if (logDir == null) {
                return null;
            }
        }
        
        return logDir.getPath();
    }

    /**
     * 
     * 游戏卸载统计
     */
    public static void logUninstallGame(String pkgName) {
        try {
            JsonObject uigJson = new JsonObject();
            uigJson.put("@LogCategory", "mpbarrage.uninstall.game");
            uigJson.put("USER_ID", AppConfig.chatClient.getOwner().getAccount());
            uigJson.put("APP_PKGNAME", pkgName);
            uigJson.put("APP_NAME", AppConfig.getAppLabel(pkgName));
            uigJson.put("APP_VERSION", AppConfig.getAppVersionCode(pkgName));
            uigJson.put("ACCESS_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
            enqueue(uigJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    

    /**
     * 
     * 悬浮窗 相关数据统计
     */
    public static void logFloatWindowAction(String accessPath, int userAction) {
        try {
            JsonObject floatWindowJson = new JsonObject();
            floatWindowJson.put("@LogCategory", "mpbarrage.floatwindow.action");
            floatWindowJson.put("ACCESS_PATH", accessPath);
            floatWindowJson.put("USER_ACTION", userAction);
            floatWindowJson.put("USER_ID", AppConfig.chatClient.getOwner().getAccount());
            floatWindowJson.put("ACCESS_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
            enqueue(floatWindowJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * 正常游玩游戏统计
     */
    public static void logPlayedGame(String accessPath, String pkgName) {
        try {
            JsonObject pgJson = new JsonObject();
            // Carries CHANNEL_NO like createBaseLog, but the record is built here, so LOGIN_ID and
            // CLIENT_VER are not included.
            pgJson.put("CHANNEL_NO", AppConfig.getCid());
            pgJson.put("USER_ID", AppConfig.chatClient.getOwner().getAccount());
            if (!TextUtils.isEmpty(accessPath)) {
                pgJson.put("ACCESS_PATH", accessPath);
            }
            pgJson.put("ACCESS_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
            pgJson.put("@LogCategory", "mpbarrage.played.game");
            pgJson.put("APP_NAME", AppConfig.getAppLabel(pkgName));
            pgJson.put("APP_PKGNAME", pkgName);
            pgJson.put("APP_VERSION", AppConfig.getAppVersionCode(pkgName));
            enqueue(pgJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used by getLogDirPath when external storage yields no log directory.
     */
    private static File getCacheDirectory() {
        return AppConfig.appContext.getCacheDir();
    }

    /**
     * 
     * 设置统计
     */
    public static void logSettingsAction(String accessPath) {
        // These reads sit outside the try, so anything they throw is not caught by the
        // JsonException handler below.
        int speed = AppConfig.getSpeed();
        int size = AppConfig.getFontSize();
        int transparent = AppConfig.getTransparency();

        try {
            JsonObject settingsJson = new JsonObject();
            settingsJson.put("@LogCategory", "mpbarrage.settings.action");
            settingsJson.put("ACCESS_PATH", accessPath);
            settingsJson.put("USER_ID", AppConfig.chatClient.getOwner().getAccount());
            settingsJson.put("ACCESS_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));

            settingsJson.put("FONT_SIZE", size);
            settingsJson.put("SPEED", speed);
            settingsJson.put("TRANSPARENT", transparent);
            enqueue(settingsJson);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建日志基本参数
     */
    private static JsonObject createBaseLog(String accessPath) throws JsonException {
        // Common fields for logInstalledGames, logLogin, logSwitch, logRoom and logInstallGame;
        // callers add @LogCategory and their own fields afterwards. JsonException is thrown rather
        // than caught, so the caller's handler drops the whole record.
        JsonObject baseLog = new JsonObject();
        baseLog.put("LOGIN_ID", AppConfig.loginId);
        baseLog.put("CLIENT_VER", AppConfig.versionCode);
        baseLog.put("CHANNEL_NO", AppConfig.getCid());
        baseLog.put("USER_ID", AppConfig.chatClient.getOwner().getAccount());
        if (!TextUtils.isEmpty(accessPath)) {
            baseLog.put("ACCESS_PATH", accessPath);
        }
        baseLog.put("ACCESS_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
        return baseLog;
    }
    
    
    /**
     * Returns "mopoDanmu/log/" under external storage, creating it if absent, or null when no
     * external storage directory exists or the directory cannot be created.
     */
    private static File getLogDirectory(){
        File logDir = null;
        File sdcard = AppUtils.getExternalStorageDir();
        
        if (null != sdcard) {
            logDir = new File(sdcard, "mopoDanmu/log/");
            // mkdirs is tried only when the directory is missing; a failed create yields null, so
            // getLogDirPath falls back to the cache directory.
            if (!logDir.exists() && !logDir.mkdirs()) {
                logDir = null;
            }
        }
        
        return logDir;
    }

}
