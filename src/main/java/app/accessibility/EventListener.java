package app.accessibility;

import android.view.accessibility.AccessibilityEvent;

public interface EventListener {
    /**
     * True when the event was handled.
     */
    boolean onEvent(AccessibilityEvent event);
}
