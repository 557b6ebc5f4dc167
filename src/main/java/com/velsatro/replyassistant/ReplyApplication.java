package com.velsatro.replyassistant;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.account.AccountManager;
import app.account.ServerConfig;
import app.http.DeviceInfo;
import app.http.LogUploader;
import app.remote.LogApi;
import app.remote.StatsApi;
import device.identity.DeviceIdUtil;
import device.support.LocalConfig2;
import session.SessionManager;

public class ReplyApplication extends Application {
    private static ReplyApplication instance;

    /**
     * The running application, or null before onCreate.
     */
    public static ReplyApplication currentInstance() {
        return instance;
    }

    public static ReplyApplication getInstance() {
        return currentInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocalConfig2.Companion.init(this);
        SessionManager.start();
        LogUploader.init(this, new ServerConfig(this).getLogBaseUrl(), createDeviceInfo());
        LogApi.init(this);
        StatsApi.init(this);
    }

    /**
     * The user and this build, as the HTTP clients send them.
     */
    private DeviceInfo createDeviceInfo() {
        final PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return new DeviceInfo() {
            @Override
            public String getUid() {
                return AccountManager.getUid();
            }

            @Override
            public String getDeviceId() {
                return DeviceIdUtil.getDeviceId();
            }

            @Override
            public String getVersionName() {
                return packageInfo.versionName;
            }

            @Override
            public int getVersionCode() {
                return packageInfo.versionCode;
            }

            @Override
            public String getCommitHash() {
                return "2f7d1c4";
            }
        };
    }
}
