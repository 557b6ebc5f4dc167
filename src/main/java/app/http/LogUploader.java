package app.http;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import crypto.EncryptedZipper;

/**
 * A process-wide instance. getInstance() returns null until init() runs, and calling init() again
 * replaces it.
 */
public class LogUploader extends BaseHttpClient {
    public static LogUploader instance;

    public static LogUploader getInstance() {
        return instance;
    }


    public Gson gson;
    public Context context;

    public LogUploader(Context context, String baseUrl, DeviceInfo deviceInfo) {
        super(baseUrl, null, new OkHttpClient.Builder()
                .connectTimeout(1L, TimeUnit.SECONDS), deviceInfo);
        // Only the application context is kept, because the static instance would otherwise hold
        // on to the caller's context.
        this.context = context.getApplicationContext();
        this.gson = new GsonBuilder()
                .disableHtmlEscaping().create();
    }

    public static void init(Context context, String baseUrl, DeviceInfo deviceInfo) {
        instance = new LogUploader(context, baseUrl, deviceInfo);
    }

    public String getBaseUrl() {
        return super.baseUrl;
    }

    public CompletableFuture<Void> uploadLog(String devSerial,
                                             String env,
                                             int level,
                                             int pid,
                                             long tid,
                                             String tag,
                                             String logType,
                                             long timestamp,
                                             Map<String, Object> content) {
        try {
            Map<String, Object> payload = new ArrayMap<>();
            payload.put("dev_serial", devSerial);
            payload.put("env", env);
            payload.put("timestamp", timestamp);
            payload.put("level", level);
            payload.put("pid", pid);
            payload.put("tid", tid);
            payload.put("tag", tag);
            payload.put("log_type", logType);
            payload.put("version_name", getDeviceInfo().getVersionName());
            payload.put("commit_hash", getDeviceInfo().getCommitHash());
            // Always 1, even when "content" is left out after the encryption step fails.
            payload.put("encrypt", 1);
            payload.put("uid", getDeviceInfo().getUid());
            try {
                // Content is serialized to JSON and then passed to EncryptedZipper. Any exception
                // here leaves out only "content"; the upload still goes ahead.
                payload.put("content", EncryptedZipper.encrypt(gson.toJson(content)));
            } catch (Exception e) {
                // the log is sent without content if encryption fails
            }

            // The path already contains the base URL. postJson leaves it unchanged only when the
            // base URL starts with "http". HTTP and I/O failures reach the caller through the
            // returned future, because the catch below covers only building the request.
            return postJson(getBaseUrl() + "/log" + "/0.1/upload/bas_android", gson.toJson(payload), null
            ).thenApply(r -> {
                // The response is closed on success so its body is released. The caller only
                // receives null.
                r.close();
                return null;
            });
        } catch (Exception e) {
            Log.e("BASHttpClient", "上传日志异常", e);
            return CompletableFuture.completedFuture(null);
        }
    }

    public CompletableFuture<Void> uploadZip(File f) {
        try {
            Map<String, Object> payload = new ArrayMap<>();
            // Sent as the single File part under the key "file".
            payload.put("file", f);

            return postMultipart(getBaseUrl() + "/log" + "/0.1/upload/bas_android_zip", payload, null
            ).thenApply(r -> {
                r.close();
                return null;
            });
        } catch (Exception e) {
            Log.e("BASHttpClient", "上传日志异常", e);
            return CompletableFuture.completedFuture(null);
        }
    }
}
