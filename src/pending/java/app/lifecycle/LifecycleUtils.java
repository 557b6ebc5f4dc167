package app.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import fa.c_2;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

public class LifecycleUtils {
    @NonNull
    public static Lifecycle getLifecycle2(@NonNull c_2 binding) {
        // Throws ClassCastException if binding.a() returns anything other than a
        // HiddenLifecycleReference.
        return ((HiddenLifecycleReference) binding.a()).getLifecycle();
    }
}
