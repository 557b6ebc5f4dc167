package accessibility.tree;

import android.os.Build;

import platform.BuildInfo;

public class SdkChecker {
    /**
     * True on Android Q or later by either check.
     */
    public static boolean isSupported() {
        return BuildInfo.isAtLeastQ() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
