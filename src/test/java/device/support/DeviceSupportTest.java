/*
 * Robolectric tests of SystemUtils and PermissionUtils on the shared test application: dp-to-pixel
 * rounding, the Android version string, ROM naming from system properties, and the intent that
 * opens accessibility settings for a given service class. The ROM test overrides properties one
 * after another, and each override stays in force, so every assertion there depends on the
 * overrides made before it.
 */
package device.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceSupportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dp2pxRoundsToNearestPixel() {
        // At density 2.75, 10 dp is 27.5 px and 1 dp is 2.75 px, so expecting 28 and 3 shows that
        // a half rounds up and fractions are not cut off.
        app.getResources().getDisplayMetrics().density = 2.75f;
        assertEquals(28, SystemUtils.dp2px(app, 10f));
        assertEquals(3, SystemUtils.dp2px(app, 1f));
    }

    @Test
    public void versionAndRomName() {
        assertEquals("Android" + Build.VERSION.RELEASE, SystemUtils.getAndroidVersion());
        // An empty display id must give the fixed fallback name, not an empty string.
        ShadowSystemProperties.override("ro.build.display.id", "");
        assertEquals("其它", SystemUtils.getRomName());
        ShadowSystemProperties.override("ro.build.display.id", "AP3A.1");
        assertEquals("AP3A.1", SystemUtils.getRomName());
        // The display id set above is still in force, so the MIUI result shows that the MIUI
        // version property wins over the display id, with the incremental build appended.
        ShadowSystemProperties.override("ro.build.version.incremental", "X");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals("MIUI V12 X", SystemUtils.getRomName());
    }

    @Test
    public void accessibilitySettingsPointAtTheService() {
        PermissionUtils.Companion.openAccessibilitySettings(app, DeviceSupportTest.class);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, intent.getAction());
        // The service is identified as package/class, and the same value must appear both as a
        // direct extra and inside the show-fragment-args bundle.
        String flat = new ComponentName(app.getPackageName(), DeviceSupportTest.class.getName()).flattenToString();
        assertEquals(flat, intent.getStringExtra(":settings:fragment_args_key"));
        assertEquals(flat, intent.getBundleExtra(":settings:show_fragment_args").getString(":settings:fragment_args_key"));
    }
}
