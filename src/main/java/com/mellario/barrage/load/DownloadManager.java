/*
 * Starts and stops file downloads for DownloadTask objects through a DownloadTaskManager. Progress
 * is reported to the rest of the app as DownloadProcessEvent posts on EventBus. startDownload
 * pairs each task with one DownloadEntity and stores the pair in two maps, so either can be looked
 * up from the other. ProgressHandler, registered as the download listener on the main looper, uses
 * entityMap to find the task for each callback. Files go under the task's own directory or the
 * mopoDanmu folder on external storage, and one shared instance is created lazily from
 * AppConfig.appContext.
 */
package com.mellario.barrage.load;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.DownloadProcessEvent;
import com.mellario.barrage.entity.DownloadTask;
import com.mellario.barrage.util.AppUtils;
import com.mellario.download.core.DownloadEntity;
import com.mellario.download.DownloadTaskManager;
import com.mellario.download.TaskManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    private static final String TAG = "DownloadManager";

    private Handler baseHandle;

    /**
     * Task-to-entity lookup, filled only by putDownloadEntity. Nothing in this class removes
     * entries, so a task keeps its entity after stopTask.
     */
    private Map<DownloadTask, DownloadEntity> downloadMap;
    // 实体类
    Map<DownloadEntity, DownloadTask> entityMap;
    /**
     * Created in the field initializer, before the constructor body registers it as the download
     * listener. It is bound to the main looper, so callbacks run on the UI thread.
     */
    Handler handler = new ProgressHandler(this, Looper.getMainLooper());
    private String downloadPath;

    /**
     * Status codes carried in arg1 of each posted event message.
     */
    public final static int DOWNLOAD_START = 0x00;
    public final static int DOWNLOAD_SUCCESS = 0x01;
    public final static int DOWNLOAD_FAILURE = 0x02;
    public final static int DOWNLOAD_DELETE = 0x03;
    public final static int DOWNLOAD_PAUSE = 0x04;
    public final static int DOWNLOAD_RESUME = 0x05;
    public final static int DOWNLOAD_WAIT = 0x06;
    public final static int DOWNLOAD_ING = 0x07;
    private static volatile DownloadManager instance = null;

    private TaskManager downloadProvider;

    /**
     * Double-checked locking on the volatile instance builds one manager lazily from
     * AppConfig.appContext. The constructor is public, so other instances can still be made
     * directly.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(AppConfig.appContext);
                }
            }
        }
        return instance;
    }

    public DownloadManager(Context context) {  // 初始化下载服务

        downloadProvider = new DownloadTaskManager(context);
        downloadProvider.getTasks(1);
        if (handler != null) {
            DownloadTaskManager.registerListener(handler);
        }
        downloadMap = new HashMap<DownloadTask, DownloadEntity>();

        entityMap = new HashMap<DownloadEntity, DownloadTask>();

        baseHandle = new Handler();
        reLoadPath();
    }

    /**
     * 将下载信息发送消息的统一出口
     * @param entity
     * @param status
     */
    final void postMessage(DownloadTask entity, int status) {
        // The Message is only a carrier. It is obtained from the handler but never sent; instead
        // it is wrapped in an event posted on EventBus, with the task in obj and the status in
        // arg1.
        Message msg = handler.obtainMessage();
        msg.obj = entity;
        msg.arg1 = status;
        EventBus.getDefault().post(new DownloadProcessEvent(msg));
    }

    private void putDownloadEntity(DownloadTask entity, DownloadEntity downloadEntity) {
        downloadMap.put(entity, downloadEntity);
        entityMap.put(downloadEntity, entity);
    }

    public String getDownloadFileName(DownloadTask entity) {
        if (entity == null) { // 进行一个判空
            return null;
        }
        // The APK file name the update dialog looks for on disk, so a finished download is found
        // there. A null task gives null.
        return AppUtils.getApkFileName(entity);
    }

    /**
     * 重新检测SD卡存储下载的功能
     */
    public void reLoadPath() {
        // Resets the download root. A failed mkdirs is only logged, and downloadPath keeps the new
        // value anyway.
        downloadPath = Environment.getExternalStorageDirectory().getPath() + "/mopoDanmu";
        Log.d(TAG, "下载根目录为" + downloadPath);
        File mopoDir = new File(downloadPath);
        if (!mopoDir.exists()) {
            if (mopoDir.mkdirs()) {
                Log.d(TAG, "下载根目录创建成功");
            } else {
                Log.d(TAG, "下载根目录创建失败");
            }
        }
    }

    /**
     * 第一次添加下载任务就调用此方法
     * @param entity
     * @return
     */
    public boolean startDownload(DownloadTask entity) {
        // WAIT is posted before the URL check, so a task with no URL sees WAIT and then FAILURE.
        postMessage(entity, DownloadManager.DOWNLOAD_WAIT);

        boolean ret = true;

        // The download source is the task's URL. If it is empty, the task fails without touching
        // either map.
        if (TextUtils.isEmpty(entity.getUrl())) {
            postMessage(entity, DownloadManager.DOWNLOAD_FAILURE);


            ret = false;
        } else {
            // An existing entity is reused, so restarting a stopped task re-adds the same entity
            // and keeps its save path.
            DownloadEntity downloadEntity = downloadMap.get(entity);
            // 在下载任务尚未创建情况创建下载任务
            if (downloadEntity == null) {
                downloadEntity = new DownloadEntity(entity.getUrl());
                String saveDir = null;
                if (!TextUtils.isEmpty(entity.getFilePath())) {
                    // Save into the parent directory of the task's current file path. Fall back to
                    // downloadPath when there is no file path or that directory does not exist.
                    saveDir = new File(entity.getFilePath()).getParent() + File.separator;
                }
                // Example: file path /sdcard/a/b.apk gives /sdcard/a/, which is kept if that
                // directory exists. A path with no parent gives the string null/, which does not
                // exist, so downloadPath is used.
                if (saveDir == null || saveDir != null && !new File(saveDir).exists()) {
                    saveDir = downloadPath;
                }
                downloadEntity.setCustomLocation(saveDir);
                downloadEntity.setCustomName(getDownloadFileName(entity));

                downloadEntity.attachment = entity;
                // The task size is narrowed to int here.
                downloadEntity.fileSize = (int)entity.getSize();
                // 存储map项
                putDownloadEntity(entity, downloadEntity);
                // The task's file path now points at the entity's save path.
                entity.setFilePath(downloadEntity.savePath);
            }
            // 添加任务
            if (downloadProvider.addTask(downloadEntity)) {
                Log.d(TAG, "下载任务启动成功.Entity=" + downloadEntity);
            } else {
                ret = false;
                Log.d(TAG, "下载任务启动失败.Entity=" + downloadEntity);
            }
        }
        return ret;
    }

    public void stopTask(DownloadTask entity) {
        // Only removes the task from the provider. Both maps keep the pair, and no status event is
        // posted here.
        DownloadEntity downloadEntity = downloadMap.get(entity);
        if (downloadEntity != null) {
            downloadProvider.removeTask(downloadEntity);
        } else {
            Log.e("download", "downInfoAction downloadEntity is null,stop failed!");
        }
    }


}
