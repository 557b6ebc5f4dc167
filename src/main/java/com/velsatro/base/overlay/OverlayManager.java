/*
 * Tracks floating overlays on the main thread as one current overlay plus a stack of earlier ones
 * held by weak references, so the manager never keeps a destroyed overlay alive. launchOverlay
 * posts to the main handler, and startOverlay then either shows an existing overlay of the
 * requested class or builds a new one by reflection. Before a new or restored overlay becomes
 * current, the old current one is pushed onto the stack. When the current overlay is destroyed, a
 * lifecycle observer pops the next one and shows it. Screen-off, rotation and close requests walk
 * the current overlay and the stack.
 */
package com.velsatro.base.overlay;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import device.support.PermissionUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OverlayManager {
    private static final String TAG = "OverlayManager";
    /**
     * LinkedList used as a stack: push and pop both work at the head, so index 0 is the most
     * recently covered overlay; the current overlay is not in it.
     */
    public static final LinkedList<WeakReference<? extends LifecycleOverlay>> overlayStack;
    /**
     * Overlay on top of the screen; kept out of overlayStack and restored from it when it is
     * destroyed.
     */
    public static WeakReference<? extends LifecycleOverlay> currentOverlay;
    /**
     * Created lazily by postDelayedToMain and bound to the main looper, so every posted task runs
     * on the UI thread.
     */
    public static Handler mainHandler;

    static {
        overlayStack = new LinkedList<>();
    }

    public static void emptyTask() {
        return;

    }

    /**
     * Guards the one-time creation of mainHandler.
     */
    public static final Object lock = new Object();

    public static void emptyHook() {
    }

    public static void emptyCallback() {
    }

    public static LinkedList getOverlayStack() {
        return overlayStack;
    }

    public static void setCurrentOverlay(WeakReference overlay) {
        currentOverlay = overlay;
    }

    /**
     * Tags only the current overlay with the name, but finishAllOverlays then destroys only the
     * stacked overlays; each step has its own try so a failure in the first still lets the stack
     * be cleared.
     */
    public static void closeOverlay(final String name) {
        try {
            if (getCurrentOverlay() != null)
                getCurrentOverlay().setName(name);
        } catch (Exception e) {
            Log.e(TAG, "close overlay fail", e);
        }
        try {
            finishAllOverlays();
        } catch (Exception e) {
            Log.e(TAG, "close stack overlay fail", e);
        }
    }

    public static LifecycleOverlay getCurrentOverlay() {
        return currentOverlay != null ? currentOverlay.get() : null;
    }

    /**
     * Skips overlays already collected or already being destroyed; markSkipDestroy is called
     * before destroyImmediately, and any exception is logged rather than thrown.
     */
    public static void finishOverlay(WeakReference<? extends LifecycleOverlay> overlay) {
        LifecycleOverlay lifecycleOverlay = overlay.get();
        if (lifecycleOverlay != null && !lifecycleOverlay.isDestroying()) {
            try {
                lifecycleOverlay.markSkipDestroy();
                lifecycleOverlay.destroyImmediately();
            } catch (Exception e) {
                Log.e(TAG, "finish overlay fail", e);
            }
        }
    }

    /**
     * Iterates over a copy, so any change made to overlayStack while overlays are destroyed cannot
     * disturb the loop; the stack is emptied afterwards even for entries that were already
     * collected.
     */
    public static void finishAllOverlays() {
        new ArrayList<>(overlayStack).forEach(OverlayManager::finishOverlay);
        overlayStack.clear();
    }

    // Stops at the first overlay that is kept open on screen off.
    public static void closeOnScreenOff() {
        // The current overlay is put first, so it is checked before the stacked overlays, which
        // follow from newest to oldest.
        List<WeakReference<? extends LifecycleOverlay>> all =
                new LinkedList<>(overlayStack);
        if (currentOverlay != null) {
            all.add(0, currentOverlay);
        }
        for (WeakReference<? extends LifecycleOverlay> item : all) {
            LifecycleOverlay lifecycleOverlay = item.get();
            if (lifecycleOverlay != null && !lifecycleOverlay.isDestroying()) {
                try {
                    if (lifecycleOverlay.isKeepOnScreenOff()) {
                        return;
                    }
                    lifecycleOverlay.setName("screen_off");
                    finishOverlay(item);
                } catch (Exception e) {
                    Log.e(TAG, "finish overlay fail", e);
                }
            }
        }
    }

    /**
     * Always posted, so closeOnScreenOff touches the overlays on the main thread, whatever thread
     * reports screen off.
     */
    public static void handleScreenOff() {
        postToMain(OverlayManager::closeOnScreenOff);
    }

    /**
     * The current overlay is notified without a lifecycle check, while stacked overlays are
     * skipped once their lifecycle has reached DESTROYED; one failure stops the loop and is
     * logged.
     */
    public static void dispatchOrientationChange(final int orientation) {
        try {
            if (getCurrentOverlay() != null) {
                getCurrentOverlay().onRotationChanged(orientation);
            }
            if (overlayStack.size() > 0) {
                for (WeakReference<? extends LifecycleOverlay> item : overlayStack) {
                    LifecycleOverlay overlay = item.get();
                    if (overlay != null && overlay.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                        overlay.onRotationChanged(orientation);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dispatch orientation change fail", e);
        }
    }

    public static void postToMain(Runnable runnable) {
        postDelayedToMain(runnable, 0);
    }

    /**
     * Double-checked creation of the handler; a delay of zero or less posts the task to run as
     * soon as possible rather than delayed.
     */
    public static void postDelayedToMain(Runnable runnable, long delayMillis) {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        if (delayMillis > 0) {
            mainHandler.postDelayed(runnable, delayMillis);
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * An overlay already finished is hidden before it is stacked; a collected reference is still
     * pushed.
     */
    public static void pushToStack(WeakReference<? extends LifecycleOverlay> overlay) {
        LifecycleOverlay lifecycleOverlay = overlay.get();
        if (lifecycleOverlay != null && lifecycleOverlay.isFinished()) {
            lifecycleOverlay.hideView();
        }
        overlayStack.push(overlay);
    }

    /**
     * Returns silently without a target component, since startOverlay needs the class name;
     * otherwise the work is deferred to the main thread.
     */
    public static void launchOverlay(
            Context context,
            Intent intent,
            OverlayResultListener listener,
            OverlayStateListener stateListener) {
        if (intent == null) {
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        postToMain(() -> startOverlay(context, component, listener, intent, stateListener));
    }

    public static void startOverlay(
            Context context,
            ComponentName component,
            OverlayResultListener listener,
            Intent intent,
            OverlayStateListener stateListener) {
        try {
            // Accessibility services and activities can add their own windows, so the
            // draw-over-other-apps permission is checked only for other contexts.
            if (!(context instanceof AccessibilityService)
                    && !(context instanceof Activity)
                    && !PermissionUtils.canDrawOverlays(context)) {
                return;
            }
            Class<?> clazz = Class.forName(component.getClassName());
            // Reuse case: if the current overlay already has the requested class and its view is
            // attached, it only gains the listener and is shown again; the intent and state
            // listener are not applied to it.
            if (getCurrentOverlay() != null && getCurrentOverlay().getClass().equals(clazz) &&
                    getCurrentOverlay().getViewNow().isAttachedToWindow()) {
                if (listener != null) {
                    getCurrentOverlay().addListener(listener);
                }
                getCurrentOverlay().showView();
                return;
            }
            // Restore case: a stacked overlay of the same class with an attached view is moved to
            // the top, and the old current overlay takes its place on the stack; here no listener
            // is added.
            for (int i = 0; i < overlayStack.size(); i++) {
                WeakReference<? extends LifecycleOverlay> item = overlayStack.get(i);
                LifecycleOverlay lifecycleOverlay = item.get();
                if (lifecycleOverlay != null && lifecycleOverlay.getClass().equals(clazz) &&
                        lifecycleOverlay.getViewNow().isAttachedToWindow()) {
                    if (getCurrentOverlay() != null) {
                        pushToStack(currentOverlay);
                    }
                    overlayStack.remove(item);
                    currentOverlay = item;
                    if (getCurrentOverlay() != null) {
                        getCurrentOverlay().showView();
                    }
                    return;
                }
            }
            // The overlay class must have a public constructor taking a single Context, or this
            // throws and the error is logged.
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            LifecycleOverlay overlay = (LifecycleOverlay) constructor.newInstance(context);
            overlay.setIntent(intent);
            if (listener != null) {
                overlay.addListener(listener);
            }
            if (stateListener != null) {
                overlay.addCallback(stateListener);
            }
            LifecycleOverlay.scheduleDestroy(overlay);
            // On destroy the observer removes itself; only if the destroyed overlay is still
            // current does it pop the next one, or null on an empty stack, and show it.
            overlay.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event.equals(Lifecycle.Event.ON_DESTROY)) {
                        source.getLifecycle().removeObserver(this);
                        if (source != getCurrentOverlay()) {
                            return;
                        }
                        setCurrentOverlay(
                                overlayStack.size() > 0 ? overlayStack.pop() : null);
                        if (getCurrentOverlay() != null) {
                            getCurrentOverlay().showView();
                        }
                    }
                }
            });
            // A collected current reference is dropped instead of pushed, so the stack holds no
            // empty entry from it.
            if (currentOverlay != null && currentOverlay.get() != null)
                pushToStack(currentOverlay);
            currentOverlay = new WeakReference<>(overlay);
            // Shown at once, as a reused or restored overlay is.
            overlay.showView();
            // With FLAG_ACTIVITY_CLEAR_TASK, every stacked overlay, including the one just pushed,
            // is destroyed, and only the new overlay stays as current.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) > 0) {
                finishAllOverlays();
            }
        } catch (Exception e) {
            Log.e(TAG, "start overlay error", e);
        }
    }
}
