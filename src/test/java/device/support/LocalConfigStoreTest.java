/*
 * Robolectric tests of LocalConfigStore showing that a later put replaces an earlier one, booleans
 * are written as strings that a new DAO reads back, values survive re-initialising the store, and
 * a missing key gives the caller's default.
 */
package device.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dao.LocalConfigDao;

@RunWith(RobolectricTestRunner.class)
public class LocalConfigStoreTest {
    @Test
    public void valuesRoundTripAndSurviveAFreshDao() {
        LocalConfigStore.putString("name", "first");
        LocalConfigStore.putString("name", "second");
        LocalConfigStore.putBoolean("flag", false);
        assertEquals("second", LocalConfigStore.Companion.getString("name", "none"));
        assertFalse(LocalConfigStore.Companion.getBoolean("flag", true));
        // A fresh DAO on the same application reads the value, so the put reached storage and did
        // not stay only in the store's memory.
        assertEquals("false", new LocalConfigDao(RuntimeEnvironment.getApplication()).getValue("flag", null));
        LocalConfigStore.Companion.init(RuntimeEnvironment.getApplication());
        assertEquals("second", LocalConfigStore.Companion.getString("name", "none"));
    }

    @Test
    public void missingKeyGivesTheDefault() {
        // Both defaults are tried, so a pass cannot come from a stored value that happens to
        // match.
        assertTrue(LocalConfigStore.Companion.getBoolean("missing", true));
        assertFalse(LocalConfigStore.Companion.getBoolean("missing", false));
        assertEquals("none", LocalConfigStore.Companion.getString("missing", "none"));
    }
}
