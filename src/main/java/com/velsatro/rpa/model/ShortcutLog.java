/*
 * Records automation runs. Failed and timed-out runs are serialized to JSON and sent to
 * AnalyticsLogger. Files collected in a tmp subdirectory are zipped, encrypted and archived in the
 * main log directory under a name that is a millisecond timestamp. clearAutomationLogByDays relies
 * on those numeric names to drop old archives, and uploadLocalLog relies on them to pick the
 * archives in a time window, bundle them into one zip and pass it to LogUploader.
 */
package com.velsatro.rpa.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import analytics.AnalyticsLogger;

import crypto.EncryptedZipper;
import utils.ZipUtils;

import app.http.LogUploader;

public class ShortcutLog {
    public static final String TAG = "ShortcutLog";

    private static Gson logGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Expose
    public Shortcut shortcut;
    @Expose
    public List<AutomationInfo> automationInfoList;
    @Expose
    public AutomationInfo homeInfo;
    @Expose
    public long costTime;


    /**
     * Skips directories, such as tmp, and names that do not parse as a long, such as "u_…" bundles
     * or "…_tmp" zips. With days 14, an archive named 1000 is deleted once the current time passes
     * 1000 + 1,209,600,000.
     */
    public static void clearAutomationLogByDays(Context context, int days) {
        if (context == null) {
            return;
        }
        File mainAutomationLogDir = getMainAutomationLogDir(context);
        if (mainAutomationLogDir == null) {
            return;
        }
        if (!mainAutomationLogDir.exists()) {
            return;
        }
        File[] files = mainAutomationLogDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            try {
                if (!file.isFile()) {
                    continue;
                }
                String fileName = file.getName();

                long timestamp = Long.parseLong(fileName);

                // DAY_IN_MILLIS is a long, so the product stays in long arithmetic: 14 days gives
                // 1,209,600,000 ms.
                if (System.currentTimeMillis() - timestamp > days * DateUtils.DAY_IN_MILLIS) {
                    file.delete();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes only the entries directly inside tmp, leaving the directory itself for the next run.
     */
    public static void clearCurAutomationLog(Context context) {
        File curAutomationLogDir = getCurAutomationLogDir(context);
        if (curAutomationLogDir == null) {
            return;
        }

        if (!curAutomationLogDir.exists()) {
            return;
        }
        File[] files = curAutomationLogDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Creates the tmp directory on demand. The result of mkdirs is not checked, so callers still
     * test exists().
     */
    public static File getCurAutomationLogDir(Context context) {
        if (context == null) {
            return null;
        }

        File mainAutomationLogDir = getMainAutomationLogDir(context);
        if (mainAutomationLogDir == null) {
            return null;
        }
        File dir = new File(mainAutomationLogDir, "tmp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Falls back to internal storage when getExternalFilesDir returns null, as it does when shared
     * storage is unavailable. The fallback directory is not created here.
     */
    public static File getMainAutomationLogDir(Context context) {
        if (context == null) {
            return null;
        }
        String dirName = "automation_logs";
        File dir = context.getExternalFilesDir(dirName);
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        return dir;
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception ignored) {
        }
        return versionName;
    }

    /**
     * The JSON goes to AnalyticsLogger under the failed-info event. Any serialization or logging
     * exception is logged here and not thrown.
     */
    public static void saveAutomationFailedInfo(Context context, Shortcut shortcut, List<AutomationInfo> list, long costTime) {
        try {
            ShortcutLog log = new ShortcutLog();
            log.shortcut = shortcut;
            log.automationInfoList = list;
            log.costTime = costTime;

            AnalyticsLogger.log("TYPE_AUTOMATION_FAILED_INFO", TAG,
                    "跳转失败", logGson.toJson(log));

        } catch (Exception e) {
            Log.e(TAG, "保存跳转信息失败", e);
        }
    }

    /**
     * Same as saveAutomationFailedInfo, but logged under the time-out event.
     */
    public static void saveAutomationTimeOutInfo(Context context, Shortcut shortcut, List<AutomationInfo> list, long costTime) {
        try {
            ShortcutLog log = new ShortcutLog();
            log.shortcut = shortcut;
            log.automationInfoList = list;
            log.costTime = costTime;

            AnalyticsLogger.log("TYPE_AUTOMATION_TIME_OUT_INFO", TAG,
                    "跳转超时", logGson.toJson(log));

        } catch (Exception e) {
            Log.e(TAG, "保存跳转信息失败", e);
        }
    }

    /**
     * Replaces any existing file of that name with data. The stream is closed in finally even
     * after a write error, and both errors are only logged.
     */
    public static void saveToFile(Context context, byte[] data, File dir, String fileName) {
        if (context == null) {
            return;
        }
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            Log.e(TAG, "保存文件异常", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭文件流异常", e);
                }
            }
        }
    }

    /**
     * The window is half-open. With beginTime 1000 and endTime 2000, archives named 1000 through
     * 1999 are bundled and one named 2000 is not.
     */
    public static void uploadLocalLog(Context context, long beginTime, long endTime) {
        try {
            File logDir = ShortcutLog.getMainAutomationLogDir(context);
            if (logDir == null) {
                return;
            }
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File[] files = logDir.listFiles();
            if (files != null && files.length > 0) {
                List<File> targetFiles = Lists.newArrayList();
                for (File f : files) {
                    String timeStr = f.getName();
                    try {
                        long time = Long.parseLong(timeStr);
                        if (beginTime <= time && time < endTime) {
                            targetFiles.add(f);
                        }
                    } catch (Exception ignored) {}
                }

                if (targetFiles.size() <= 0) {
                    return;
                }

                // The "u_" prefix keeps the bundle from parsing as a timestamp, so later scans of
                // this directory skip it.
                File targetFile = new File(logDir, "u_" + System.currentTimeMillis());

                // zip or upload failures are ignored silently
                try {
                    if (ZipUtils.zipFiles(targetFiles, targetFile)) {
                        // The bundle is removed in the completion callback, after the upload
                        // future finishes.
                        LogUploader.getInstance().uploadZip(targetFile).whenComplete((r, t) -> {
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }
                        });
                    }
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            Log.e(TAG, "upload automation error info fail", e);
        }
    }

    /**
     * Prunes old archives first, zips the tmp files to "<timestamp>_tmp", then encrypts that zip
     * into "<timestamp>".
     */
    public static void zipCurAutomationLog(Context context, long timestamp) {
        File curAutomationLogDir = getCurAutomationLogDir(context);
        if (curAutomationLogDir == null) {
            return;
        }

        if (!curAutomationLogDir.exists()) {
            return;
        }
        clearAutomationLogByDays(context, 14);
        File tmpFile = new File(getMainAutomationLogDir(context), timestamp + "_tmp");
        File targetFile = new File(getMainAutomationLogDir(context), "" + timestamp);
        File[] files = curAutomationLogDir.listFiles();
        if (files == null) {
            return;
        }
        try {
            // Tmp files are cleared only after both zipping and encryption succeed. If encryption
            // throws, the catch skips the cleanup and the tmp files are kept.
            if (ZipUtils.zipFiles(Arrays.asList(files), tmpFile)) {
                EncryptedZipper.encryptZip(tmpFile, targetFile, "YOUR_LOG_ZIP_PASSWORD");
                clearCurAutomationLog(context);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "zip files fail", e);
        }
    }

    public static class AutomationInfo{
        @Expose
        public String screenBase64;
        @Expose
        public GNode pageGNode;
        @Expose
        public ShortcutPageRecord pageRecord;
        @Expose
        public String layout;
        @Expose
        public String matchPicBase64;
        @Expose
        public String message;
        @Expose
        public String accEventInfo;

        public Map<String, Object> extra;
    }
}
