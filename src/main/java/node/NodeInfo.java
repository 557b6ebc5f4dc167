/*
 * Wraps an accessibility node so callers read its states, children, bounds, label and collection
 * size through one type. Equality and hashing go to the wrapped node, so two wrappers of the same
 * node count as equal in lists and sets. Children and collection info come back as new wrappers,
 * or null where the platform gives none.
 */
package node;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

/**
 * The node of the accessibility tree, wrapping one AccessibilityNodeInfo.
 */
public class NodeInfo {
    /**
     * The flags are the node's boolean states as bits; hasFlag tests every bit of its selector.
     */
    public static final int FLAG_VISIBLE_TO_USER = 1;
    /**
     * Each flag is its own bit (2, 4, 8, 16 and 32 here), so several can be combined with | into
     * one selector.
     */
    public static final int FLAG_CLICKABLE = 1 << 1;
    public static final int FLAG_SELECTED = 1 << 2;
    public static final int FLAG_CHECKED = 1 << 3;
    public static final int FLAG_FOCUSABLE = 1 << 4;
    public static final int FLAG_SCROLLABLE = 1 << 5;

    /**
     * Each constant wraps one of the platform's page-scrolling actions, and getId gives that
     * action's numeric id.
     */
    public enum NodeAction {
        PAGE_UP(AccessibilityAction.ACTION_PAGE_UP),
        PAGE_DOWN(AccessibilityAction.ACTION_PAGE_DOWN),
        PAGE_LEFT(AccessibilityAction.ACTION_PAGE_LEFT),
        PAGE_RIGHT(AccessibilityAction.ACTION_PAGE_RIGHT);

        private final AccessibilityAction action;

        NodeAction(AccessibilityAction action) {
            this.action = action;
        }

        public int getId() {
            return action.getId();
        }
    }

    /**
     * Exposes only the row and column counts. The constructor is package-private, so outside this
     * package only getCollectionInfo creates one.
     */
    public static class CollectionInfo {
        private final AccessibilityNodeInfo.CollectionInfo info;

        CollectionInfo(AccessibilityNodeInfo.CollectionInfo info) {
            this.info = info;
        }

        public int getRowCount() {
            return info.getRowCount();
        }

        public int getColumnCount() {
            return info.getColumnCount();
        }
    }

    public final AccessibilityNodeInfo node;

    public NodeInfo(AccessibilityNodeInfo node) {
        this.node = node;
    }

    public boolean isVisibleToUser() {
        return node.isVisibleToUser();
    }

    public boolean isSelected() {
        return node.isSelected();
    }

    public boolean isClickable() {
        return node.isClickable();
    }

    public boolean hasFlag(int selector) {
        // Example: a node that is visible and clickable but nothing else gives flags 1 | 2 = 3. A
        // selector of FLAG_VISIBLE_TO_USER | FLAG_CLICKABLE (3) passes, while FLAG_CLICKABLE |
        // FLAG_SELECTED (6) gives 3 & 6 = 2 and fails. A selector of 0 always passes.
        int flags = (isVisibleToUser() ? FLAG_VISIBLE_TO_USER : 0) | (isClickable() ? FLAG_CLICKABLE : 0)
                | (isSelected() ? FLAG_SELECTED : 0) | (node.isChecked() ? FLAG_CHECKED : 0)
                | (node.isFocusable() ? FLAG_FOCUSABLE : 0) | (node.isScrollable() ? FLAG_SCROLLABLE : 0);
        return (flags & selector) == selector;
    }

    public int getChildCount() {
        return node.getChildCount();
    }

    /**
     * Null when the child is not available.
     */
    public NodeInfo getChild(int index) {
        AccessibilityNodeInfo child = node.getChild(index);
        return child == null ? null : new NodeInfo(child);
    }

    /**
     * Fills the caller's Rect rather than returning a new one, so one Rect can be reused across
     * nodes.
     */
    public void getBoundsInScreen(Rect bounds) {
        node.getBoundsInScreen(bounds);
    }

    public CharSequence getClassName() {
        return node.getClassName();
    }

    /**
     * The index of the labelling node among its parent's children, or -1 when there is none.
     */
    public int getLabelIndex() {
        // The label is found by scanning its parent's children with equals. A label with no
        // parent, or one not found among them, falls through to -1; a null child simply fails the
        // comparison.
        AccessibilityNodeInfo label = node.getLabeledBy();
        AccessibilityNodeInfo parent = label == null ? null : label.getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (label.equals(parent.getChild(i)))
                return i;
        }
        return -1;
    }

    /**
     * The text of the labelling node, or null.
     */
    public CharSequence getLabel() {
        AccessibilityNodeInfo label = node.getLabeledBy();
        return label == null ? null : label.getText();
    }

    public CollectionInfo getCollectionInfo() {
        AccessibilityNodeInfo.CollectionInfo info = node.getCollectionInfo();
        // Null when the node carries no collection info; otherwise each call returns a new wrapper
        // around the platform object.
        return info == null ? null : new CollectionInfo(info);
    }

    @Override
    public boolean equals(Object o) {
        // Only another wrapper can be equal, so comparing with a raw AccessibilityNodeInfo is
        // false. hashCode uses the same wrapped node, which keeps the two consistent.
        return o instanceof NodeInfo && node.equals(((NodeInfo) o).node);
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }
}
