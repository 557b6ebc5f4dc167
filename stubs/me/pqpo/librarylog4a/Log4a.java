/*
 * Stand-in for the Log4a logging library, which no registry here serves: the members the app's
 * LocalFileLog calls, written from those calls. Log4a hands each line to the logger that is set.
 */
package me.pqpo.librarylog4a;

import android.util.Log;

import me.pqpo.librarylog4a.logger.AppenderLogger;

public class Log4a {
    private static AppenderLogger logger;

    public static void setLogger(AppenderLogger logger) {
        Log4a.logger = logger;
    }

    public static void i(String tag, String msg) {
        if (logger != null) {
            logger.log(Log.INFO, tag, msg);
        }
    }
}
