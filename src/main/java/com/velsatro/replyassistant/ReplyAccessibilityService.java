/*
 * A thin AccessibilityService that hands its lifecycle and events to an
 * AccessibilityServiceProxyImpl and publishes itself in a static field once connected. onCreate
 * attaches the proxy and routes rotation changes to OverlayManager before the proxy's own setup
 * runs. onDestroy clears the static field before releasing the proxy, so get() stops returning a
 * service that is being torn down.
 */
package com.velsatro.replyassistant;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.velsatro.base.overlay.OverlayManager;

import accessibility.proxy.AccessibilityServiceProxyImpl;

/**
 * The app's accessibility service; its work is done by the proxy.
 */
public class ReplyAccessibilityService extends AccessibilityService {
    private static ReplyAccessibilityService connected;

    public final AccessibilityServiceProxyImpl proxy = new AccessibilityServiceProxyImpl();

    /**
     * The connected service, or null.
     */
    public static ReplyAccessibilityService get() {
        return connected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy.attachService(this);
        proxy.setRotationListener(OverlayManager::dispatchOrientationChange);
        proxy.onCreate();
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Set on connect rather than in onCreate, so get() stays null until the system has bound
        // the service.
        connected = this;
        proxy.onServiceConnected();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        proxy.onAccessibilityEvent(event);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        connected = null;
        proxy.release();
        super.onDestroy();
    }
}
