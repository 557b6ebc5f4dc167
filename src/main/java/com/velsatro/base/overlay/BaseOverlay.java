package com.velsatro.base.overlay;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;

import device.support.SystemUtils;

/**
 * The app's own overlay: windows it adds itself over other apps, from the accessibility service
 * when it is started from there. Dismissing it tells its listeners and ends its lifecycle, so the
 * stack brings back the overlay it covered.
 */
public abstract class BaseOverlay extends LifecycleOverlay {
    public final Context context;
    public final WindowManager windowManager;

    public BaseOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public Context getContext() {
        return context;
    }

    /**
     * A window that takes no focus and lies top-left in screen coordinates: an accessibility
     * overlay from the service, an application overlay from any other context.
     */
    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = context instanceof AccessibilityService
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    public int dpToPx(float dp) {
        return SystemUtils.dp2px(context, dp);
    }

    /**
     * Called first when the overlay is dismissed.
     */
    public void onPrepare() {
    }

    public void dismiss() {
        onPrepare();
        for (OverlayResultListener listener : new ArrayList<>(listeners)) {
            listener.onResult(new OverlayResult(Activity.RESULT_CANCELED, new Intent()));
        }
        super.destroyImmediately();
    }

    /**
     * The stack ends the overlay: its windows go with the dismiss.
     */
    @Override
    public void destroyImmediately() {
        dismiss();
    }
}
