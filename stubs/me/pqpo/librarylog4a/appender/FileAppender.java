/*
 * Stand-in for the Log4a logging library, which no registry here serves: the members the app's
 * LocalFileLog calls, written from those calls. It runs its interceptors on each line at or above
 * its level (they may change the log path), then appends the formatted line to the current log
 * file. Lines go straight to the file: the buffer and compression settings are taken, not used.
 */
package me.pqpo.librarylog4a.appender;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.librarylog4a.LogData;
import me.pqpo.librarylog4a.formatter.DateFileFormatter;
import me.pqpo.librarylog4a.interceptor.Interceptor;

public class FileAppender implements Appender {
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final Builder builder;
    private String logFilePath;

    private FileAppender(Builder builder) {
        this.builder = builder;
        this.logFilePath = builder.logFilePath;
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public synchronized void changeLogPath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    @Override
    public synchronized void append(int level, String tag, String msg) {
        if (level < builder.level) {
            return;
        }
        LogData data = new LogData(level, tag, msg);
        for (Interceptor interceptor : interceptors) {
            interceptor.intercept(data);
        }
        File file = new File(logFilePath);
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(builder.formatter.format(data.level, data.tag, data.msg));
        } catch (IOException e) {
            Log.e("FileAppender", "cannot write " + logFilePath, e);
        }
    }

    public static class Builder {
        private int level = Log.VERBOSE;
        private String logFilePath;
        private DateFileFormatter formatter = new DateFileFormatter();

        public Builder(Context context) {
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setLogFilePath(String logFilePath) {
            this.logFilePath = logFilePath;
            return this;
        }

        public Builder setBufferFilePath(String bufferFilePath) {
            return this;
        }

        public Builder setFormatter(DateFileFormatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder setCompress(boolean compress) {
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            return this;
        }

        public FileAppender create() {
            return new FileAppender(this);
        }
    }
}
