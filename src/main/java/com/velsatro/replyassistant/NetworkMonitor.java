/*
 * Reports connectivity in two ways. getNetworkStatus is a one-shot static query that maps the
 * active network to one of three int codes. The instance is a NetworkCallback that, once turnOn
 * registers it, posts each availability or loss as an EventMessage to the default EventBus. It
 * also passes the same event, with the Network attached, to ReplyApplication.currentInstance()
 * when one exists. turnOff unregisters only after turnOn has fetched the manager.
 */
package com.velsatro.replyassistant;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import androidx.annotation.NonNull;

import com.velsatro.base.ReflectModel;

import event.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Network callback that forwards availability and loss to the event bus and to the current
 * ReplyApplication. It is active only between turnOn and turnOff.
 */
@ReflectModel
public class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public static final String TAG = "NetworkMonitor";

    public static final int NETWORK_INVALID = -1;
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_VALID = 1;

    private ConnectivityManager mConnectivityManager;
    private Context mContext;

    public NetworkMonitor(Context context) {
        mContext = context;
    }

    /**
     * A network counts as valid only if it is active and has the VALIDATED capability. No active
     * network, missing capabilities or no validation all give NETWORK_INVALID. Any exception, such
     * as a SecurityException without the network-state permission, gives NETWORK_UNKNOWN.
     */
    public static int getNetworkStatus(Context context) {
        try {
            ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
            Network network = cm.getActiveNetwork();
            if (network == null) return NETWORK_INVALID;
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null) {
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return NETWORK_VALID;
                } else {
                    return NETWORK_INVALID;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get network state fail", e);
            return NETWORK_UNKNOWN;
        }
        return NETWORK_INVALID;
    }

    private void logSpecial(String msg) {
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        // The bus event carries only the name, while the direct call below also passes the Network
        // as its payload.
        EventBus.getDefault().post(new EventMessage<>("MESSAGE_ON_NETWORK_AVAILABLE"));
        if (ReplyApplication.currentInstance() != null) {
            ReplyApplication.currentInstance().onEvent(new EventMessage<>("MESSAGE_ON_NETWORK_AVAILABLE", network));
        }
        logSpecial("onNetworkAvailable");
    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        EventBus.getDefault().post(new EventMessage<>("MESSAGE_ON_NETWORK_LOST"));
        if (ReplyApplication.currentInstance() != null) {
            ReplyApplication.currentInstance().onEvent(new EventMessage<>("MESSAGE_ON_NETWORK_LOST", network));
        }
        logSpecial("onNetworkLost");
    }

    public void turnOff() {
        if (mConnectivityManager != null) {
            // The manager rejects unregistering a callback that is not registered, so each turnOff
            // should follow one successful turnOn.
            mConnectivityManager.unregisterNetworkCallback(this);
        }
    }

    public void turnOn() {
        // Without ACCESS_NETWORK_STATE, registering would throw, so this returns quietly and no
        // callbacks ever fire.
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkRequest request = new NetworkRequest.Builder().build();
        // The same callback object cannot be registered twice, so turnOn should not be called
        // again before turnOff.
        mConnectivityManager.registerNetworkCallback(request, this);
    }
}
