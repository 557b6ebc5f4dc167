/*
 * Reports whether the device runs Android Q (API 29) or later, using either BuildCompat or
 * SDK_INT.
 */
package accessibility.tree;

import android.os.Build;

import androidx.core.os.BuildCompat;

public class SdkChecker {
    public static boolean isSupported() {
        return BuildCompat.isAtLeastQ() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
