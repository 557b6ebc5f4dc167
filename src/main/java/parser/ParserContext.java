package parser;

import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsatro.chat.model.MessageData;
import com.velsatro.chat.model.UIData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import accessibility.proxy.AccessibilityProxy;
import accessibility.tree.AccessibilityNodeTree;
import accessibility.tree.NodeRoleMapper;
import app.accessibility.RpaManager;
import util.StringUtils;

/**
 * Reads the page of the active window through the accessibility service, in the shape of
 * UIData.toMap(). A page with an input box (role 4, an EditText) and a message list (role 8, a
 * list or collection) is a chat page, named "PACKAGE.chat": its contact is the first heading, its
 * input text the box's, and its messages the list's rows, the user's own lying right of the list's
 * middle. Any other page is named after the activity the service tracks.
 */
public class ParserContext {
    private static final ParserContext instance = new ParserContext();

    /**
     * Null while no accessibility service runs.
     */
    public static ParserContext getInstance() {
        return RpaManager.getService() == null ? null : instance;
    }

    public CompletableFuture<JsonObject> analyzeAsync() {
        return CompletableFuture.supplyAsync(() -> {
            UIData page = analyze();
            // toMap gives anonymous maps, which Gson writes as null: they go as plain maps.
            Map<String, Object> map = new HashMap<>(page.toMap());
            if (page.getMessages() != null) {
                map.put("messages", page.getMessages().stream().map(m -> new HashMap<>(m.toMap())).collect(Collectors.toList()));
            }
            return new Gson().toJsonTree(map).getAsJsonObject();
        });
    }

    public UIData analyze() {
        AccessibilityProxy proxy = RpaManager.getService();
        String packageName = proxy.getCurrentPackageName();
        UIData data = new UIData().setPackageName(packageName).setPage(proxy.getActivityName());
        try {
            data.setAppVersion(proxy.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Left out for an app the package manager does not know.
        }
        AccessibilityNodeTree input = null, list = null, heading = null;
        AccessibilityNodeTree root = AccessibilityNodeTree.createTree(proxy.getService(), true);
        Iterator<AccessibilityNodeTree> nodes = root == null ? Collections.emptyIterator() : root.iterator();
        while (nodes.hasNext()) {
            AccessibilityNodeTree node = nodes.next();
            int role = NodeRoleMapper.getRole(node.getNodeInfo());
            if (role == 4 && input == null) {
                input = node;
            } else if (role == 8 && list == null) {
                list = node;
            } else if (node.isHeading() && heading == null) {
                heading = node;
            }
        }
        if (input == null || list == null) {
            return data;
        }
        List<MessageData> messages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            AccessibilityNodeTree row = list.getChild(i);
            messages.add(new MessageData().setContent(row.collectText())
                    .setSelf(firstText(row).getCenterX() > list.getCenterX()).setNodeHashCode(row.hashCode()));
        }
        return data.setPage(packageName + ".chat").setMessages(messages)
                .setContactName(heading == null ? "" : StringUtils.toSafeString(heading.getText()))
                .setInputText(StringUtils.toSafeString(input.getText()));
    }

    private static AccessibilityNodeTree firstText(AccessibilityNodeTree row) {
        for (Iterator<AccessibilityNodeTree> it = row.iteratorByOrder(1); it.hasNext(); ) {
            AccessibilityNodeTree node = it.next();
            if (node.isLeaf() && node.hasText()) {
                return node;
            }
        }
        return row;
    }
}
