/*
 * Supplies the settings and batch handler for a queue consumer that keeps its entries in a file
 * named barragelog.data under LogReporter's log directory. Each batch handed to processBatch is
 * sent on as a LogUploadTask through the task executor when the network type is 1 or 2, and is
 * persisted otherwise. LogUploadTask reads pageSize to split large batches into pages.
 */
package com.mellario.barrage.log;

import android.content.Context;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.util.NetworkType;
import com.mellario.queue.BatchQueueConsumer;

import java.util.List;

public class LogQueue extends BatchQueueConsumer {

    /**
     * Maximum entries per upload request; LogUploadTask splits any larger batch into pages of this
     * size.
     */
    protected final int        pageSize = 120;
    
    public LogQueue(Context context) {
        super(context, "barragelog.data");
    }

    @Override
    public int batchSize() {
        return 20;
    }

    @Override
    public void onError(Throwable t, List<Object> o) {
        t.printStackTrace();
    }

    @Override
    public void processBatch(List<Object> batchData) {
        int atNetType = NetworkType.getNetworkType(AppConfig.appContext);
        // 仅在这两种网络类型下直接上传，其余情况先持久化
        if (atNetType == 1 || atNetType == 2) {
            TaskExecutor.execute(new LogUploadTask(this, batchData));
        } else {
            persist(batchData);
        }
    }

    @Override
    public int interval() {
        return 120000;
    }

    @Override
    protected String getPersistencePath() {
        return LogReporter.getLogDirPath();
    }
    
    /**
     * 统计线程是否已停止，停止时需重新启动
     */
    public boolean isStopped(){
        // The queue counts as stopped once the inherited executor has been shut down, which
        // LogReporter.enqueue checks before it restarts the queue.
        if (this.executor.isShutdown()) {
            return true;
        }
        
        return false;
    }

}
