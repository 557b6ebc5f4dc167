/*
 * Sends error logs to the remote log service and gives the caller a CompletableFuture for each
 * send. init must run first so that appKey is set. reportException packs a throwable's stack and
 * message, a custom message and any extra entries into one map and hands it to upload. upload
 * calls LogApi and, if that call fails, records the entry through Logger before failing the
 * returned future.
 */
package app.resources;

import android.content.Context;
import android.os.Process;
import android.util.ArrayMap;
import android.util.Log;

import app.remote.LogApi;

import device.identity.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import util.Logger;

public class CrashReporter {
    public static Context appContext = null;
    public static String appKey = null;

    /*
     * 初始化
     * 传入上下文、appkey
     * */
    public static void init(Context context, String appkey) {
        appContext = context;
        appKey = appkey;
    }

    //实现log上传函数
    public static CompletableFuture<Void> upload(String tag, int level, String cid, int pid, long tid,Map<String,Object> extra) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // A null extra becomes an empty map, so neither the record nor the request receives null.
        if(extra == null){
            extra = new ArrayMap<>();
        }
        // The record is built before the request starts, so onUploadFailed has it ready if the
        // upload fails.
        Map<String, Object> extraCopy = Logger.buildRecord(level, cid, tag, extra);
        LogApi.getInstance().uploadLog(DeviceIdUtil.getDeviceId(), appKey, level, pid, tid, cid, tag, System.currentTimeMillis(), extra)
                .thenAccept(future::complete)
                .exceptionally(throwable ->
                        onUploadFailed(level, extraCopy, future, throwable));
        return future;
    }

    /**
     * Returns null only to fit the Function<Throwable, Void> that exceptionally expects; the
     * caller sees the error through future.
     */
    public static Void onUploadFailed(int level, Map<String, Object> extraCopy, CompletableFuture<Void> future, Throwable throwable) {
        Logger.recordFailure(level, extraCopy);
        future.completeExceptionally(throwable);
        return null;
    }

    //上传异常
    public static CompletableFuture<Void> reportException(String tag,String cid,String message, Throwable throwable, Thread thread, Map<String,Object> customExtra){
        try {

            Map<String,Object> extra = new HashMap<>();
            if (throwable != null) {
                String throwableString = Log.getStackTraceString(throwable);
                extra.put("error_stack",throwableString);
                extra.put("error_message",throwable.getMessage());

            }
            //闪退消息
            extra.put("custom_message",message);

            //塞入额外的日志
            if(customExtra != null) {
                // Custom entries are copied after the built-in keys, so an entry named error_stack
                // or custom_message replaces the built-in value. Null values are kept.
                for (String key:customExtra.keySet()) {
                    Object nullAllowedValue = customExtra.getOrDefault(key,null);
                    extra.put(key,nullAllowedValue);
                }
            }

            //执行上传
            return upload(tag,Log.ERROR,cid,Process.myPid(),(thread!=null)?thread.getId():Thread.currentThread().getId(),extra);

    }catch (Exception e){
        // An exception while building the map comes back as an already-failed future instead of
        // being thrown.
        CompletableFuture<Void> future = new CompletableFuture<>();
        future.completeExceptionally(e);
        return future;
    }


    }

 }
