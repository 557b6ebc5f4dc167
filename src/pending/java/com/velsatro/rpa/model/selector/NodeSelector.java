package com.velsatro.rpa.model.selector;

import android.text.TextUtils;

import com.velsatro.rpa.model.ElementInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import s6.n_2;
import s6.o_2;

public abstract class NodeSelector {
    public long identifier;

    public NodeSelector() {
        this.identifier = -1L;
    }

    // Instantiates the selector class in this package named by "type" or "name", defaulting to SelectorChain.
    public static NodeSelector obtain(n_2 json) {
        if (json == null) {
            return null;
        }

        try {
            String selectorName = "SelectorChain";
            // "type" wins over "name". Since export writes the simple class name under "name", its
            // output resolves back to the same class for selectors in this package.
            if (json.C("type")) {
                selectorName = json.B("type").r();
            } else if (json.C("name")) {
                selectorName = json.B("name").r();
            }
            // The class needs a public constructor taking n_2; any listed reflection failure is
            // printed and null returned.
            return (NodeSelector) Class.forName(NodeSelector.class.getPackage().getName() + "." + selectorName)
                    .getConstructor(n_2.class)
                    .newInstance(json);
        } catch (NoSuchMethodException | o_2 | ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toFullMatchRegexString(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text gives "^$", which matches only the empty string. Otherwise
            // Pattern.quote makes metacharacters literal, so "a.b" gives "^\Qa.b\E$".
            return "^$";
        } else {
            return "^" + Pattern.quote(text) + "$";
        }
    }

    public n_2 export() {
        try {
            n_2 json = new n_2();
            json.y("id", identifier);
            json.z("name", getClass().getSimpleName());

            return json;
        } catch (Exception e) {
            return null;
        }
    }

    public final List<ElementInfo> getNode(ElementInfo root) {
        List<ElementInfo> candidates = new ArrayList<>();
        candidates.add(root);
        return getNode(root, candidates);
    }

    public abstract List<ElementInfo> getNode(ElementInfo root, List<ElementInfo> candidates);
}
