/*
 * Stand-in for the Log4a logging library, which no registry here serves: the members the app's
 * LocalFileLog calls, written from those calls. It hands each line to all its appenders.
 */
package me.pqpo.librarylog4a.logger;

import java.util.ArrayList;
import java.util.List;

import me.pqpo.librarylog4a.appender.Appender;

public class AppenderLogger {
    private final List<Appender> appenders;

    private AppenderLogger(List<Appender> appenders) {
        this.appenders = appenders;
    }

    public void log(int level, String tag, String msg) {
        for (Appender appender : appenders) {
            appender.append(level, tag, msg);
        }
    }

    public static class Builder {
        private final List<Appender> appenders = new ArrayList<>();

        public Builder addAppender(Appender appender) {
            appenders.add(appender);
            return this;
        }

        public AppenderLogger create() {
            return new AppenderLogger(appenders);
        }
    }
}
