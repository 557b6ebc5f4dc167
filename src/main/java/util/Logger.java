package util;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import app.resources.LocalFileLog;

/**
 * The app's logger.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * The record of one log upload: the extra fields with its level, cid and tag.
     */
    public static Map<String, Object> buildRecord(int level, String cid, String tag, Map<String, Object> extra) {
        Map<String, Object> record = new HashMap<>(extra);
        record.put("level", level);
        record.put("cid", cid);
        record.put("tag", tag);
        return record;
    }

    /**
     * Keeps a record whose upload failed in the local crash log.
     */
    public static void recordFailure(int level, Map<String, Object> record) {
        Log.println(level, "Logger", "upload failed, kept in the local log");
        LocalFileLog.writeLog("crashLog", new Gson().toJson(record));
    }
}
