/*
 * The application entry point. Its onCreate sets up local config, file logs, crash reporting,
 * sessions, HTTP and log clients, overlays, network monitoring and the sidebar, then tracks which
 * activity is resumed. It also implements AppInfoProvider, answering mostly from a DeviceInfo
 * built once from the package info and the account, and starting overlays from the accessibility
 * service while that is connected. Other classes reach the instance and its sidebar through
 * currentInstance.
 */
package com.velsatro.replyassistant;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.velsatro.base.overlay.OverlayManager;
import com.velsatro.base.overlay.OverlayResultListener;
import com.velsatro.base.overlay.OverlayStateListener;
import com.velsatro.replyassistant.overlay.sidebar.SideBarManager;

import java.lang.ref.WeakReference;

import app.account.AccountManager;
import app.account.ServerConfig;
import app.http.DeviceInfo;
import app.http.LogUploader;
import app.overlay2.AppInfoProvider;
import app.overlay2.OverlayManager2;
import app.remote.LogApi;
import app.remote.StatsApi;
import app.resources.CrashReporter;
import app.resources.LocalFileLog;
import app.resources.PermissionReporter;
import device.identity.DeviceIdUtil;
import device.support.LocalConfigStore;
import event.EventMessage;
import session.SessionManager;
import util.Logger;

public class ReplyApplication extends Application implements AppInfoProvider {
    /**
     * Key under which the crash reporter's app id is read from LocalConfigStore.
     */
    public static final String CRASH_APP_ID = "CRASH_APP_ID";
    private static ReplyApplication instance;
    private DeviceInfo deviceInfo;
    private SideBarManager sidebar;
    /**
     * Held weakly, so a finished activity can be garbage-collected. It starts with null, so
     * getCurrentActivity returns null before any activity resumes.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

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
        // Set first, so code started later in this method can already reach the instance through
        // currentInstance.
        instance = this;
        // Initialised before startCrashReporter, which reads the crash app id from
        // LocalConfigStore.
        LocalConfigStore.Companion.init(this);
        LocalFileLog.init(this);
        LocalFileLog.cleanExpiredLogs();
        startCrashReporter();
        SessionManager.start();
        // deviceInfo has to exist before LogUploader.init receives it and before any
        // AppInfoProvider getter reads from it.
        deviceInfo = createDeviceInfo();
        LogUploader.init(this, new ServerConfig(this).getLogBaseUrl(), deviceInfo);
        LogApi.init(this);
        StatsApi.init(this);
        OverlayManager2.Companion.init(this, this);
        new NetworkMonitor(this).turnOn();
        // getSidebar returns null until this line has run.
        sidebar = new SideBarManager(this);
        // Registered last, so the activity callbacks, which use the sidebar, always find it built.
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public SideBarManager getSidebar() {
        return sidebar;
    }

    public boolean isKeyguardLocked() {
        return getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    public boolean isUserUnlocked() {
        return getSystemService(UserManager.class).isUserUnlocked();
    }

    /**
     * The app's screen resumed last, or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * Keeps the resumed screen, and tells the sidebar when one of the app's screens pauses.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume replaces the reference, so the activity resumed before this one is no
            // longer held.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Fires for any of the app's activities, including when the user moves between two of
            // them.
            sidebar.onAppPaused();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Events NetworkMonitor hands on, with the network they are about.
     */
    public void onEvent(EventMessage<?> event) {
        // Only logs the event's message and data; nothing else is done with it.
        Logger.d("ReplyApplication", event.message + " " + event.data);
    }

    /**
     * The crash reports of the app id in the setting CRASH_APP_ID, with the permission status
     * added to each crash.
     */
    private void startCrashReporter() {
        // An unset setting gives an empty app id, which is passed unchanged to both CrashReporter
        // and CrashReport.
        String appId = LocalConfigStore.getString(CRASH_APP_ID, "");
        CrashReporter.init(this, appId);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setCrashHandleCallback(new PermissionReporter());
        // The false argument turns off the crash library's debug mode.
        CrashReport.initCrashReport(this, appId, false, strategy);
    }

    @Override
    public String getAndroidId() {
        // The Android ID comes from DeviceIdUtil through deviceInfo.getDeviceId.
        return deviceInfo.getDeviceId();
    }

    @Override
    public String getUid() {
        return deviceInfo.getUid();
    }

    @Override
    public String getServerUrl() {
        // Builds a new ServerConfig on each call instead of keeping one.
        return new ServerConfig(this).getServerUrl();
    }

    @Override
    public String getVersionName() {
        return deviceInfo.getVersionName();
    }

    @Override
    public String getCommitHash() {
        return deviceInfo.getCommitHash();
    }

    @Override
    public int getVersionCode() {
        return deviceInfo.getVersionCode();
    }

    @Override
    public String getMarket() {
        return "google";
    }

    /**
     * The app server's token; as the HTTP clients do, the uid stands for it until one is set.
     */
    @Override
    public String getToken() {
        String token = StatsApi.instance.getToken();
        return TextUtils.isEmpty(token) ? deviceInfo.getUid() : token;
    }

    @Override
    public String getLabel(Context context) {
        // Uses the given context's package name, not a label the user would see.
        return context.getPackageName();
    }

    /**
     * Web pages may be debugged in a debuggable build.
     */
    @Override
    public boolean isWebDebuggingEnabled() {
        // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute, which debug builds set.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Overlays start from the accessibility service while it is connected, else from the app.
     */
    @Override
    public void launch(Intent intent, OverlayResultListener resultListener, OverlayStateListener stateListener) {
        // With the service as context, BaseOverlay.createLayoutParams picks an accessibility
        // overlay window; with the application context it picks an application overlay.
        Context context = ReplyAccessibilityService.get() != null ? ReplyAccessibilityService.get() : this;
        OverlayManager.launchOverlay(context, intent, resultListener, stateListener);
    }

    /**
     * The user and this build, as the HTTP clients send them.
     */
    private DeviceInfo createDeviceInfo() {
        final PackageInfo packageInfo;
        try {
            // Flag 0 asks only for basic package info, which is enough for the version name and
            // code.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail. The checked exception is
            // rethrown unchecked, which stops onCreate.
            throw new IllegalStateException(e);
        }
        // The anonymous DeviceInfo leaves getCid and getCidHash at the interface's empty-string
        // defaults.
        return new DeviceInfo() {
            @Override
            public String getUid() {
                // Fetched from AccountManager on each call rather than captured once at startup.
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
                // Reads the int versionCode field of PackageInfo.
                return packageInfo.versionCode;
            }

            @Override
            public String getCommitHash() {
                // A fixed constant; AppInfoProvider shows it in brackets after the version name.
                return "2f7d1c4";
            }
        };
    }
}
