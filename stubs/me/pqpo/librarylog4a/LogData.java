/*
 * Stand-in for the Log4a logging library, which no registry here serves: the members the app's
 * LocalFileLog calls, written from those calls. One line as the interceptors see it.
 */
package me.pqpo.librarylog4a;

public class LogData {
    public int level;
    public String tag;
    public String msg;

    public LogData(int level, String tag, String msg) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
    }
}
