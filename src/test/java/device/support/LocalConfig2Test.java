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
public class LocalConfig2Test {
    @Test
    public void valuesRoundTripAndSurviveAFreshDao() {
        LocalConfig2.putString("name", "first");
        LocalConfig2.putString("name", "second");
        LocalConfig2.putBoolean("flag", false);
        assertEquals("second", LocalConfig2.Companion.getString("name", "none"));
        assertFalse(LocalConfig2.Companion.getBoolean("flag", true));
        assertEquals("false", new LocalConfigDao(RuntimeEnvironment.getApplication()).getValue("flag", null));
        LocalConfig2.Companion.init(RuntimeEnvironment.getApplication());
        assertEquals("second", LocalConfig2.Companion.getString("name", "none"));
    }

    @Test
    public void missingKeyGivesTheDefault() {
        assertTrue(LocalConfig2.Companion.getBoolean("missing", true));
        assertFalse(LocalConfig2.Companion.getBoolean("missing", false));
        assertEquals("none", LocalConfig2.Companion.getString("missing", "none"));
    }
}
