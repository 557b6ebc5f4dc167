package com.velsatro.replyassistant;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velsatro.base.overlay.OverlayManager;
import com.velsatro.base.overlay.OverlayResultListener;
import com.velsatro.base.overlay.OverlayStateListener;

import app.account.AccountManager;
import app.account.ServerConfig;
import app.http.DeviceInfo;
import app.http.LogUploader;
import app.overlay2.AppInfoProvider;
import app.overlay2.OverlayManager2;
import app.remote.LogApi;
import app.remote.StatsApi;
import device.identity.DeviceIdUtil;
import device.support.LocalConfig2;
import session.SessionManager;

public class ReplyApplication extends Application implements AppInfoProvider {
    private static ReplyApplication instance;
    private DeviceInfo deviceInfo;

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
        deviceInfo = createDeviceInfo();
        LogUploader.init(this, new ServerConfig(this).getLogBaseUrl(), deviceInfo);
        LogApi.init(this);
        StatsApi.init(this);
        OverlayManager2.Companion.init(this, this);
    }

    @Override
    public String getDescription() {
        return deviceInfo.getDeviceId();
    }

    @Override
    public String getSummary() {
        return deviceInfo.getUid();
    }

    @Override
    public String getVersion() {
        return new ServerConfig(this).getServerUrl();
    }

    @Override
    public String getIconUrl() {
        return deviceInfo.getVersionName();
    }

    @Override
    public String getTitle() {
        return deviceInfo.getCommitHash();
    }

    @Override
    public int getPriority() {
        return deviceInfo.getVersionCode();
    }

    @Override
    public String getTag() {
        return "google";
    }

    /**
     * The app server's token; as the HTTP clients do, the uid stands for it until one is set.
     */
    @Override
    public String getKey() {
        String token = StatsApi.instance.getToken();
        return TextUtils.isEmpty(token) ? deviceInfo.getUid() : token;
    }

    @Override
    public String getLabel(Context context) {
        return context.getPackageName();
    }

    /**
     * Web pages may be debugged in a debuggable build.
     */
    @Override
    public boolean isEnabled() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Overlays start from the accessibility service while it is connected, else from the app.
     */
    @Override
    public void launch(Intent intent, OverlayResultListener resultListener, OverlayStateListener stateListener) {
        Context context = ReplyAccessibilityService.get() != null ? ReplyAccessibilityService.get() : this;
        OverlayManager.launchOverlay(context, intent, resultListener, stateListener);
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
