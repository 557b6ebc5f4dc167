/*
 * Sends log records to a log server as JSON. uploadLog packs device, process, thread and fixed
 * version fields into a map, encrypts the JSON form of content, and posts the whole map to an
 * upload path under the log base URL. A shared instance is created by init and read through
 * getInstance, which returns null until init has run. The returned future maps each response to
 * null after closing it.
 */
package app.remote;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import crypto.EncryptedZipper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.account.AccountManager;
import app.account.ServerConfig;

import app.http.BaseHttpClient;

public class LogApi extends BaseHttpClient {
    public static LogApi instance;
    public Gson gson;
    public Context appContext;
    public ServerConfig serverConfig;

    public LogApi(Context appContext,String serverUrl) {
        // Uses an OkHttp builder with a one-second connect timeout, so an unreachable log server
        // fails quickly.
        super(serverUrl, null, new OkHttpClient.Builder().connectTimeout(1L, TimeUnit.SECONDS), null);
        this.appContext = appContext.getApplicationContext();
        this.serverConfig=new ServerConfig(appContext);
        this.gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    public static LogApi getInstance() {
        return instance;
    }
    public static void init(Context ctx){
        instance=new LogApi(ctx,new ServerConfig(ctx).getLogBaseUrl());
    }

    public CompletableFuture<Void> uploadLog(
            String devSerial, String env, int level,
            int pid, long tid, String tag, String logType,
            long timestamp, Map<String, Object> content) {
        try {

            Map<String, Object> params = new ArrayMap<>();
            params.put("dev_serial", devSerial);
            params.put("env", env);
            params.put("timestamp", timestamp);
            params.put("level", level);
            params.put("pid", pid);
            params.put("tid", tid);
            params.put("tag", tag);
            params.put("log_type", logType);
            params.put("version_name", "1.1.3");
            params.put("commit_hash", "2f7d1c4");
            params.put("encrypt", 1);
            params.put("uid", AccountManager.getUid());
            // 内容转为 JSON 后再编码
            try {
                // If encryption throws, the exception is swallowed and the request is still sent,
                // just without a content field.
                params.put("content", EncryptedZipper.encrypt(gson.toJson(content)));
            } catch (Exception ignored) {
            }
            // The full upload URL is read from serverConfig on each call.
            return postJson(serverConfig.getLogBaseUrl() + "/log/0.1/upload/bas_android", gson.toJson(params), null).thenApply(LogApi::closeResponse);
        } catch (Exception e) {
            Log.e("LogApi", "上传日志异常", e);
        }
        // Reached only when building the map or starting the post throws; the caller then gets a
        // future that is already complete with null.
        return CompletableFuture.completedFuture(null);
    }
    /**
     * Used as the thenApply step so each response is released; it always returns null to fit Void.
     */
    public static Void closeResponse(Response response) {
        response.close();
        return null;
    }

}
