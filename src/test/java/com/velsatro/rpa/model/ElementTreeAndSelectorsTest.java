/*
 * Builds a small real view hierarchy in Robolectric, turns its accessibility nodes into an
 * ElementInfo tree, and checks tree queries, JSON round trips and ShortcutPageRecord selector
 * chains against it. The screen is a vertical layout holding a clickable row (a "Bob" text and a
 * "send" button), a "Chats 12" heading and an avatar image. The before method keeps references to
 * the row's two children and to the heading so that selector results can be compared by identity.
 * Selector chains are written as Gson JSON, loaded, evaluated against the root and exported back
 * to the same JSON.
 */
package com.velsatro.rpa.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsatro.rpa.model.selector.LevelNodeSelector;
import com.velsatro.rpa.model.selector.NodeSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import accessibility.tree.AccessibilityNodeTreeTest;

@RunWith(RobolectricTestRunner.class)
public class ElementTreeAndSelectorsTest {
    /**
     * Rebuilt before every test, so a test may change these nodes without affecting the others.
     */
    private ElementInfo root;
    private ElementInfo bob;
    private ElementInfo send;
    private ElementInfo title;

    private static List<String> texts(List<ElementInfo> nodes) {
        return nodes.stream().map(node -> node.text).collect(Collectors.toList());
    }

    @Before
    public void buildScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        FrameLayout row = new FrameLayout(activity);
        row.setClickable(true);
        TextView name = new TextView(activity);
        name.setText("Bob");
        Button button = new Button(activity);
        button.setText("send");
        // Turns off the all-caps transform so the button's text stays the lowercase "send" the
        // assertions expect.
        button.setAllCaps(false);
        row.addView(name);
        row.addView(button);
        TextView heading = new TextView(activity);
        heading.setText("Chats 12");
        ImageView avatar = new ImageView(activity);
        avatar.setContentDescription("avatar");
        screen.addView(row, new LinearLayout.LayoutParams(200, 100));
        screen.addView(heading);
        screen.addView(avatar, new LinearLayout.LayoutParams(50, 50));
        activity.setContentView(screen);
        // Idling the main looper lets layout finish so nodes have real bounds; the width check
        // further down relies on this.
        shadowOf(activity.getMainLooper()).idle();

        // Children follow the add order: the row first, then the heading, then the avatar.
        root = ElementInfo.getWrapTree(AccessibilityNodeTreeTest.node(screen), 0);
        bob = root.children.get(0).children.get(0);
        send = root.children.get(0).children.get(1);
        title = root.children.get(1);
    }

    @Test
    public void elementTreeFromTheScreen() {
        // Five descendants: the row, Bob, send, the heading and the avatar.
        assertEquals(5, root.descendantCount);
        // The heading's text comes before the row's texts, so getAllText does not follow the plain
        // add order of the views.
        assertEquals(Arrays.asList("Chats 12", "Bob", "send"), root.getAllText());
        // The main text of the heading leaves out its number part.
        assertEquals("Chats", title.getMainText());
        // For the button, the sibling text is the text of the other child in its row.
        assertEquals("Bob", send.getSiblingText());
        // Found by searching the whole tree; the only content description here is the avatar's.
        assertEquals("avatar", root.getNotOnlyNumberContentDescriptionRecursion());

        // The path runs from the node up to the root, leaf first.
        List<ElementInfo> path = bob.getElementPath();
        assertEquals(Arrays.asList("android.widget.TextView", "android.widget.FrameLayout", "android.widget.LinearLayout"),
                path.stream().map(element -> element.className).collect(Collectors.toList()));
        // Entries in the path carry no children, even the row, which has two.
        assertEquals(null, path.get(1).children);

        // With one argument only the root and the row are returned, the two nodes that have
        // children; passing false gives three nodes.
        assertEquals(Arrays.asList(root, root.children.get(0)), ElementInfo.flattenElementInfo(root));
        assertEquals(3, ElementInfo.flattenElementInfo(root, false).size());

        // parseElement reads toString output back into a tree with the same texts and bounds.
        ElementInfo back = ElementInfo.parseElement(root.toString());
        ElementInfo sendBack = back.children.get(0).children.get(1);
        assertEquals("send", sendBack.text);
        assertEquals(send.bounds.toString(), sendBack.bounds.toString());
        assertTrue(send.bounds.calcWidth() > 0);

        // refresh reports success, and the count is unchanged because the screen did not change.
        assertTrue(root.refresh());
        assertEquals(5, root.descendantCount);
    }

    @Test
    public void mainTextOfAListSortsManyNodesOfMixedClasses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Avatars of two heights: the sort must stay consistent across classes and heights.
        for (int i = 0; i < 13; i++) {
            LinearLayout row = new LinearLayout(activity);
            ImageView avatar = new ImageView(activity);
            avatar.setContentDescription("avatar " + i);
            TextView name = new TextView(activity);
            name.setText("Name " + i);
            Button reply = new Button(activity);
            reply.setText("Reply");
            // Avatar height is 10 for even i and 20 for odd i, giving two heights across the 13
            // rows.
            row.addView(avatar, 20, 10 + i % 2 * 10);
            row.addView(name, 100, 20);
            row.addView(reply, 60, 20);
            list.addView(row);
        }
        activity.setContentView(list);
        shadowOf(activity.getMainLooper()).idle();
        // Every row holds a "Name n" text; the main text is "Name" without its number.
        assertEquals("Name", ElementInfo.getWrapTree(AccessibilityNodeTreeTest.node(list), 0).getMainText());
    }

    @Test
    public void pageRecordSelectorsLoadSelectAndExportBack() {
        JsonArray chains = new JsonArray();
        // Chain 1 is a level selector of type 1 followed by an absolute selector on send with text
        // variate on. Chain 2 refers to chain 1, chain 3 combines chains 2 and 4 with operation 1,
        // and chain 4 selects the heading.
        chains.add(chain(1, level(1), absolute(send, true)));
        chains.add(chain(2, JsonParser.parseString("{\"id\":-1,\"name\":\"SelectorChainRefSelector\",\"refSelectorChainId\":1}")));
        chains.add(chain(3, JsonParser.parseString("{\"id\":-1,\"name\":\"OperationSelector\",\"operation\":1,\"chainIds\":[2,4]}")));
        chains.add(chain(4, absolute(title, false)));
        JsonObject json = new JsonObject();
        json.add("chainList", chains);
        json.addProperty("targetChainId", 2);
        json.addProperty("mainScrollChainId", 3);
        // targetChainId and mainScrollChainId pick chains 2 and 3 by their ids.
        ShortcutPageRecord record = new Gson().fromJson(json, ShortcutPageRecord.class);

        // Runs before the chain getters so they return chains built from chainList.
        record.loadSelectorConf();
        assertEquals(2, record.getTargetSelectorChain().identifier);
        assertEquals(Collections.singletonList(send), record.getTargetSelectorChain().getNode(root));
        // Operation 1 over chains 2 and 4 yields send and then the heading, one result from each
        // chain in that order.
        assertEquals(Arrays.asList(send, title), record.getMainScrollChain().getNode(root));
        // Both absolute selectors name the key "word", and the set holds it once.
        assertEquals(Collections.singleton("word"), record.getAllVariateKeys());
        // The selector found is the one on send from chain 1, not the heading's from chain 4.
        assertEquals("send", record.getLastAbsoluteNodeSelector().element.text);

        record.restoreSelectorConf();
        // After restoring, the chain list serializes to JSON equal to the input array.
        assertEquals(JsonParser.parseString(chains.toString()), JsonParser.parseString(new Gson().toJson(record.getChainList())));

        // Making chain 1 the main scroll chain drops chain 3 from the id map.
        record.setMainScrollChain(record.getIdToSelectorChain().get(1L));
        assertFalse(record.getIdToSelectorChain().containsKey(3L));
        assertEquals(1, record.getMainScrollChain().identifier);
        // The clone shares the same main scroll chain object.
        assertSame(record.getMainScrollChain(), ((ShortcutPageRecord) record.clone()).getMainScrollChain());

        // A selector of a type the chain does not know is left out; the rest still selects and exports.
        NodeSelector unknown = NodeSelector.obtain(chain(5, JsonParser.parseString("{\"id\":-1,\"name\":\"NoSuchSelector\"}"),
                absolute(title, false)));
        // The unknown selector is skipped, so the chain acts as the heading selector alone, and
        // only that one is exported.
        assertEquals(Collections.singletonList(title), unknown.getNode(root));
        assertEquals(1, unknown.export().getAsJsonArray("selectors").size());
    }

    @Test
    public void levelSelectorGivesTheLeavesForChildOnly() {
        // Level type 1 returns the leaves in depth-first order; the avatar has no text, so its
        // entry is null.
        assertEquals(Arrays.asList("Bob", "send", "Chats 12", null),
                texts(new LevelNodeSelector(level(1).getAsJsonObject()).getNode(root)));
        // Level type 0 selects nothing from the root.
        assertTrue(new LevelNodeSelector(level(0).getAsJsonObject()).getNode(root).isEmpty());
    }

    /**
     * Builds a chain in the JSON shape that chainList and NodeSelector.obtain read: an id, a name
     * and a selectors array.
     */
    private static JsonObject chain(long id, com.google.gson.JsonElement... selectors) {
        JsonObject chain = new JsonObject();
        chain.addProperty("id", id);
        chain.addProperty("name", "SelectorChain");
        JsonArray array = new JsonArray();
        Arrays.stream(selectors).forEach(array::add);
        chain.add("selectors", array);
        return chain;
    }

    private static com.google.gson.JsonElement level(int type) {
        return JsonParser.parseString("{\"id\":-1,\"name\":\"LevelNodeSelector\",\"levelType\":" + type + "}");
    }

    /**
     * The element is embedded as its parsed toString JSON; variate sets textVariateMatters, while
     * the key is always "word".
     */
    private static JsonObject absolute(ElementInfo element, boolean variate) {
        JsonObject selector = new JsonObject();
        selector.addProperty("id", -1);
        selector.addProperty("name", "AbsoluteNodeSelector");
        selector.add("element", JsonParser.parseString(element.toString()));
        selector.addProperty("textVariateMatters", variate);
        selector.addProperty("matchTextVariateKey", "word");
        return selector;
    }
}
