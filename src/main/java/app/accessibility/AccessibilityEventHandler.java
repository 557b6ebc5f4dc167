package app.accessibility;

import android.view.accessibility.AccessibilityEvent;

import com.velsatro.replyassistant.ReplyApplication;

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
        // Another app's window coming up may bring the sidebar.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null
                && !event.getPackageName().toString().equals(proxy.getService().getPackageName())) {
            ReplyApplication.currentInstance().getSidebar().onAppForeground();
        }
        return false;
    }
}
