/*
 * Registers ScreenStateReceiver with a listener that records one word per callback, then
 * broadcasts screen on, screen off, user present and user unlocked. The test checks the order in
 * which they are relayed and that nothing more arrives after unregister.
 */
package com.velsatro.replyassistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private void sendAll() {
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_USER_PRESENT, Intent.ACTION_USER_UNLOCKED}) {
            context.sendBroadcast(new Intent(action));
        }
        // Broadcasts are delivered on the main looper, so it is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void relaysWhileRegistered() {
        ScreenStateReceiver receiver = new ScreenStateReceiver(context);
        receiver.setListener(new ScreenStateReceiver.ScreenStateListener() {
            public void onScreenOn() { events.add("on"); }
            public void onScreenOff() { events.add("off"); }
            public void onUserPresent() { events.add("present"); }
            public void onUserUnlocked() { events.add("unlocked"); }
        });
        receiver.register();
        // Although the receiver is registered twice, each broadcast reaches the listener once, as
        // the four-item list shows.
        receiver.register();
        sendAll();
        assertEquals(List.of("on", "off", "present", "unlocked"), events);

        // After unregister the same four broadcasts add nothing, and the size stays at 4.
        receiver.unregister();
        sendAll();
        assertEquals(4, events.size());
    }
}
