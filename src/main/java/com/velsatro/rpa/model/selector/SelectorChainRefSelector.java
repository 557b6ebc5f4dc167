/*
 * Keeps the id of another chain, read from JSON and written back by export. assignSelectorChain
 * turns the id into that chain, and getNode then passes the root and candidates straight to it.
 */
package com.velsatro.rpa.model.selector;

import com.google.gson.JsonObject;
import com.velsatro.rpa.model.ElementInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Selects what another chain of the same page record selects.
 */
public class SelectorChainRefSelector extends NodeSelector {
    public long refSelectorChainId;
    private SelectorChain refSelectorChain;

    public SelectorChainRefSelector(JsonObject json) {
        identifier = json.get("id").getAsLong();
        refSelectorChainId = json.get("refSelectorChainId").getAsLong();
    }

    public void assignSelectorChain(Map<Long, SelectorChain> idToSelectorChain) {
        // An id missing from the map leaves the reference null, so getNode returns an empty list
        // instead of failing. Calling this again replaces any earlier reference.
        refSelectorChain = idToSelectorChain.get(refSelectorChainId);
    }

    @Override
    public JsonObject export() {
        JsonObject json = super.export();
        json.addProperty("refSelectorChainId", refSelectorChainId);
        return json;
    }

    /**
     * Nothing until the referenced chain is assigned.
     */
    @Override
    public List<ElementInfo> getNode(ElementInfo root, List<ElementInfo> candidates) {
        if (refSelectorChain == null) {
            return new ArrayList<>();
        }
        return refSelectorChain.getNode(root, candidates);
    }
}
