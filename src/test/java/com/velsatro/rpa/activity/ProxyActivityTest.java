/*
 * Checks that ProxyActivity, given a targetPackage extra, starts that package's launcher activity
 * and then finishes itself. It also checks that the activity finishes without starting anything
 * when the extra is missing or the package has no launcher. Robolectric's package manager is
 * seeded with one launchable activity so the lookup has something to find.
 */
package com.velsatro.rpa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {
    /**
     * The launcher component that installTarget registers; the started intent's component is
     * compared against it.
     */
    private static final ComponentName TARGET = new ComponentName("com.example.chat", "com.example.chat.Main");

    private ProxyActivity proxy(Intent intent) {
        // Only create() runs, so anything the activity does on launch must happen in onCreate for
        // these assertions to see it.
        return Robolectric.buildActivity(ProxyActivity.class, intent).create().get();
    }

    private void installTarget() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity must be present in the shadow package manager before a filter can be
        // attached; the MAIN/LAUNCHER filter makes it resolvable as the package's launch entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(TARGET);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(TARGET, filter);
    }

    @Test
    public void launchesTargetWithDefaultOrGivenFlags() {
        installTarget();
        ProxyActivity plain = proxy(new Intent().putExtra("targetPackage", "com.example.chat"));
        Intent started = shadowOf(plain).getNextStartedActivity();
        assertEquals(TARGET, started.getComponent());
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags checks that both are set while ignoring any other flags the
        // activity adds.
        assertEquals(cleared, started.getFlags() & cleared);
        assertTrue(plain.isFinishing());

        ProxyActivity flagged = proxy(new Intent().putExtra("targetPackage", "com.example.chat")
                .putExtra("has_flags", true).putExtra("flags", Intent.FLAG_ACTIVITY_NO_HISTORY));
        started = shadowOf(flagged).getNextStartedActivity();
        // With has_flags true the given flags replace the default ones, so NO_HISTORY is set and
        // CLEAR_TASK is not, and the masked value equals NO_HISTORY alone.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY,
                started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY));
    }

    @Test
    public void startsNothingWithoutTargetOrLauncher() {
        ProxyActivity none = proxy(new Intent());
        assertNull(shadowOf(none).getNextStartedActivity());
        assertTrue(none.isFinishing());

        // No launcher is registered for this package, so nothing starts, yet the activity still
        // finishes.
        ProxyActivity missing = proxy(new Intent().putExtra("targetPackage", "com.example.absent"));
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertTrue(missing.isFinishing());
    }
}
