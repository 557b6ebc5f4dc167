/*
 * Stand-in for the Log4a logging library, which no registry here serves: the members the app's
 * LocalFileLog calls, written from those calls. It formats a line as "date time level/tag: message".
 */
package me.pqpo.librarylog4a.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFileFormatter {
    private static final String LEVELS = "??VDIWEA";

    public String format(int level, String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " " + LEVELS.charAt(level) + "/" + tag + ": " + msg + "\n";
    }
}
