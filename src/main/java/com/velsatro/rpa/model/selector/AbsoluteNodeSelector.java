/*
 * Reads a recorded element selector from JSON and writes it back with export. At run time it walks
 * each candidate's subtree and keeps the nodes whose accessibility node the recorded element can
 * match. Results keep the order in which the walk first meets each node.
 */
package com.velsatro.rpa.model.selector;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsatro.rpa.model.ElementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects, among the candidates and their descendants, the nodes that match a recorded element
 * (its stored attributes and text, through ElementInfo.canMatch). textVariateMatters and
 * matchTextVariateKey name the variate that the element's text stands for.
 */
public class AbsoluteNodeSelector extends NodeSelector {
    public ElementInfo element;
    public boolean textVariateMatters;
    public String matchTextVariateKey;

    public AbsoluteNodeSelector(JsonObject json) {
        // A missing id, element or textVariateMatters makes the get return null and fails with a
        // null dereference; only matchTextVariateKey may be absent.
        identifier = json.get("id").getAsLong();
        element = ElementInfo.parseElement(json.get("element").toString());
        textVariateMatters = json.get("textVariateMatters").getAsBoolean();
        if (json.has("matchTextVariateKey")) {
            matchTextVariateKey = json.get("matchTextVariateKey").getAsString();
        }
    }

    @Override
    public JsonObject export() {
        JsonObject json = super.export();
        // The element's string form is parsed back into a JSON tree rather than added as a string,
        // mirroring the constructor, which hands the element's JSON text to parseElement.
        json.add("element", JsonParser.parseString(element.toString()));
        json.addProperty("textVariateMatters", textVariateMatters);
        if (matchTextVariateKey != null) {
            json.addProperty("matchTextVariateKey", matchTextVariateKey);
        }
        return json;
    }

    @Override
    public List<ElementInfo> getNode(ElementInfo root, List<ElementInfo> candidates) {
        List<ElementInfo> nodes = new ArrayList<>();
        for (ElementInfo candidate : candidates) {
            ElementInfo.ElementTree.doTraversal(candidate, node -> {
                // The contains check keeps a node once when candidate subtrees overlap, for
                // example when one candidate is an ancestor of another. The check is a linear scan
                // of the list built so far.
                if (!nodes.contains(node) && element.canMatch(node.getAccessibilityNodeInfo())) {
                    nodes.add(node);
                }
            });
        }
        // An empty candidate list yields an empty list.
        return nodes;
    }
}
