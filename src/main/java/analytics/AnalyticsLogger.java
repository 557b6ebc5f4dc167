package analytics;

import android.os.Process;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.http.LogUploader;
import device.identity.DeviceIdUtil;

/**
 * Records analytics events as log records on the log server.
 */
public class AnalyticsLogger {
    /**
     * The record's log type is the event type; its content holds the message and the event's JSON.
     */
    public static void log(String type, String tag, String message, String json) {
        LogUploader uploader = LogUploader.getInstance();
        if (uploader != null) {
            Map<String, Object> content = new HashMap<>();
            content.put("message", message);
            content.put("data", json);
            uploader.uploadLog(DeviceIdUtil.getDeviceId(), "prod", Log.INFO, Process.myPid(),
                    Thread.currentThread().getId(), tag, type, System.currentTimeMillis(), content);
        }
    }
}
