/*
 * Reads an AND or OR over chain ids from JSON, then runs each chain that assignSelectorChain
 * resolved on the same root and candidates and merges the results. Resolution must happen before
 * getNode; until then the chain list is empty and getNode returns an empty list. export writes
 * back the ids as read, not the resolved chains.
 */
package com.velsatro.rpa.model.selector;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.rpa.model.ElementInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Combines what other chains of the same page record select: the nodes all of them select (AND)
 * or any of them selects (OR).
 */
public class OperationSelector extends NodeSelector {
    public static final int OPERATION_AND = 0;
    public static final int OPERATION_OR = 1;

    public int operation;
    /**
     * The ids are kept as read, including ones no chain matches, so export writes the same ids
     * back.
     */
    public List<Long> chainIds = new ArrayList<>();
    private final List<SelectorChain> chains = new ArrayList<>();

    public OperationSelector(JsonObject json) {
        identifier = json.get("id").getAsLong();
        operation = json.get("operation").getAsInt();
        for (JsonElement id : json.getAsJsonArray("chainIds")) {
            chainIds.add(id.getAsLong());
        }
    }

    /**
     * Ids without a chain are left out.
     */
    public void assignSelectorChain(Map<Long, SelectorChain> idToSelectorChain) {
        // Clearing first lets the ids be resolved again against a new map without adding chains
        // twice.
        chains.clear();
        for (Long id : chainIds) {
            if (idToSelectorChain.containsKey(id)) {
                chains.add(idToSelectorChain.get(id));
            }
        }
    }

    @Override
    public JsonObject export() {
        JsonObject json = super.export();
        json.addProperty("operation", operation);
        JsonArray ids = new JsonArray();
        chainIds.forEach(ids::add);
        json.add("chainIds", ids);
        return json;
    }

    @Override
    public List<ElementInfo> getNode(ElementInfo root, List<ElementInfo> candidates) {
        // A null result means no chain has run yet, so the first chain's list seeds the result
        // instead of being intersected with an empty one.
        List<ElementInfo> result = null;
        for (SelectorChain chain : chains) {
            List<ElementInfo> nodes = chain.getNode(root, candidates);
            if (result == null) {
                result = new ArrayList<>(nodes);
            } else if (operation == OPERATION_AND) {
                result.retainAll(nodes);
            } else {
                for (ElementInfo node : nodes) {
                    if (!result.contains(node)) {
                        result.add(node);
                    }
                }
            }
        }
        // With no resolved chains, both operations return an empty list.
        return result == null ? new ArrayList<>() : result;
    }
}
