/*
 * Stand-in for the Log4a logging library, which no registry here serves: the members the app's
 * LocalFileLog calls, written from those calls. It passes lines at or above its level to android.util.Log.
 */
package me.pqpo.librarylog4a.appender;

import android.util.Log;

public class AndroidAppender implements Appender {
    private final int level;

    private AndroidAppender(int level) {
        this.level = level;
    }

    @Override
    public void append(int level, String tag, String msg) {
        if (level >= this.level) {
            Log.println(level, tag, msg);
        }
    }

    public static class Builder {
        private int level = Log.VERBOSE;

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public AndroidAppender create() {
            return new AndroidAppender(level);
        }
    }
}
