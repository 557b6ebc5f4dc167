package com.velsatro.base.overlay;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay window that OverlayManager stacks. Its lifecycle is CREATED once built, RESUMED while
 * its view shows, STARTED while hidden under another overlay, and DESTROYED when it ends. A
 * subclass needs a public (Context) constructor and keeps its root view in {@link #view}.
 */
public abstract class LifecycleOverlay implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    public final List<OverlayResultListener> listeners = new ArrayList<>();
    public final List<OverlayStateListener> callbacks = new ArrayList<>();
    public View view;
    public Intent intent;
    /** Why the overlay is closed, as OverlayManager tags it (a caller's name, "screen_off"). */
    public String name;
    /** Kept open when the screen goes off. */
    public boolean keepOnScreenOff;
    public boolean destroying;
    public boolean skipDestroy;

    public LifecycleOverlay() {
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void addListener(OverlayResultListener listener) {
        listeners.add(listener);
    }

    public void addCallback(OverlayStateListener callback) {
        callbacks.add(callback);
    }

    public boolean isKeepOnScreenOff() {
        return keepOnScreenOff;
    }

    public boolean isDestroying() {
        return destroying;
    }

    /**
     * Shown at least once: its start is over.
     */
    public boolean isFinished() {
        return !destroying && lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public View getViewNow() {
        return view;
    }

    public void showView() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    public void hideView() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
    }

    /**
     * Called with the new orientation while the overlay is alive.
     */
    public void onRotationChanged(int orientation) {
    }

    /**
     * The destroy is done now, so the one scheduled at launch does nothing.
     */
    public void markSkipDestroy() {
        skipDestroy = true;
    }

    /**
     * Takes the view out of its window and ends the lifecycle.
     */
    public void destroyImmediately() {
        destroying = true;
        if (view != null && view.isAttachedToWindow()) {
            ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(view);
        }
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
    }

    /**
     * Ends the launched overlay once its view leaves the window: the destroy is posted to the main
     * thread, and skipped when the overlay was destroyed at once.
     */
    public static void scheduleDestroy(final LifecycleOverlay overlay) {
        if (overlay.view == null) {
            return;
        }
        overlay.view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                OverlayManager.postToMain(() -> {
                    if (!overlay.skipDestroy && !overlay.destroying) {
                        overlay.destroyImmediately();
                    }
                });
            }
        });
    }
}
