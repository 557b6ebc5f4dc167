/*
 * Broadcast receiver registered at runtime on the given context for screen on, screen off, user
 * present and user unlocked. It forwards each of these actions to one optional listener. The
 * registered flag turns repeated register or unregister calls into no-ops. Failures are swallowed,
 * which leaves the flag unchanged.
 */
package com.velsatro.replyassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateReceiver extends BroadcastReceiver {
    public interface ScreenStateListener {
        void onScreenOn();
        void onScreenOff();

        void onUserPresent();

        /**
         * Has an empty default, so listeners that do not care about unlock need not implement it.
         */
        default void onUserUnlocked() {}
    }

    public Context context;
    public boolean registered;
    public ScreenStateListener listener;

    public ScreenStateReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        if (registered) {
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_USER_UNLOCKED);
            // Screen on and off broadcasts reach only receivers registered at runtime like this
            // one, not receivers declared in the manifest.
            context.registerReceiver(this, intentFilter);
            // Set only after registration succeeds, so a failed register can be retried.
            registered = true;
        } catch (Exception e) {

        }
    }

    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(this);
                // Stays true if unregistering throws, so a later unregister tries again.
                registered = false;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is read when each broadcast arrives, so setListener works before or after
        // register, and null means the event is dropped.
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON: {
                if (listener != null) {
                    listener.onScreenOn();
                }
                break;
            }
            case Intent.ACTION_SCREEN_OFF: {
                if (listener != null) {
                    listener.onScreenOff();
                }
                break;
            }
            case Intent.ACTION_USER_PRESENT: {
                if (listener != null) {
                    listener.onUserPresent();
                }
                break;
            }
            case Intent.ACTION_USER_UNLOCKED: {
                if (listener != null) {
                    listener.onUserUnlocked();
                }
                break;
            }
        }
    }
}
