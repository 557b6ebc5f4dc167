/*
 * Stand-in for Flutter's embedding, which no registry here serves: a plug-in's binding to the
 * activity, which the Flutter engine hands in. Only the member the app calls.
 */
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityPluginBinding {
    /**
     * The activity's lifecycle, wrapped in a HiddenLifecycleReference.
     */
    Object getLifecycle();
}
