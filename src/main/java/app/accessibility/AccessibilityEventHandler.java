package app.accessibility;

import android.view.accessibility.AccessibilityEvent;

import accessibility.proxy.AccessibilityServiceProxyImpl;

/**
 * Where the accessibility service's events reach the rest of the app.
 */
public class AccessibilityEventHandler implements EventListener {
    public final AccessibilityServiceProxyImpl proxy;

    public AccessibilityEventHandler(AccessibilityServiceProxyImpl proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean onEvent(AccessibilityEvent event) {
        return false;
    }
}
