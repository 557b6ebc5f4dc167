package app.entry;

import android.os.Process;
import android.util.Log;

import java.util.Map;

import app.http.LogUploader;
import device.identity.DeviceIdUtil;

/**
 * Sends tracking events to the log server, each as a log record whose content is the event.
 */
public class EventTracker {
    public static final String TAG = "EventTracker";

    public static void report(Map<String, Object> event) {
        LogUploader uploader = LogUploader.getInstance();
        if (uploader != null) {
            uploader.uploadLog(DeviceIdUtil.getDeviceId(), "prod", Log.INFO, Process.myPid(),
                    Thread.currentThread().getId(), TAG, "event", System.currentTimeMillis(), event);
        }
    }
}
