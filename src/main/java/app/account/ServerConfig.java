/*
 * Supplies the log and server base URLs from the local config store, with fixed fallbacks when no
 * value is stored; isEnabled always returns true.
 */
package app.account;

import android.content.Context;

import device.support.LocalConfigStore;

public class ServerConfig {
    public Context context;

    public ServerConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isEnabled() {
        return true;
    }

    public String getLogBaseUrl() {
        return LocalConfigStore.getString("LOG_BASE_URL", "http://203.0.113.10:9096");
    }

    public String getServerUrl() {
        return LocalConfigStore.getString("SERVER_URL", "http://203.0.113.10:12884");
    }
}
