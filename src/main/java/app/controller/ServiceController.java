package app.controller;

import android.accessibilityservice.AccessibilityService;

import com.velsatro.replyassistant.ScreenStateReceiver;

/**
 * What runs while the accessibility service runs: the screen state receiver.
 */
public class ServiceController {
    public final ScreenStateReceiver screenStateReceiver;

    public ServiceController(AccessibilityService service) {
        screenStateReceiver = new ScreenStateReceiver(service);
    }

    public void start() {
        screenStateReceiver.register();
    }

    public void stop() {
        screenStateReceiver.unregister();
    }
}
