package app.overlay2;

import android.content.Context;
import android.content.Intent;

import com.velsatro.base.overlay.OverlayResultListener;
import com.velsatro.base.overlay.OverlayStateListener;

/**
 * What the app tells its screens and overlays about itself, and how it starts an overlay.
 */
public interface AppInfoProvider {
    /** The Android ID. */
    String getAndroidId();

    /** The user's uid. */
    String getUid();

    /** The server's base URL. */
    String getServerUrl();

    /** The version name. */
    String getVersionName();

    /** The build's commit, shown after the version name in brackets. */
    String getCommitHash();

    /** The version code. */
    int getVersionCode();

    /** The market the app comes from. */
    String getMarket();

    /** The login token. */
    String getToken();

    /** The label entries report as their package name. */
    String getLabel(Context context);

    /** Whether web pages may be debugged. */
    boolean isWebDebuggingEnabled();

    void launch(Intent intent, OverlayResultListener resultListener, OverlayStateListener stateListener);
}
