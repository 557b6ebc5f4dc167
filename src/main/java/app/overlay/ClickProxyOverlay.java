/*
 * Small overlay window that clicks itself after it is attached, runs a caller's action inside that
 * click, then removes itself. showOverlay stores the click delay, installs the click listener and
 * adds the view. onAttachedToWindow sets the attached flag and posts the click, and the listener
 * runs the action and posts removeSelf. The attached flag, set and cleared by the attach
 * callbacks, stops the view from being added twice or removed when it is not shown.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import device.support.SystemUtils;

public class ClickProxyOverlay extends FrameLayout {

    /**
     * Delay in ms from attach to the self-click. showOverlay overwrites it before adding the view,
     * and a value of zero or less clicks at once.
     */
    public long delayMillis = 200;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public boolean attached;
    /**
     * Top-left position of the window in pixels; it is read only when the layout params are first
     * built.
     */
    public int offsetX = SystemUtils.dp2px(getContext(),10);
    public int offsetY = SystemUtils.dp2px(getContext(),200);


    public ClickProxyOverlay(@NonNull Context context) {
        this(context, null);
    }

    public ClickProxyOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickProxyOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ClickProxyOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    private void runThenDismiss(Runnable runnable, long dismissDelay, View v) {
        if (runnable != null) {
            try {
                // An exception from the action is logged, so the overlay is still removed
                // afterwards.
                runnable.run();
            } catch (Exception e) {
                Log.e("ClickProxyOverlay", "perform fail", e);
            }
        }

        // Posted to the main looper, so removal happens dismissDelay ms after the click even when
        // the action finishes at once.
        new Handler(Looper.getMainLooper()).postDelayed(this::removeSelf, dismissDelay);// 移除自我
    }

    private void removeSelf() {
        // Skips removal when the view was never added or is already detached, so removeView is
        // never called for a view the window manager does not hold.
        if (windowManager != null && attached) {
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
                Log.e("ClickProxyOverlay", "remove view fail", e);
            }
        }
    }

    private void clickSelf() {
        performClick();
    }

    public void showOverlay(Runnable runnable, long clickDelay,long dismissDelay, boolean focusable) {
        Log.d("ClickProxyOverlay", "before perform, attached:" + attached);
        delayMillis = clickDelay;

        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // Has to run before addView, because it only changes the cached params, which take effect
        // when they are passed in.
        setWindowFocusable(focusable);
        // Replaces any earlier listener. If the view is already attached, no new add or attach
        // happens, so this action waits for the next click.
        setOnClickListener(v -> runThenDismiss(runnable, dismissDelay, v));

        try {
            if (!attached) {
                windowManager.addView(this, getWindowLayoutParams());
                Log.d("ClickProxyOverlay", "add view success");
            }
        } catch (Exception e) {
            Log.e("ClickProxyOverlay", "add view fail", e);
        }
    }


    public WindowManager.LayoutParams getWindowLayoutParams() {
        if (layoutParams == null) {
            // Params are built once and cached, so later changes to offsetX or offsetY do not move
            // the window. A TYPE_ACCESSIBILITY_OVERLAY window needs an accessibility service
            // context; otherwise addView fails and showOverlay logs the error.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);

            // The MATCH_PARENT size above is replaced by a 10dp square, placed from the top-left
            // corner by x and y.
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.width = SystemUtils.dp2px(getContext(),10);
            layoutParams.height = SystemUtils.dp2px(getContext(),10);
            layoutParams.x = offsetX;
            layoutParams.y = offsetY;

        }
        return layoutParams;
    }


    public void showOverlayDefault(Runnable runnable,boolean focusable) {
        // Clicks 200 ms after attach and removes the window 500 ms after the click, so it is shown
        // for about 700 ms in all.
        showOverlay(runnable, 200, 500L, focusable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set in the attach callback rather than after addView, so it follows the real window
        // state that removeSelf and showOverlay check.
        attached = true;

        // 挂到窗口后自动点击自身，触发传入的操作
        if (this.delayMillis <= 0) {
            performClick();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(this::clickSelf, delayMillis);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Marks the node so that accessibility clients reading the node extras can tell this proxy
        // view apart.
        info.getExtras().putBoolean("is_proxy", true);
    }

    public void setWindowFocusable(boolean focusable) {
        final WindowManager.LayoutParams wmParams = getWindowLayoutParams();
        if (focusable) {
            // Clearing FLAG_NOT_FOCUSABLE lets the window take focus. The change reaches the
            // window only through a later addView with these params.
            wmParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    }
}
