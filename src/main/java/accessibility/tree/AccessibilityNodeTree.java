/*
 * Builds an in-memory tree of the accessibility nodes in the screen's windows, under a synthetic
 * root that has no node info. createTree calls buildTree, which wraps each window root and hands
 * it to addChild. addChild calls loadChildren on the new node, which constructs and adds each
 * child in turn, so every subtree is loaded eagerly through this mutual recursion before buildTree
 * returns. Each node records its parent, depth and a path string built from its ancestors, and the
 * tree can then be walked breadth-first or depth-first. Most property checks read through NodeInfo
 * and NodeUtils and answer false when there is no node info.
 */
package accessibility.tree;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import util.Logger;
import util.StringUtils;

import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import node.NodeInfo;

public class AccessibilityNodeTree {
    public NodeInfo nodeInfo = null;
    public java.util.List<AccessibilityNodeTree> children = null;
    public AccessibilityNodeTree parent = null;
    /**
     * Filled lazily from screen bounds by getBounds; for the fake root, addChild sets it instead
     * to the union of its children's bounds.
     */
    public Rect bounds = null;
    public AccessibilityNodeTree previousSibling = null;
    public AccessibilityNodeTree nextSibling = null;
    public int depth = -1; // depth start from 0
    /**
     * Built by the constructor from the parent's path, the child index and the class name, e.g.
     * "fake.root|1;" followed by a window root's class name.
     */
    public String path;

    /**
     * Shared by every tree: created on the first build and emptied at the start of each buildTree
     * call, so a new build discards the previous build's entries.
     */
    public static ConcurrentHashMap<Rect, AccessibilityNodeTree> nodeCache = null;

    public AccessibilityNodeTree() {
    }

    /**
     * A null nodeInfo makes the synthetic root with depth 0; otherwise parent must be non-null
     * because its path and depth are read, and the node gets the parent's depth plus one.
     */
    public AccessibilityNodeTree(NodeInfo nodeInfo, AccessibilityNodeTree parent, int index) {
        this.parent = parent;
        if (nodeInfo == null) { // make fake root
            path = "fake.root";
            depth = 0;
        } else {
            this.nodeInfo = nodeInfo;
            path = this.parent.getPath() + "|" + index + ";" + getClassName();
            depth = this.parent.getDepth() + 1;
        }
    }

    /**
     *  dfs traversal of all accessibilitynode and compose a tree
     */
    public static AccessibilityNodeTree buildTree(AccessibilityService srv, int depth,
                                                  boolean activeWindowOnly) {
        Logger.d("AccessibilityNodeInfoWrapper", "buildtree start, depth " + depth);
        // The depth argument counts retries, not tree depth: calls at 0, 1 and 2 attempt a build,
        // and a fourth call gives up with null.
        if (depth >= 3) {
            return null;
        }
        if (nodeCache == null) {
            nodeCache = new ConcurrentHashMap<>();
        }
        nodeCache.clear();

        if (srv == null) {
            return null;
        }
        List<AccessibilityWindowInfo> windows = srv.getWindows();
        int totalWindow = 0;

        AccessibilityNodeTree absoluteRoot = new AccessibilityNodeTree(null, null, 0);
        // Window roots already added, so that the active window's root is not added a second time
        // below.
        Set<AccessibilityNodeInfo> roots = new HashSet<>();

        for (AccessibilityWindowInfo windowInfo : windows) {
            if (windowInfo == null) {
                continue;
            }
            // With activeWindowOnly set, only windows of application type are kept and all other
            // window types are skipped.
            if (activeWindowOnly && windowInfo.getType() != AccessibilityWindowInfo.TYPE_APPLICATION) {
                continue;
        }
            AccessibilityNodeInfo nodeInfo = windowInfo.getRoot();
            if (nodeInfo == null) {
                continue;
            }
            roots.add(nodeInfo);

            // Incremented before use, so window children get indexes starting at 1 in their paths.
            totalWindow++;

            NodeInfo winRootWrapper = NodeUtils.wrap(nodeInfo);
            absoluteRoot.addChild(new AccessibilityNodeTree(winRootWrapper, absoluteRoot, totalWindow));
        }

        // also add the active window's root if it was not collected above
        AccessibilityNodeInfo activeRootNode = srv.getRootInActiveWindow();
        // Matches through AccessibilityNodeInfo equality against the roots gathered in the loop.
        if (activeRootNode != null && !roots.contains(activeRootNode)) {
            totalWindow ++;
            NodeInfo activeRootNodeWrapper = NodeUtils.wrap(activeRootNode);
            absoluteRoot.addChild(new AccessibilityNodeTree(activeRootNodeWrapper, absoluteRoot, totalWindow));
        }

        // Either no window root was found or none was kept as a child, so the whole build is tried
        // again with the retry count one higher, up to the limit checked at the top.
        if (totalWindow == 0 || absoluteRoot.isLeaf()) { // empty tree: retry
            Logger.warn("AccessibilityNodeInfoWrapper", "int buildtree, get empty tree in depth:" + depth);
            return buildTree(srv, depth + 1, activeWindowOnly);
        }
        return absoluteRoot;
    }

    public static AccessibilityNodeTree createTree(AccessibilityService as, boolean activeWindowOnly) {
        Logger.d("AccessibilityNodeInfoWrapper", "build tree start");
        AccessibilityNodeTree result = buildTree(as, 0, activeWindowOnly);
        Logger.d("AccessibilityNodeInfoWrapper", "build tree end");
        return result;
    }


    public boolean hasText() {
        if (nodeInfo == null) {
            return false;
        }
        // A node with only a content description and no text still counts as having text.
        return !TextUtils.isEmpty(getText()) || !TextUtils.isEmpty(getContentDescription());
    }

    public boolean isHeading() {
        if (nodeInfo == null) {
            return false;
        }
        return NodeUtils.isHeading(nodeInfo);
    }
    public boolean isScrollable() {
        if (nodeInfo == null) {
            return false;
        }
        return NodeUtils.isScrollable(nodeInfo);
    }

    /**
     * A node whose children were never loaded also counts as a leaf, because only the loaded
     * children list is consulted.
     */
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    /**
     * A real node's path always contains "|" from its constructor, so only a node built with null
     * info can match.
     */
    public boolean isFakeRoot() {
        return path.equals("fake.root");
    }

    public boolean isVisible() {
        return nodeInfo != null && nodeInfo.isVisibleToUser();
    }

    public boolean isFocusable() {
        if (nodeInfo == null) {
            return false;
        }
        return NodeUtils.isFocusable(nodeInfo);
    }

    public boolean isChecked() {
        if (nodeInfo == null) {
            return false;
        }
        return NodeUtils.isChecked(nodeInfo);
    }

    /**
     * Both width and height must be above zero, so a zero-size or inverted rectangle answers
     * false.
     */
    public boolean hasBounds() {
        if (nodeInfo == null) {
            return false;
        }
        Rect bound = getBounds();
        return bound.height() > 0 && bound.width() > 0;
    }

    public boolean isSelected() {
        if (nodeInfo == null) {
            return false;
        }
        return nodeInfo.isSelected();
    }

    public Iterator<AccessibilityNodeTree> iterator() {
        return iteratorByOrder(0);
    }


    // 0: breadth first, 1: depth first, anything else: breadth first
    public Iterator<AccessibilityNodeTree> iteratorByOrder(int order) {
        if (order == 0) {
            return new BreadthFirstIterator(this);
        } else if (order == 1) {
            return new DepthFirstIterator(this);
        } else {
            return new BreadthFirstIterator(this);
        }
    }

    /**
     * Returns null for a node without info, which addChild uses to drop it. Otherwise each
     * constructed child goes through addChild, which loads that child's own subtree, so one call
     * loads every descendant.
     */
    public final AccessibilityNodeTree loadChildren() {
        if (nodeInfo == null) {
            return null;
        }

        int count = nodeInfo.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                addChild(new AccessibilityNodeTree((nodeInfo.getChild(i)), this, i));
            }
        }
        return this;
    }

    public boolean hasFlag(int selector) {
        return nodeInfo.hasFlag(selector);
    }

    /**
     * The children list is created on first use. The added node is fully loaded before it is
     * attached, and it is discarded if loading returns null.
     */
    public final void addChild(AccessibilityNodeTree accessibilityNode) {
        if (children == null) {
            children = new java.util.ArrayList<>();
        }
        AccessibilityNodeTree loadedChild = accessibilityNode.loadChildren();
        if (loadedChild != null) {
            children.add(loadedChild);
            // Only the fake root aggregates bounds. It starts as a copy of the first child's
            // rectangle and grows by union: children at (0,0,100,50) and (0,40,80,200) give
            // (0,0,100,200).
            if (isFakeRoot()) {
                Rect b = loadedChild.getBounds();
                if (bounds == null) {
                    bounds = new Rect(b);
                } else {
                    bounds.union(b);
                }
            }
        }
    }

    /**
     * Concatenates leaf text in child order. Inner nodes contribute only their descendants' text:
     * a parent with leaves "A" and "B" yields "AB" and ignores its own text.
     */
    public String collectText() {
        if (getChildCount() == 0) {
            return StringUtils.toSafeString(getText());
        } else {
            String res = "";
            for (int i = 0; i < getChildCount(); i++) {
                res += getChild(i).collectText();
            }
            return res;
        }
    }

    public int getBottom() {
        if (getBounds() == null) {
            return -1;
        } else {
            return getBounds().bottom;
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        } else {
            AccessibilityNodeTree other = (AccessibilityNodeTree) obj;
            // hashCode uses only nodeInfo, so equal trees always share a hash; two nodes wrapping
            // the same info under different paths are unequal but hash alike.
            return Objects.equals(nodeInfo, other.nodeInfo) && this.path.equals(other.path);
        }
    }

    /**
     * The rectangle is read from the screen once and then cached. Later calls return the same Rect
     * object, so changing it changes this node's stored bounds.
     */
    public Rect getBounds() {
        if (bounds == null) {
            bounds = new Rect();
            nodeInfo.getBoundsInScreen(bounds);
        }
        return bounds;
    }

    public int getCenterX() {
        return getBounds().centerX();
    }

    public AccessibilityNodeTree getChild(int childid) {
        // An index at or past the child count yields null instead of throwing.
        if (childid >= getChildCount()) {
            return null;
        }
        return children.get(childid);
    }

    public int hashCode() {
        if (nodeInfo == null) {
            return 0;
        } else {
            return nodeInfo.hashCode();
        }
    }

    public int getChildCount() {
        if (children == null) {
            return 0;
        }

        return children.size();
    }

    public java.util.List<AccessibilityNodeTree> getChildren() {
        return children;
    }

    public CharSequence getClassName() {
        if (nodeInfo == null) {
            return ("fake.root");
        }
        return NodeUtils.getClassName(nodeInfo);
    }

    public CharSequence getContentDescription() {
        return NodeUtils.getContentDescription(nodeInfo);
    }

    /**
     * Combines depth, visibility and the integer from NodeRoleMapper.getRole with NodeUtils' own
     * description of the node.
     */
    public String describe() {
        if (nodeInfo == null)
            return "null nodeinfo";
        else
            return StringUtils.toSafeString("depth(" + getDepth() + "?" + isVisible() + "-role:" + NodeRoleMapper.getRole(nodeInfo) + ")" +
                    NodeUtils.describe(nodeInfo));
    }

    public int getDepth() {
        return depth;
    }

    public CharSequence getLabel() {
        NodeInfo node = getNodeInfo();
        if (node == null) {
            return "";
        }
        // A negative label index or a missing label both give an empty string rather than null.
        if (node.getLabelIndex() <= -1 || node.getLabel() == null) {
            return "";
        }
        return node.getLabel().toString();
    }

    public int getHeight() {
        if (getBounds() == null) {
            return -1;
        }
        return getBounds().height();
    }

    public int getLeft() {
        if (getBounds() == null) {
            return -1;
        }
        return getBounds().left;
    }

    public String getPath() {
        return path;
    }

    public NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    /**
     * The fake root always reports no parent, even if a parent reference was passed to its
     * constructor.
     */
    public AccessibilityNodeTree getParent() {
        if (isFakeRoot()) {
            return null;
        }
        if (this.parent == null) {
            return null;
        } else {
            return parent;
        }
    }

    /**
     * Positive when this node is deeper than other; a null other gives -1.
     */
    public int compareDepth(AccessibilityNodeTree other) {
        if (other == null) {
            return -1;
        }
        // For example, a node at depth 3 compared with one at depth 1 gives 2, and the reverse
        // comparison gives -2.
        return getDepth() - other.getDepth();
    }

    public CharSequence getViewId() {
        return NodeUtils.getViewId(nodeInfo);
    }

    public int getRight() {
        if (getBounds() == null) {
            return -1;
        }
        return getBounds().right;
    }

    public CharSequence getText() {
        return NodeUtils.getText(nodeInfo);
    }

    public int getTop() {
        if (getBounds() == null) {
            return -1;
        }
        return getBounds().top;
    }

    public int getWidth() {
        if (getBounds() == null) {
            return -1;
        }
        return getBounds().width();
    }


    public String toString() {
        return getPath();
    }

    /**
     * Yields nodes level by level. Each next removes the head and queues its children, so the
     * start node comes first, then all of its children left to right, then their children; only
     * loaded children are visited.
     */
    public class BreadthFirstIterator implements Iterator<AccessibilityNodeTree> {
        public Queue<AccessibilityNodeTree> queue = null;

        public BreadthFirstIterator(AccessibilityNodeTree rootNode) {
            queue = new LinkedList<>();
            queue.offer(rootNode);
        }

        public AccessibilityNodeTree next() {
            AccessibilityNodeTree anode = queue.poll();
            for (int i = 0; i < anode.getChildCount(); i++) {
                queue.offer(anode.getChild(i));
            }
            return anode;
        }

        public boolean hasNext() {
            return !queue.isEmpty();
        }

    }

    /**
     * Pre-order walk kept on a stack: a node is returned before any of its descendants, and its
     * first child's whole subtree comes before its second child.
     */
    public class DepthFirstIterator implements Iterator<AccessibilityNodeTree> {
        public Deque<AccessibilityNodeTree> stack = null;

        public DepthFirstIterator(AccessibilityNodeTree rootNode) {
            stack = new LinkedList<>();
            stack.offerFirst(rootNode);
        }

        public AccessibilityNodeTree next() {
            AccessibilityNodeTree anode = stack.pollFirst();

            // Children are pushed last to first so that child 0 ends on top: for children A and B,
            // A is popped next and A's subtree is finished before B.
            for (int i = anode.getChildCount() - 1; i >= 0; i--) {
                stack.offerFirst(anode.getChild(i));
            }

            return anode;
        }

        public boolean hasNext() {
            return !stack.isEmpty();
        }


    }

    public ExecutorService executor = Executors.newFixedThreadPool(15);
}
