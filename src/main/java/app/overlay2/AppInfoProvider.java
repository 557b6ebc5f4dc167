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
    String getDescription();

    /** The user's uid. */
    String getSummary();

    /** The server's base URL. */
    String getVersion();

    /** The version name. */
    String getIconUrl();

    /** What follows the version name in brackets. */
    String getTitle();

    /** The version code. */
    int getPriority();

    /** The market the app comes from. */
    String getTag();

    /** The login token. */
    String getKey();

    /** The label entries report as their package name. */
    String getLabel(Context context);

    /** Whether web pages may be debugged. */
    boolean isEnabled();

    void launch(Intent intent, OverlayResultListener resultListener, OverlayStateListener stateListener);
}
