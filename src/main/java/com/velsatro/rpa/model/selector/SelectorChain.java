package com.velsatro.rpa.model.selector;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.rpa.model.ElementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Selectors applied in turn: each one gets the nodes the one before it selected as candidates.
 */
public class SelectorChain extends NodeSelector {
    public List<NodeSelector> selectors = new ArrayList<>();

    public SelectorChain(JsonObject json) {
        identifier = json.get("id").getAsLong();
        for (JsonElement selector : json.getAsJsonArray("selectors")) {
            NodeSelector nodeSelector = NodeSelector.obtain(selector.getAsJsonObject());
            // A selector of an unknown type is dropped, as the page record drops an unknown chain.
            if (nodeSelector != null) {
                selectors.add(nodeSelector);
            }
        }
    }

    /**
     * The last selector of the type, or null.
     */
    public <T extends NodeSelector> T getLastSelectorByType(Class<T> type) {
        for (int i = selectors.size() - 1; i >= 0; i--) {
            if (type.isInstance(selectors.get(i))) {
                return type.cast(selectors.get(i));
            }
        }
        return null;
    }

    @Override
    public JsonObject export() {
        JsonObject json = super.export();
        JsonArray array = new JsonArray();
        for (NodeSelector selector : selectors) {
            array.add(selector.export());
        }
        json.add("selectors", array);
        return json;
    }

    @Override
    public List<ElementInfo> getNode(ElementInfo root, List<ElementInfo> candidates) {
        List<ElementInfo> nodes = candidates;
        for (NodeSelector selector : selectors) {
            nodes = selector.getNode(root, nodes);
        }
        return nodes;
    }
}
