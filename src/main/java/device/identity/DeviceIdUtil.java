package device.identity;

import android.provider.Settings;

import com.velsatro.replyassistant.ReplyApplication;

public class DeviceIdUtil {
    /**
     * This device's Android ID, which stays the same for the app on this device.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(ReplyApplication.currentInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
