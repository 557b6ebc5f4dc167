/*
 * Full-screen dialog view that adds itself straight to the WindowManager, not through a Dialog,
 * and picks a window type that suits the context it was built with. Window parameters are built
 * lazily from the real display size and resized when the orientation changes. dismiss plays an
 * exit animation and removes the view from the window when it ends. The DismissListener is told
 * only when a removal really happened. The shown and dismissing flags stop a second animation and
 * are reset when an observed lifecycle is destroyed. A static list of weak references lets
 * dismissAll close every instance.
 */
package com.velsatro.base.widget;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class DialogOverlay extends LinearLayout implements LifecycleEventObserver {

    /**
     * Weak references, so listed dialogs can still be collected; dismissAll walks the list while
     * holding the class lock.
     */
    public static List<WeakReference<DialogOverlay>> instances;

    public DismissListener dismissListener;
    public Context context;
    public int orientation;
    public FrameLayout customContent;
    public TextView headerTitleView;
    public TextView contentTextView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public DisplayMetrics screenMetrics;
    public LinearLayout dialogContainer;
    public View dialogView;
    /**
     * dismiss does nothing until shown is true; dismissing blocks a second exit animation. Both
     * are cleared only on ON_DESTROY.
     */
    public boolean shown;
    public boolean dismissing;

    /**
     * Called after the view has been removed from the window.
     */
    public interface DismissListener {
        void onDismissed(final DialogOverlay dialog);
    }

    protected DialogOverlay() {
        super(null);
    }

    /**
     * The WindowManager is taken from the given context, so its window type must match the one
     * getWindowLayoutParams picks for that context.
     */
    public DialogOverlay(Context context) {
        super(context);
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public FrameLayout getCustomContent() {
        return customContent;
    }

    public LinearLayout getDialogContainer() {
        return dialogContainer;
    }

    public static View getDialogView(DialogOverlay instance) {
        return instance.dialogView;
    }

    public static void removeOverlayFromWindow(DialogOverlay instance) {
        instance.removeFromWindow();
    }

    private void runExitAnimation() {
        startExitAnimation();
    }

    /**
     * Cleared references are skipped; each dialog still applies its own shown and dismissing
     * checks.
     */
    public static void dismissAll() {
        synchronized (DialogOverlay.class) {
            for (WeakReference<DialogOverlay> overlayWeakReference : instances) {
                if (overlayWeakReference.get() != null) {
                    overlayWeakReference.get().dismiss();
                }
            }
        }
    }

    public ViewGroup.LayoutParams getDialogLayoutParams() {
        return dialogContainer.getLayoutParams();
    }

    public TextView getHeaderTitleView() {
        return headerTitleView;
    }

    public DisplayMetrics getScreenMetrics() {
        return screenMetrics;
    }

    /**
     * Hides dialogView when the animation starts and removes the whole overlay when it ends; the
     * same Animation runs on both views, and removeFromWindow does nothing once detached, so a
     * second end callback removes nothing more.
     */
    public final void startExitAnimation() {
        Animation animation =
                AnimationUtils.loadAnimation(getContext(), com.velsatro.cupid.R.anim.dialog_exit);
        animation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        getDialogView(DialogOverlay.this).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        DialogOverlay.removeOverlayFromWindow(DialogOverlay.this);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
        dialogContainer.startAnimation(animation);
        dialogView.startAnimation(animation);
    }

    /**
     * Removes the window and resets both flags when the observed owner is destroyed, so the dialog
     * can be shown again afterwards.
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_DESTROY)) {
            removeFromWindow();
            dismissing = false;
            shown = false;
        }
    }

    /**
     * Built once and cached: it covers the full real display, measured with getRealMetrics so
     * system bars are included, at origin 0,0. On a 1080x2400 display the window is 1080 wide and
     * 2400 tall. An Activity gets an attached dialog window, an AccessibilityService an
     * accessibility overlay, and any other context an application overlay, which needs the
     * draw-over-other-apps permission.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        if (this.layoutParams == null) {
            screenMetrics = new DisplayMetrics();
            windowManager
                    .getDefaultDisplay()
                    .getRealMetrics(screenMetrics);
            WindowManager.LayoutParams layoutParams = this.layoutParams;
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
            }
            this.layoutParams = layoutParams;
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.width = screenMetrics.widthPixels;
            layoutParams.height = screenMetrics.heightPixels;
            layoutParams.x = 0;
            layoutParams.y = 0;
            if (context instanceof Activity) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            } else if (context instanceof AccessibilityService) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            layoutParams.format = PixelFormat.TRANSLUCENT;
        }
        return layoutParams;
    }

    /**
     * Only an attached view is removed, so the listener fires at most once per attachment; removal
     * is immediate, and any exception is discarded.
     */
    public final void removeFromWindow() {
        try {
            if (this.isAttachedToWindow()) {
                windowManager.removeViewImmediate(DialogOverlay.this);
                if (dismissListener != null) {
                    dismissListener.onDismissed(DialogOverlay.this);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * When not shown, or already dismissing, this returns without animating. Off the main thread,
     * the animation is posted to this view's queue.
     */
    public synchronized DialogOverlay dismiss() {
        if (!shown || dismissing) {
            return this;
        }
        // Set before the animation starts, so a second call returns at once.
        this.dismissing = true;
        // Animations must start on the UI thread; post queues the work on this view's message
        // queue.
        if (Looper.getMainLooper().isCurrentThread()) {
            startExitAnimation();
        } else {
            post(this::runExitAnimation);
        }
        return this;
    }

    /**
     * Only a real change of orientation re-measures the display; a portrait 1080x2400 window
     * rotated to landscape becomes 2400x1080.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int screenOrientation = newConfig.orientation;
        if (screenOrientation != orientation) {
            try {
                orientation = screenOrientation;
                screenMetrics = new DisplayMetrics();
                windowManager
                        .getDefaultDisplay()
                        .getRealMetrics(screenMetrics);
                // Without layoutParams the view was never placed through getWindowLayoutParams, so
                // there is nothing to update; a detached view would make updateViewLayout throw.
                if (layoutParams != null && this.isAttachedToWindow()) {
                    layoutParams.width = screenMetrics.widthPixels;
                    layoutParams.height = screenMetrics.heightPixels;
                    windowManager.updateViewLayout(this, layoutParams);
                }
            } catch (Exception e) {
                Log.e("DialogOverlay", "update dialog layout fail", e);
            }
        }
    }

    static {
        instances = new LinkedList<>();
    }
}
