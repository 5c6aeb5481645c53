/*
 * Turns download callbacks into task updates and app events. Each message carries a DownloadEntity
 * in obj and a stage in what: 0 start, 1 progress, 2 success, 3 failure, going by the log text.
 * The handler finds the DownloadTask through DownloadManager.entityMap, updates its status,
 * progress, size and file path, and posts a status through DownloadManager.postMessage. Two maps
 * keyed by the entity's UUID throttle progress logging and progress events for each download.
 */
package com.mellario.barrage.load;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.entity.DownloadTask;
import com.mellario.download.core.DownloadEntity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class ProgressHandler extends Handler {
    /**
     * Byte count at the last progress log line for each download; reset to 0 on start.
     */
    private ConcurrentMap<String, Integer> loggedBytes = new ConcurrentHashMap<String, Integer>();

    /**
     * Time of the last DOWNLOAD_ING post for each download. It is set at start, so the first
     * progress event waits 300 ms.
     */
    private ConcurrentMap<String, Long> timeInterMap = new ConcurrentHashMap<String, Long>();

    final DownloadManager manager;

    ProgressHandler(DownloadManager downloadManager, Looper looper) {
        super(looper);
        manager = downloadManager;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadEntity downloadEntity = (DownloadEntity) msg.obj;
        // 先获取该Entity
        DownloadTask entity = manager.entityMap.get(downloadEntity);
        // Entities not registered through startDownload are ignored.
        if (entity == null) {
            return;
        }
        switch (msg.what) {
            case 0: {
                entity.setStatus(-1);
                Log.d("DownloadManager", "开始下载：" + entity.toString());
                loggedBytes.put(downloadEntity.getUuid(), 0);
                timeInterMap.put(downloadEntity.getUuid(), System.currentTimeMillis());
                if (TextUtils.isEmpty(entity.getFilePath())) {
                    entity.setFilePath(downloadEntity.savePath);
                }
                manager.postMessage(entity, DownloadManager.DOWNLOAD_START);
                break;
            }
            case 1: {
                entity.setProgress(downloadEntity.downloadedBytes);
                if (entity.getSize() == 0) {
                    entity.setSize(downloadEntity.fileSize);
                }

                // Logs once per 200 KB. With 0 logged, 204800 bytes (200 * 1024) or more triggers
                // a line and stores the new count. The start case must already have filled both
                // maps for this UUID.
                if (downloadEntity.downloadedBytes >= loggedBytes.get(downloadEntity.getUuid()) + (200 * 1024)) {
                    Log.d("DownloadManager", String.format("%s正在下载。已经下载了%s.DownloadEntity=%s", entity.getUrl(), downloadEntity.downloadedBytes,
                            downloadEntity.getUuid()));
                    loggedBytes.put(downloadEntity.getUuid(), downloadEntity.downloadedBytes);
                }
                // 每300毫秒更新一次界面
                long currentTime = System.currentTimeMillis();
                // Example: with the last post at 1000 ms, a callback at 1250 ms is skipped, and
                // one at 1300 ms posts and moves the mark to 1300.
                if (timeInterMap.get(downloadEntity.getUuid()) + 300 <= currentTime) {
                    Log.d("DownloadManager", "下载进度：DOWNLOAD_ING： ");
                    manager.postMessage(entity, DownloadManager.DOWNLOAD_ING);
                    timeInterMap.put(downloadEntity.getUuid(), currentTime);
                }
                break;
            }
            case 2: {
                entity.setStatus(4);
                Log.d("DownloadManager", "下载成功：" + entity.toString());
                // Refreshes the file path with the final save path before SUCCESS is posted.
                entity.setFilePath(downloadEntity.savePath);

                manager.postMessage(entity, DownloadManager.DOWNLOAD_SUCCESS);

                if (AppConfig.isNeedUpdateLog()) {
                    // The update-version flag is cleared before the success report is sent, and the
                    // log flag after it, so the report goes once.
                    AppConfig.setNeedUpdateVersion(false);
                    LogReporter.logSelfUpdate(AppConfig.getUpdatePath(), AppConfig.getUpdateType(), 0,
                            1, 1);
                    AppConfig.setNeedUpdateLog(false);
                }
                break;
            }
            case 3: {
                Log.d("DownloadManager", "下载失败：" + entity.toString());

                Log.d("DownloadManager", "失败Message：" + downloadEntity.getException().getMessage());
                // Error code 3 is reported as a pause with status 2; any other error is a failure
                // with status 3.
                if (downloadEntity.getException().getErrorCode() == 3) {
                    entity.setStatus(2);
                    manager.postMessage(entity, DownloadManager.DOWNLOAD_PAUSE);
                } else {
                    entity.setStatus(3);
                    manager.postMessage(entity, DownloadManager.DOWNLOAD_FAILURE);
                }
                // Unlike the success case, the failure report passes 2 in place of 1 and leaves
                // the log flag set, so each later failure reports again.
                if (AppConfig.isNeedUpdateLog()) {
                    LogReporter.logSelfUpdate(AppConfig.getUpdatePath(), AppConfig.getUpdateType(), 0,
                            2, 1);
                }

                break;
            }
            default:
                break;
        }
    }
};
