/*
 * Callbacks notified when an accessibility service is attached or its work is interrupted.
 */
package app.resources;

import android.accessibilityservice.AccessibilityService;

import org.jetbrains.annotations.NotNull;

public interface AccessibilityListener {
    void onServiceAttached(@NotNull final AccessibilityService service);

    void onServiceInterrupted();
}
