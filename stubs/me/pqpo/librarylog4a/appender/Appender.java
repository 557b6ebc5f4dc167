/*
 * Stand-in for the Log4a logging library, which no registry here serves: the members the app's
 * LocalFileLog calls, written from those calls. Where a logger hands its lines.
 */
package me.pqpo.librarylog4a.appender;

public interface Appender {
    void append(int level, String tag, String msg);
}
