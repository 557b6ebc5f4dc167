/*
 * Unwraps the AndroidX Lifecycle that a Flutter plugin's activity binding holds inside a
 * HiddenLifecycleReference, so plugin code can observe the activity's lifecycle directly.
 */
package app.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

public class LifecycleUtils {
    @NonNull
    public static Lifecycle getLifecycle(@NonNull ActivityPluginBinding binding) {
        // Throws ClassCastException if binding.getLifecycle() returns anything other than a
        // HiddenLifecycleReference.
        return ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle();
    }
}
