/*
 * Writes categorized log lines to dated text files and deletes files older than a week. init must
 * run first. It picks the log folders, starts Log4a with a logcat appender and a file appender,
 * and adds an interceptor. The interceptor moves the file appender to category/yyyyMMdd.txt
 * according to each entry's tag. writeLog passes the category as that tag, and cleanExpiredLogs
 * walks the same category folders. All state is static and shared by every caller.
 */
package app.resources;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.common.collect.ImmutableList;

import me.pqpo.librarylog4a.Log4a;
import me.pqpo.librarylog4a.LogData;
import me.pqpo.librarylog4a.appender.AndroidAppender;
import me.pqpo.librarylog4a.appender.FileAppender;
import me.pqpo.librarylog4a.formatter.DateFileFormatter;
import me.pqpo.librarylog4a.interceptor.Interceptor;
import me.pqpo.librarylog4a.logger.AppenderLogger;

public class LocalFileLog {
    private static final String TAG = "LocalFileLog";
    /**
     * Set by init; while it is null, writeLog and cleanExpiredLogs return without doing anything.
     */
    public static Context appContext = null;
    public static File logDir = null;
    public static File zipDir = null;
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    /**
     * Only these tags get their own folder, and cleanup visits only these folders; entries with
     * any other tag are written under default.
     */
    public static final List<String> CATEGORIES = new ArrayList<>(ImmutableList.of(
            "default", "voiceLog", "crashLog", "barcodeLog", "recommendationLog"
    ));

    /**
     * Returns the shared list itself, so any change a caller makes also changes routing and
     * cleanup.
     */
    public static List getCategories() {
        return CATEGORIES;
    }

    public static File getLogDir() {
        return logDir;
    }

    //删除过期的日志文件
    public static void cleanExpiredLogs() {
        if (appContext == null) {
            Log.e(TAG, "日志文件工具未初始化");
            return;
        }
        Date today = new Date();
        try {
            // Formatting and then parsing drops the time of day, so each file's age is measured
            // from today's midnight.
            today = DATE_FORMAT.parse(DATE_FORMAT.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (today == null) {
            return;
        }
        if (logDir == null || zipDir == null) {
            return;
        }
        if (!logDir.exists()) {
            return;
        }
        long todayTime = today.getTime();
        for (String category : CATEGORIES) {
            File categoryDir = new File(logDir, category);
            if (!categoryDir.exists()) {
                continue;
            }
            File[] files = categoryDir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                try {
                    // parse reads the leading yyyyMMdd of a name such as day.txt and ignores the
                    // rest. A name that does not start with a date throws and is skipped.
                    Date logDate = DATE_FORMAT.parse(file.getName());
                    if (logDate == null) {
                        continue;
                    }
                    long logAge = todayTime - logDate.getTime();
                    // 超过7天
                    if (logAge > DateUtils.WEEK_IN_MILLIS) {
                        Log.d(TAG, file.getAbsolutePath() + " 超过最大存储时间[7]天，删除：[" + file.delete() + "]");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized static void init(Context context) {
        appContext = context;
        // Setup exceptions are swallowed. If one occurs before logDir is set, writeLog keeps
        // returning false.
        try {
            AndroidAppender androidAppender = new AndroidAppender.Builder()
                    .setLevel(Log.INFO)
                    .create();
            // App-specific external storage is preferred; if it is unavailable, both folders move
            // under internal storage. Only the log folder is created here.
            File log_dir = context.getExternalFilesDir("LocalLogs");
            zipDir = context.getExternalFilesDir("LocalLogZip");
            if (log_dir == null) {
                log_dir = new File(context.getFilesDir(), "LocalLogs");
                zipDir = new File(context.getFilesDir(), "LocalLogZip");
            }
            if (!log_dir.exists()) {
                log_dir.mkdirs();
            }
            logDir = log_dir;
            // The buffer file, sized at 1 MB below, sits in the log root and not in any category
            // folder.
            String cachePath = log_dir.getAbsolutePath() + File.separator + ".logCache";
            String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            String logPath = log_dir.getAbsolutePath() + File.separator + "default" + File.separator + todayDate + ".txt";
            FileAppender fileAppender = new FileAppender.Builder(context)
                    .setLevel(Log.INFO)
                    .setLogFilePath(logPath)
                    .setBufferFilePath(cachePath)
                    .setFormatter(new DateFileFormatter())
                    .setCompress(false) // 是否开启压缩
                    .setBufferSize(1024 * 1024) // 缓存区大小
                    .create();
            // Repoints the file appender when the date or the entry's category differs from the
            // current one, at most once per second. Within a second of a switch, entries stay in
            // the current file whatever their tag. It returns true only right after a switch.
            fileAppender.addInterceptor(new Interceptor() {
                public long lastChangeTime = 0L;
                public String currentDate = todayDate;
                public String currentCategory = "default";
                @Override
                public boolean intercept(LogData logData) {
                    String logCategory = logData.tag;
                    // Tags not in CATEGORIES, including a null tag, are sent to default.
                    if (!LocalFileLog.getCategories().contains(logCategory)) {
                        logCategory = "default";
                    }
                    File selectedCategoryDir = new File(LocalFileLog.getLogDir(), logCategory);
                    if (!selectedCategoryDir.exists()) {
                        selectedCategoryDir.mkdirs();
                    }
                    if (System.currentTimeMillis() - lastChangeTime > 1000) {
                        String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                        if (!currentDate.equals(this.currentDate) || !currentCategory.equals(logCategory)) {
                            String newLogPath = selectedCategoryDir.getAbsolutePath() + File.separator + currentDate + ".txt";
                            if (fileAppender != null) {
                                fileAppender.changeLogPath(newLogPath);
                                lastChangeTime = System.currentTimeMillis();
                                currentCategory = logCategory;
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            AppenderLogger appenderLogger = new AppenderLogger.Builder()
                    .addAppender(androidAppender)
                    .addAppender(fileAppender)
                    .create();
            Log4a.setLogger(appenderLogger);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false without writing until init has set the context and both folders. The category
     * becomes the Log4a tag, which the interceptor uses to choose the file.
     */
    public static synchronized boolean writeLog(String category, String logRaw) {
        if (appContext == null) {
            Log.e(TAG, "日志文件工具未初始化");
            return false;
        }
        if (logDir == null || zipDir == null) {
            return false;
        }
        Log4a.i(category, logRaw);
        Log.d(TAG, "日志文件写入完成:[" + category + "]");
        return true;
    }
}
