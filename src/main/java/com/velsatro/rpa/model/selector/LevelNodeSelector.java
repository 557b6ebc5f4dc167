/*
 * Selects nodes by tree level. The level type comes from the JSON integer "levelType", or defaults
 * to CHILD when built without JSON. export writes the level type on top of the base id and name.
 * For CHILD, getNode returns the leaf descendants gathered by the recursive walk.
 */
package com.velsatro.rpa.model.selector;

import com.velsatro.rpa.model.ElementInfo;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

public class LevelNodeSelector extends NodeSelector {
    public LevelType mLevelType;
    public static enum LevelType {
        /**
         * UNKNOWN is what getFromInt gives for any integer other than 0 or 1; toInt and toIntValue
         * both return the same stored code.
         */
        PARENT(0), CHILD(1), UNKNOWN(-1),;
        private final int value;
        private LevelType(int value) {
            this.value = value;
        }
        public int toInt() {
            return value;
        }

        public static int toIntValue(LevelType type) {
            return type.value;
        }

        /**
         * For example, getFromInt(1) gives CHILD, while getFromInt(5) falls to default and gives
         * UNKNOWN.
         */
        public static LevelType getFromInt(int v) {
            switch (v) {
                case 0:
                    return PARENT;
                case 1:
                    return CHILD;
                default:
                    return UNKNOWN;
            }
        }
    }

    public LevelNodeSelector() {
        this.mLevelType = LevelType.CHILD;
    }

    public LevelNodeSelector(JsonObject json) {
        // The code is mapped through getFromInt, so an unrecognised number becomes UNKNOWN;
        // identifier keeps the -1 set by the base constructor.
        this.mLevelType = LevelType.getFromInt(json.get("levelType").getAsInt());
    }

    // Collects the leaf descendants of target (target itself if it has no children).
    private void getAllChildNode(List<ElementInfo> nodes, ElementInfo target) {
        // Example: a target with children [A, B], where A has children [C] and B has null
        // children, yields [C, B]; a non-null empty children list adds nothing.
        if (target.children != null) {
            for (ElementInfo child : target.children) {
                getAllChildNode(nodes, child);
            }
        } else {
            nodes.add(target);
        }
    }

    @Override
    public JsonObject export() {
        JsonObject selector = super.export();
        // A null level type leaves "levelType" out of the exported JSON entirely.
        if (mLevelType != null) {
            selector.addProperty("levelType", LevelType.toIntValue(mLevelType));
        }
        return selector;
    }

    @Override
    public List<ElementInfo> getNode(ElementInfo node, List<ElementInfo> candidates) {
        List<ElementInfo> nodes = new ArrayList<>();
        if (mLevelType == LevelType.CHILD) {
            getAllChildNode(nodes, node);
        }
        // For CHILD the leaves come back in depth-first order; for any other level type the list
        // stays empty.
        return new ArrayList<>(nodes);
    }
}
