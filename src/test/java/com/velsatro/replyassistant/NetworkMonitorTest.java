/*
 * Checks NetworkMonitor against Robolectric's shadow ConnectivityManager. The first test registers
 * itself on the default EventBus and turns monitors on without and then with the network-state
 * permission. It then calls the registered callbacks by hand and compares the posted event
 * messages with the lines logged under the ReplyApplication tag. The second test sets the active
 * network's capabilities and the default-network flag, then reads the static status check.
 */
package com.velsatro.replyassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import event.EventMessage;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    /**
     * Message strings from each EventMessage the bus hands to onEvent, in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage<?> message) {
        events.add(message.message);
    }

    @After
    public void tearDown() {
        // The default bus is shared by the whole process, so the subscription made in the first
        // test is removed here and later tests on the same bus reach no handler of this instance.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void availableAndLostNetworksReachTheBusAndTheApplication() {
        EventBus.getDefault().register(this);
        // Without ACCESS_NETWORK_STATE, turnOn is expected to register no network callback at all.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        new NetworkMonitor(app).turnOn();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // A second monitor, now with the permission; its callbacks are the only ones in the
        // shadow's list, since the first monitor registered none.
        new NetworkMonitor(app).turnOn();
        // Each log line is expected to end with this network's string form.
        Network network = ShadowNetwork.newInstance(7);
        // Each registered callback gets an available and then a lost call for the same network,
        // which fixes the order expected of both the events and the log lines.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onLost(network);
        }

        assertEquals(Arrays.asList("MESSAGE_ON_NETWORK_AVAILABLE", "MESSAGE_ON_NETWORK_LOST"), events);
        List<String> logged = new ArrayList<>();
        // Only the message text of entries under the ReplyApplication tag is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReplyApplication")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("MESSAGE_ON_NETWORK_AVAILABLE " + network, "MESSAGE_ON_NETWORK_LOST " + network), logged);
    }

    @Test
    public void networkStatusNeedsAValidatedActiveNetwork() {
        Network network = connectivity.getActiveNetwork();
        // Gives the shadow's active network a capability set holding VALIDATED alone.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        assertEquals(NetworkMonitor.NETWORK_VALID, NetworkMonitor.getNetworkStatus(app));

        // The capabilities stay validated, but with the default network inactive the status is
        // expected to turn invalid, so both conditions are needed for NETWORK_VALID.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        assertEquals(NetworkMonitor.NETWORK_INVALID, NetworkMonitor.getNetworkStatus(app));
    }
}
