/*
 * Bridges screen-state broadcasts to the app's UI. The constructor makes this object the
 * receiver's listener, start and stop register and unregister the receiver, and each callback
 * forwards to the application's sidebar or OverlayManager. Screen-on does nothing, and both unlock
 * signals end in the same sidebar onUnlocked call.
 */
package app.controller;

import android.accessibilityservice.AccessibilityService;

import com.velsatro.base.overlay.OverlayManager;
import com.velsatro.replyassistant.ReplyApplication;
import com.velsatro.replyassistant.ScreenStateReceiver;

/**
 * What runs while the accessibility service runs: the screen state receiver, whose screen-off and
 * unlock reach the sidebar and the overlays.
 */
public class ServiceController implements ScreenStateReceiver.ScreenStateListener {
    public final ScreenStateReceiver screenStateReceiver;

    public ServiceController(AccessibilityService service) {
        screenStateReceiver = new ScreenStateReceiver(service);
        screenStateReceiver.setListener(this);
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
        // Reaches the sidebar through ReplyApplication.currentInstance(), which is null before the
        // application's onCreate, so these callbacks rely on the application having started.
        ReplyApplication.currentInstance().getSidebar().onScreenOff();
        OverlayManager.handleScreenOff();
    }

    @Override
    public void onUserPresent() {
        ReplyApplication.currentInstance().getSidebar().onUnlocked();
    }

    @Override
    public void onUserUnlocked() {
        // Same call as onUserPresent, so the sidebar may get onUnlocked from either broadcast.
        ReplyApplication.currentInstance().getSidebar().onUnlocked();
    }

    public void start() {
        screenStateReceiver.register();
    }

    public void stop() {
        screenStateReceiver.unregister();
    }
}
