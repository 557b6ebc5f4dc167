/*
 * Static checks on accessibility state: whether accessibility is on system-wide, whether this
 * app's own service is listed as enabled in secure settings, and a way to reach the running
 * service's proxy. The settings check works without the service running, while getService depends
 * on ReplyAccessibilityService having connected.
 */
package app.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.velsatro.replyassistant.ReplyAccessibilityService;

import accessibility.proxy.AccessibilityProxy;

public class RpaManager {
    public static boolean isAccessibilityEnabled(Context context) {
        // Says only that some accessibility feature is on, not that this app's service is one of
        // them.
        return ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
    }

    /**
     * True when the app's own accessibility service is among the enabled ones in the secure
     * settings.
     */
    public static boolean isServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null)
            return false;
        ComponentName own = new ComponentName(context, ReplyAccessibilityService.class);
        // The setting is a colon-separated list of flattened component names. Each is parsed and
        // compared with this app's service component, so both short and full class-name forms
        // match.
        for (String service : TextUtils.split(services, ":")) {
            if (own.equals(ComponentName.unflattenFromString(service)))
                return true;
        }
        return false;
    }

    /**
     * The running service's proxy, or null.
     */
    public static AccessibilityProxy getService() {
        ReplyAccessibilityService service = ReplyAccessibilityService.get();
        return service == null ? null : service.proxy;
    }
}
