/*
 * Static helpers over NodeInfo: wrap turns a framework AccessibilityNodeInfo into a NodeInfo, and
 * the other methods read its flags, actions, range info and text through its node field. Only the
 * class-name, content-description, view-id and text reads accept a null NodeInfo and return null
 * for it. The flag, action and range reads dereference the argument, so they need a non-null one.
 * describe joins the null-tolerant reads with the node's screen bounds into one line for logging.
 */
package accessibility.tree;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import node.NodeInfo;

/**
 * Reads of a NodeInfo. The text reads give null for the fake root's null node.
 */
public class NodeUtils {
    /**
     * Null maps to null, so a lookup that may return no node can be wrapped without a check first.
     */
    public static NodeInfo wrap(AccessibilityNodeInfo node) {
        return node == null ? null : new NodeInfo(node);
    }

    /**
     * A node whose class is a dialog's.
     */
    public static boolean isAlert(NodeInfo nodeInfo) {
        return ClassLoadingCache.isInstanceOf(nodeInfo.getClassName(), Dialog.class);
    }

    public static boolean hasRangeInfo(NodeInfo nodeInfo) {
        return nodeInfo.node.getRangeInfo() != null;
    }

    /**
     * Scans the node's action list in order and returns true at the first action whose id equals
     * the given one. An empty list gives false.
     */
    public static boolean hasAction(NodeInfo nodeInfo, int id) {
        for (AccessibilityNodeInfo.AccessibilityAction action : nodeInfo.node.getActionList()) {
            if (action.getId() == id)
                return true;
        }
        return false;
    }

    public static boolean isHeading(NodeInfo nodeInfo) {
        return nodeInfo.node.isHeading();
    }

    public static boolean isScrollable(NodeInfo nodeInfo) {
        return nodeInfo.node.isScrollable();
    }

    public static boolean isFocusable(NodeInfo nodeInfo) {
        return nodeInfo.node.isFocusable();
    }

    public static boolean isChecked(NodeInfo nodeInfo) {
        return nodeInfo.node.isChecked();
    }

    public static CharSequence getClassName(NodeInfo nodeInfo) {
        return nodeInfo == null ? null : nodeInfo.getClassName();
    }

    public static CharSequence getContentDescription(NodeInfo nodeInfo) {
        return nodeInfo == null ? null : nodeInfo.node.getContentDescription();
    }

    public static CharSequence getViewId(NodeInfo nodeInfo) {
        return nodeInfo == null ? null : nodeInfo.node.getViewIdResourceName();
    }

    public static CharSequence getText(NodeInfo nodeInfo) {
        return nodeInfo == null ? null : nodeInfo.node.getText();
    }

    public static String describe(NodeInfo nodeInfo) {
        Rect bounds = new Rect();
        // Fills the new Rect with the node's screen bounds. This line dereferences nodeInfo, so
        // describe throws on null before the null-tolerant reads run.
        nodeInfo.getBoundsInScreen(bounds);
        // String concatenation prints a missing part as the word null; a node without a view id,
        // for example, gives "id:null". toShortString prints the bounds as
        // [left,top][right,bottom].
        return getClassName(nodeInfo) + " id:" + getViewId(nodeInfo) + " text:" + getText(nodeInfo)
                + " desc:" + getContentDescription(nodeInfo) + " " + bounds.toShortString();
    }
}
