package com.velsatro.replyassistant;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

import app.http.LogUploader;
import app.remote.LogApi;
import app.remote.StatsApi;
import device.support.LocalConfigStore;
import logserver.LogServer;

/**
 * The app as Robolectric runs it for the tests and the start (found by its name): the log server
 * stand-in runs on 127.0.0.1, and LOG_BASE_URL, SERVER_URL and the crash reporter's server point
 * at it; the app's clients are started again with them, as on an app start where the settings are already stored.
 */
public class TestReplyApplication extends ReplyApplication {
    public static LogServer logServer;

    @Override
    public void onCreate() {
        try {
            if (logServer == null) {
                logServer = LogServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        CrashReport.setServerUrl(logServer.url());
        super.onCreate();
        LocalConfigStore.putString("LOG_BASE_URL", logServer.url());
        LocalConfigStore.putString("SERVER_URL", logServer.url());
        LogUploader.init(this, logServer.url(), LogUploader.getInstance().getDeviceInfo());
        LogApi.init(this);
        StatsApi.init(this);
    }
}
