/*
 * Base for selectors that pick ElementInfo nodes out of a tree. obtain builds a concrete subclass
 * by reflection from JSON. export writes the id and the runtime class's simple name under "name",
 * which obtain can read back. The one-argument getNode seeds the candidate list with the root,
 * then delegates to the subclass's two-argument getNode.
 */
package com.velsatro.rpa.model.selector;

import android.text.TextUtils;

import com.velsatro.rpa.model.ElementInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public abstract class NodeSelector {
    /**
     * -1 is the default set by the no-argument constructor; it is exported as "id".
     */
    public long identifier;

    public NodeSelector() {
        this.identifier = -1L;
    }

    // Instantiates the selector class in this package named by "type" or "name", defaulting to SelectorChain.
    public static NodeSelector obtain(JsonObject json) {
        if (json == null) {
            return null;
        }

        try {
            // "type" wins over "name"; with neither key, SelectorChain is built. Example:
            // {"name":"LevelNodeSelector","levelType":1} reaches LevelNodeSelector's JsonObject
            // constructor.
            String selectorName = "SelectorChain";
            if (json.has("type")) {
                selectorName = json.get("type").getAsString();
            } else if (json.has("name")) {
                selectorName = json.get("name").getAsString();
            }
            // The class needs a public constructor taking JsonObject; any listed reflection failure is
            // printed and null returned.
            return (NodeSelector) Class.forName(NodeSelector.class.getPackage().getName() + "." + selectorName)
                    .getConstructor(JsonObject.class)
                    .newInstance(json);
        } catch (NoSuchMethodException | JsonParseException | ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: "a.b" becomes "^\Qa.b\E$", so the dot matches literally and the whole string must
     * match; null or empty text gives "^$", matching only the empty string.
     */
    public static String toFullMatchRegexString(String text) {
        if (TextUtils.isEmpty(text)) {
            return "^$";
        } else {
            return "^" + Pattern.quote(text) + "$";
        }
    }

    public JsonObject export() {
        // Any exception while building the JSON turns into a null result instead of propagating.
        try {
            JsonObject json = new JsonObject();
            json.addProperty("id", identifier);
            json.addProperty("name", getClass().getSimpleName());

            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Being final, this entry point is shared by every subclass; the candidate list starts with
     * the root alone.
     */
    public final List<ElementInfo> getNode(ElementInfo root) {
        List<ElementInfo> candidates = new ArrayList<>();
        candidates.add(root);
        return getNode(root, candidates);
    }

    public abstract List<ElementInfo> getNode(ElementInfo root, List<ElementInfo> candidates);
}
