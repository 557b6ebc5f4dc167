/*
 * Tests how Shortcut builds each shortcut type from a ShortcutBase definition, how mix shortcuts
 * follow their graph of page records, and when a shortcut opens by deep link without
 * accessibility. MIX is a mix config with two page records and a four-node graph whose dataId
 * values point at records 2, 1, 1 and a missing 99. Several assertions depend on that layout. A
 * shipped raw config and alert expressions are checked as well.
 */
package com.velsatro.rpa.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatro.cupid.R;
import com.velsatro.rpa.execute.automation.AutoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    /**
     * Record 1 has a schema and record 2 has none; graph nodes numbered 5 to 8 sit at indices 0 to
     * 3.
     */
    private static final String MIX = "{\"type\":512,"
            + "\"pageRecordList\":[{\"_id\":1,\"packageName\":\"a.one\",\"shortcutType\":1,\"schema\":\"one://open\"},"
            + "{\"_id\":2,\"packageName\":\"a.two\"}],"
            + "\"graph\":[{\"index\":0,\"number\":5,\"dataId\":2,\"action\":9},{\"index\":1,\"number\":6,\"dataId\":1,\"action\":1},"
            + "{\"index\":2,\"number\":7,\"dataId\":1,\"action\":9},{\"index\":3,\"number\":8,\"dataId\":99,\"action\":9}]}";
    private final Application app = RuntimeEnvironment.getApplication();

    private static ShortcutBase definition(int type, String data, String variates) {
        // Every value except type, data and variates is fixed, so tests can check that the fields
        // were copied over.
        return new ShortcutBase() {
            public int getShortcutId() { return 7; }
            public int getShortcutType() { return type; }
            public boolean isAppDefault() { return true; }
            public String getPackageName() { return "a.app"; }
            public String getAppName() { return "App"; }
            public int getWeight() { return 3; }
            public boolean needBackAppHomeFirst() { return true; }
            public boolean isAutoSkip() { return true; }
            public String getServiceId() { return "s1"; }
            public int getServiceType() { return 2; }
            public String getShortcutData() { return data; }
            public String getVariateData() { return variates; }
            public String getContentDescription() { return "desc"; }
        };
    }

    @Test
    public void createShortcutFillsEachTypeFromItsDefinition() {
        Shortcut schema = Shortcut.createShortcut(definition(Shortcut.TYPE_SCHEMA, "{\"url\":\"app://home\"}", null));
        assertEquals("app://home", schema.getSchema());
        assertEquals(7, schema.getId());
        assertEquals("a.app", schema.getPackageName());
        assertEquals("desc", schema.getContentDescription());
        // Data that is not JSON is used as the schema unchanged.
        assertEquals("plain://x", Shortcut.createShortcut(definition(Shortcut.TYPE_SCHEMA, "plain://x", null)).getSchema());

        Shortcut selector = Shortcut.createShortcut(definition(Shortcut.TYPE_SELECTOR, "[{\"_id\":4,\"packageName\":\"a.b\"}]", null));
        assertEquals(4, selector.getRecordList().get(0).getId());

        Shortcut mix = Shortcut.createShortcut(definition(Shortcut.TYPE_MIX, MIX, "[{\"key\":\"v\"}]"));
        assertEquals(2, mix.getRecordList().size());
        assertEquals(4, mix.getGraph().size());
        assertEquals(1, mix.getVariateList().size());
        // Malformed mix data makes createShortcut return null instead of throwing.
        assertNull(Shortcut.createShortcut(definition(Shortcut.TYPE_MIX, "{broken", null)));

        // The alarm type picks its action from the data: this text selects timers, while a time
        // like 7:00 selects alarms and is kept as the node text.
        Shortcut timers = Shortcut.createShortcut(definition(Shortcut.TYPE_TURN_ON_ALARM_CLOCK, "计时", null));
        assertEquals("android.intent.action.SHOW_TIMERS", timers.getActionName());
        Shortcut alarms = Shortcut.createShortcut(definition(Shortcut.TYPE_TURN_ON_ALARM_CLOCK, "7:00", null));
        assertEquals("android.intent.action.SHOW_ALARMS", alarms.getActionName());
        assertEquals("7:00", alarms.getNodeText());
    }

    @Test
    public void schemaShortcutsOpenThroughTheDeepLinkWithoutAccessibility() {
        Shortcut mix = Shortcut.createShortcut(definition(Shortcut.TYPE_MIX, MIX, null));
        assertFalse(mix.canPerformWithoutAccessibility());
        // Keeping only the graph node at index 1, which points at record 1 and its schema, lets
        // the shortcut run without accessibility; the full graph cannot.
        mix.setGraph(mix.getGraph().subList(1, 2));
        assertTrue(mix.canPerformWithoutAccessibility());
        assertTrue(mix.performWithoutAccessibility(app));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("one://open", intent.getDataString());
        assertEquals("a.one", intent.getPackage());
        // The deep link targets the record's package and starts in a new task, which an
        // application context needs in order to start an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        shadowOf(app).checkActivities(true);
        Shortcut schema = Shortcut.createShortcut(definition(Shortcut.TYPE_SCHEMA, "{\"url\":\"app://home\"}", null));
        assertFalse(schema.performWithoutAccessibility(app));
    }

    @Test
    public void mixConfigFollowsItsGraph() {
        MixShortcutConfig config = Shortcut.parseMixShortcut(MIX);
        // Packages are listed in graph order, each once: a.two from node 0, then a.one; the node
        // pointing at 99 adds nothing.
        assertEquals(Arrays.asList("a.two", "a.one"), config.getOpenAppPackageNames());
        List<Pair<ShortcutPageRecord, GNode>> pairs = config.getPageRecordPairList();
        // Three pairs, because the node pointing at the missing record 99 is left out.
        assertEquals(3, pairs.size());
        assertEquals(2, pairs.get(0).first.getId());
        assertEquals(1, pairs.get(2).first.getId());

        // Index 1 holds number 6 and number 7 sits at index 2; number 1 matches no node, so the
        // lookup gives null.
        assertEquals(6, MixShortcutConfig.getGNodeByGraphIndex(config.getGraph(), 1).getNumber());
        assertEquals(2, MixShortcutConfig.getGNodeByGraphNumber(config.getGraph(), 7).getIndex());
        assertNull(MixShortcutConfig.getGNodeByGraphNumber(config.getGraph(), 1));
        assertEquals("a.two", MixShortcutConfig.getShortcutPageRecordById(config.getPageRecordList(), 2).getPackageName());
        // A null record list gives null instead of an exception.
        assertNull(MixShortcutConfig.getShortcutPageRecordById(null, 2));

        Shortcut shortcut = config.createShortcut();
        assertEquals(Shortcut.TYPE_MIX, shortcut.getType());
        // The created shortcut shares the config's graph list itself.
        assertSame(config.getGraph(), shortcut.getGraph());
    }

    @Test
    public void autoConfigLoadsTheShippedRawConfig() {
        List<AutoConfig> configs = AutoConfig.loadFromResource(app, R.raw.auto_config);
        AutoConfig.Config data = configs.get(0).getData();
        // The first shipped config begins with action 9 on a node pointing at its first page
        // record, which belongs to the expected package.
        assertEquals(9, data.getGraph().get(0).getAction());
        assertEquals(data.getGraph().get(0).getDataId(), data.getPageRecordList().get(0).getId());
        assertEquals("com.tencent.mm", data.getPageRecordList().get(0).getPackageName());

        // A resource that is not a config list yields an empty list instead of an error.
        assertTrue(AutoConfig.loadFromResource(app, R.xml.accessibility_service_config).isEmpty());
    }

    @Test
    public void alertExpressionsRoundTripAndGiveTheirVariateKeys() {
        List<ExpressionInfo> expressions = new Gson().fromJson("[{\"type\":1,\"data\":\"Hi \"},{\"type\":2,\"data\":\"name\"}]",
                new TypeToken<List<ExpressionInfo>>() {}.getType());
        AlertInfo alert = new AlertInfo().setExpressionContent(expressions);
        assertEquals("name", alert.getExpressionContent().get(1).getData());

        ShortcutPageRecord record = new ShortcutPageRecord().setAlertInfo(alert);
        // Of the two expressions, only the type 2 one, "name", counts as a variate key.
        assertEquals(1, record.getAllVariateKeys().size());
        assertTrue(record.getAllVariateKeys().contains("name"));

        // contentData that does not parse as a list gives an empty expression list.
        assertTrue(new Gson().fromJson("{\"contentData\":\"{not a list\"}", AlertInfo.class).getExpressionContent().isEmpty());
    }
}
