/*
 * Uploads one batch of queued log entries in pages and persists any page whose upload fails. The
 * constructor copies the batch into its own list and works out how many pages of owner.pageSize it
 * needs. run then slices each page, wraps it as a "json" array in a JsonObject, encodes it as
 * UTF-8, compresses it and uploads it. After each successful upload it calls owner.restore; when
 * an upload fails, that page is passed to owner.persist and the loop goes on to the next page.
 */
package com.mellario.barrage.log;

import android.util.Log;

import com.mellario.barrage.load.biz.LogUpdaeBusiness;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.CompressUtils;
import com.mellario.json.JsonException;
import com.mellario.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 日志上传任务
 */
class LogUploadTask implements Runnable{
   
   final LogQueue owner;
   List<Object> items = null;
   int pageCount = 1;
   int itemCount = 0;
    
    /**
     * 日志上传任务
     */
    public LogUploadTask(LogQueue logQueue, List items){
       owner = logQueue;
       // The copy keeps the sublists taken in run independent of the caller's batch list.
       this.items = new ArrayList<Object>();
       for (Object item : items) {
           this.items.add(item);
       }
       
       itemCount = this.items.size();
       // pageCount stays 1 up to pageSize items. Above that it is the ceiling of itemCount /
       // pageSize: 250 items give 3 pages of 120, 120 and 10.
       if (this.items.size() > logQueue.pageSize) {
           int remainder = itemCount % logQueue.pageSize;
           if (remainder == 0) {
               this.pageCount = itemCount / logQueue.pageSize;
           } else {
               this.pageCount = itemCount / logQueue.pageSize + 1;
           }
       }
    }
    
    /**
     * Each entry is cast to JsonObject while iterating, so any other type throws
     * ClassCastException; a null input returns null.
     */
    private Vector<JsonObject> toLogVector(List<Object> objects){
        Vector<JsonObject> loglist = null;
        if(objects != null){
            loglist = new Vector<JsonObject>(objects.size());
            
            for (JsonObject item : (List<JsonObject>) (List) objects) {
                loglist.add(item);
            }
            
        }
        
        return loglist;
    }

    @Override
    public void run() {
        for (int i = 0; i < pageCount; i++) {
            int start = i * owner.pageSize;
            // end is capped at itemCount. With 250 items, page 3 has start 240, and 240 + 120 >=
            // 250, so end is 250.
            int end = (start + owner.pageSize >= itemCount) ? itemCount : start + owner.pageSize;   
            // A view backed by items; items is not modified during run, so the view stays valid.
            List<Object> list = this.items.subList(start, end);
            Log.d("QueueConsumer", "日志分片[" + (i+1) + "],list size:" + list.size());
            
            byte[] logDatas = null;
            JsonObject logJson = new JsonObject();
            try {
                logJson.put("json", toLogVector(list));
                logDatas = AppUtils.toUtf8Bytes(logJson.toString());
            } catch (JsonException e) {
                Log.d("QueueConsumer", e.getMessage());
                break;
            } catch (OutOfMemoryError e) {
                Log.d("QueueConsumer", e.getMessage());
                break;
            }
            
            if (logDatas != null && logDatas.length > 0) {
                Log.d("QueueConsumer", "上传日志数据的长度[" + logDatas.length + "]");
                try {
                    LogUpdaeBusiness.uploadLog(CompressUtils.compress(logDatas));
                    // Runs only after a page was uploaded, so a page just persisted is not
                    // re-queued at once.
                    owner.restore();
                } catch (Exception e) {
                    // Only the failed page is persisted; later pages are still attempted.
                    e.printStackTrace();
                    Log.d("QueueConsumer", "上传日志时失败,持久化..");
                    owner.persist(list);
                }
            }    
        }
    }

}
