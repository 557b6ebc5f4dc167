/*
 * Builds a tree of snapshot objects from an accessibility node hierarchy and answers queries about
 * it. The constructor walks the live node tree recursively until level 30. It copies text, flags,
 * bounds and collection data into ElementInfo objects, which are linked by children lists and
 * parent back-references. It can also keep each live node for later refresh, matching and
 * recycling. Text helpers pick a label by breadth-first search and cut it at the first run of
 * digits, while canMatch and canParentMatch compare a stored element and its ancestors against
 * live nodes. toString and parseElement turn trees into JSON and back, and parsed trees have no
 * parent links until refreshParentAndLevel is called.
 */
package com.velsatro.rpa.model;

import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

public class ElementInfo {

    public static final String TAG = "ElementInfo";

    /**
     * Reads bounds written as "[l,t][r,b]". Example: "[0,10][100,200]" loses its "[" to give
     * "0,10]100,200]", then each "]" becomes "," to give "0,10,100,200,", and split drops the
     * trailing empty piece, leaving the four numbers.
     */
    public static class RectDeserializer implements JsonDeserializer<Rect> {
        @Override
        public Rect deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            String rectStr = jsonElement.getAsString();
            Rect rect = new Rect();
            // A string with no comma leaves every coordinate at zero rather than failing.
            if (rectStr != null && rectStr.contains(",")) {
                String[] coordinates = rectStr.replaceAll("\\[", "").replaceAll("]", ",").split(",");
                rect.left = Integer.parseInt(coordinates[0].trim());
                rect.top = Integer.parseInt(coordinates[1].trim());
                rect.right = Integer.parseInt(coordinates[2].trim());
                rect.bottom = Integer.parseInt(coordinates[3].trim());
            }
            return rect;
        }
    }


    @Expose
    public String text;

    @Expose
    public String resourceId;

    @Expose
    public String className;

    @Expose
    public String packageName;

    @Expose
    public String contentDescription;

    @Expose
    public boolean checkable;

    @Expose
    public boolean checked;

    @Expose
    public boolean clickable;

    @Expose
    public boolean enabled;

    @Expose
    public boolean focusable;

    @Expose
    public boolean focused;

    @Expose
    public boolean scrollable;

    @Expose
    public boolean longClickable;

    @Expose
    public boolean password;

    @Expose
    public boolean selected;

    @Expose
    public boolean editable;

    @Expose
    public boolean accessibilityFocused;

    @Expose
    public boolean dismissable;

    @Expose
    public boolean invisibleToUser;

    /**
     * Screen coordinates of the node, copied into this class's own Rect so they can be serialized
     * and compared without the platform type.
     */
    @Expose
    public Rect bounds = new Rect();

    /**
     * Stays null when a node had no children or was not walked recursively; after refresh it can
     * be an empty list instead.
     */
    @Expose
    public List<ElementInfo> children;

    /**
     * Depth given by the caller at construction, with each child getting its parent's level plus
     * one; setLevel and refreshParentAndLevel rewrite it.
     */
    @Expose
    public int level;

    @Expose
    public CollectionElementInfo collectionInfo;

    @Expose
    public CollectionItemElementInfo collectionItemInfo;

    /**
     * Number of nodes below this one, not counting itself. Example: one child that has 3
     * descendants plus one leaf child gives (3+1)+(0+1)=5.
     */
    @Expose
    public int descendantCount;

    private List<ElementInfo> usefulDescriptionList;

    private List<ElementInfo> usefulTextList;

    /**
     * Remembered so that refresh applies the same rule of not descending into web views.
     */
    private boolean ignoreWebView;

    /**
     * Back-reference set on each child as it is built, or by setParent and refreshParentAndLevel;
     * it is not written by toString.
     */
    private ElementInfo parent;

    /**
     * Set only when the tree was built with cacheInfo, and then this tree is responsible for
     * recycling it.
     */
    private AccessibilityNodeInfo accessibilityNodeInfo;

    /**
     * Built lazily by parseElement and shared by later calls.
     */
    private static Gson sGson;

    /**
     * Delegates with cacheInfo false, so no live nodes are kept and each child node is recycled
     * right after it is copied.
     */
    public ElementInfo(AccessibilityNodeInfo nodeInfo, boolean recursive, int level) {
        this(nodeInfo, recursive, false, level);
    }

    public static List<ElementInfo> flattenElementInfo(ElementInfo root) {
        return flattenElementInfo(root, true);
    }

    public boolean canParentMatch(AccessibilityNodeInfo matchNodeInfo) {
        return canParentMatch(matchNodeInfo, null);
    }

    /**
     * Walks only the first-child chain from the root, so the result runs from the root down to the
     * deepest first descendant, not the whole tree. When truncated is true it is cut just after
     * the deepest clickable element in that chain. Example: root, A, B (clickable), C gives [root,
     * A, B]. If no element is clickable, the whole chain is returned.
     */
    public static List<ElementInfo> flattenElementInfo(ElementInfo root, boolean truncated) {
        if (root == null) {
            return null;
        }

        ElementInfo clickableElement = null;
        List<ElementInfo> elementInfoList = new ArrayList<>();
        List<ElementInfo> tempList = new LinkedList<>();
        tempList.add(root);
        while (tempList.size() > 0) {
            ElementInfo front = tempList.remove(0);
            // Later elements overwrite earlier ones, so the last clickable element seen wins.
            if (front.clickable) {
                clickableElement = front;
            }
            elementInfoList.add(front);
            if (front.children == null || front.children.size() <= 0) {
                continue;
            }
            tempList.add(front.children.get(0));
        }

        if (clickableElement == null || !truncated) {
            return elementInfoList;
        } else {
            // subList returns a view backed by the full list, not a separate copy.
            return elementInfoList.subList(0, elementInfoList.indexOf(clickableElement) + 1);
        }
    }


    /**
     * Needs the parent link, so on a parsed tree it returns null until refreshParentAndLevel has
     * run.
     */
    public String getSiblingText() {
        return getSiblingText(parent);
    }



    /**
     * Delegates with ignoreWebView false, so web view contents are walked like any other node.
     */
    public ElementInfo(AccessibilityNodeInfo nodeInfo, boolean recursive, boolean cacheInfo, int level) {
        this(nodeInfo, recursive, cacheInfo, level, false);
    }

    /**
     * Walks this element's parents and the live node's parents in step, from the immediate parent
     * upward. Each stored ancestor must pass canMatch against the live ancestor at the same depth.
     * Reaching stopParentInfo ends with true before that level is compared. Running out of live
     * parents first gives false, and running out of stored parents gives true. The caller's
     * matchNodeInfo is never recycled, but every parent obtained here is.
     */
    public boolean canParentMatch(AccessibilityNodeInfo matchNodeInfo, AccessibilityNodeInfo stopParentInfo) {
        if (matchNodeInfo == null) {
            return false;
        } else {
            ElementInfo elementInfo = parent;
            AccessibilityNodeInfo nodeInfo = matchNodeInfo.getParent();
            while (elementInfo != null) {
                if (nodeInfo == null) {
                    return false;
                }
                // With a null stopParentInfo this comparison is false, so the walk goes until one
                // chain ends.
                if (nodeInfo.equals(stopParentInfo)) {
                    nodeInfo.recycle();
                    return true;
                }
                if (!elementInfo.canMatch(nodeInfo)) {
                    nodeInfo.recycle();
                    return false;
                }
                AccessibilityNodeInfo parentInfo = nodeInfo.getParent();
                nodeInfo.recycle();
                nodeInfo = parentInfo;
                elementInfo = elementInfo.parent;
            }
            if (nodeInfo != null) {
                nodeInfo.recycle();
            }
            return true;
        }
    }

    /**
     * Scans every child of the given parent, this element included, and returns the first main
     * text that is neither empty nor made only of digits.
     */
    public String getSiblingText(ElementInfo parentInfo) {
        if (parentInfo != null && parentInfo.children != null) {
            for (int i = 0; i < parentInfo.children.size(); i++) {
                String siblingText = parentInfo.children.get(i).getMainText();
                if (!TextUtils.isEmpty(siblingText) && !siblingText.matches("\\d+")) {
                    return siblingText;
                }
            }
        }

        return null;
    }

    public ElementInfo(AccessibilityNodeInfo nodeInfo, boolean recursive, boolean cacheInfo, int level, boolean ignoreWebView) {
        // The level is stored before the null check, so a null node yields an empty element;
        // copyWithoutChildren relies on this.
        this.level = level;
        if (nodeInfo == null) {
            return;
        }

        text = parseToString(nodeInfo.getText());
        resourceId = nodeInfo.getViewIdResourceName();
        className = parseToString(nodeInfo.getClassName());
        packageName = parseToString(nodeInfo.getPackageName());
        contentDescription = parseToString(nodeInfo.getContentDescription());
        checkable = nodeInfo.isCheckable();
        checked = nodeInfo.isChecked();
        clickable = nodeInfo.isClickable();
        enabled = nodeInfo.isEnabled();
        focusable = nodeInfo.isFocusable();
        focused = nodeInfo.isFocused();
        scrollable = nodeInfo.isScrollable();
        longClickable = nodeInfo.isLongClickable();
        password = nodeInfo.isPassword();
        selected = nodeInfo.isSelected();
        editable = nodeInfo.isEditable();
        accessibilityFocused = nodeInfo.isAccessibilityFocused();
        dismissable = nodeInfo.isDismissable();
        invisibleToUser = !nodeInfo.isVisibleToUser();

        collectionItemInfo = parseCollectionItemElementInfo(nodeInfo.getCollectionItemInfo());
        collectionInfo = parseCollectionElementInfo(nodeInfo.getCollectionInfo());

        this.ignoreWebView = ignoreWebView;
        android.graphics.Rect bounds = new android.graphics.Rect();
        nodeInfo.getBoundsInScreen(bounds);
        this.bounds = new Rect(bounds);
        // The root node given by the caller is kept only when caching, and is never recycled here,
        // so the caller still owns it when not caching.
        if (cacheInfo) {
            accessibilityNodeInfo = nodeInfo;
        }

        // A node whose class name contains "webview" keeps its own fields but gets no children
        // when ignoreWebView is set.
        if (ignoreWebView && className.toLowerCase().contains("webview")) {
            return;
        }
        // Recursion stops at level 30, counted from the level the caller passed in, not from the
        // real depth of the screen.
        if (recursive && level < 30) {
            int childCount = nodeInfo.getChildCount();
            if (childCount > 0) {
                // The list is created only when the node reports children, so leaf elements keep a
                // null children field.
                children = new ArrayList<>();
            }

            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo rawChild = nodeInfo.getChild(i);
                if (rawChild == null) {
                    continue;
                }
                // Each child is used through a copy obtained from the raw child, and the raw child
                // is recycled at once. The copy is either handed to the child element when
                // caching, or recycled just below after the child subtree is built.
                AccessibilityNodeInfo childInfo = AccessibilityNodeInfo.obtain(rawChild);
                rawChild.recycle();
                if (childInfo != null) {
                    ElementInfo childElement = new ElementInfo(childInfo, true, cacheInfo, level + 1, ignoreWebView);
                    if (!cacheInfo) {
                        childInfo.recycle();
                    }
                    childElement.parent = this;
                    children.add(childElement);
                    // Adds the child plus all of the child's descendants, so the count at the root
                    // covers the whole built subtree.
                    this.descendantCount += (childElement.descendantCount + 1);
                }
            }
        }
    }

    /**
     * Groups nodes breadth-first by their stored level field, without recomputing levels. Each
     * list keeps left-to-right order within its level.
     */
    public static Map<Integer, List<ElementInfo>> getLevelMap(ElementInfo root) {
        Map<Integer, List<ElementInfo>> levelMap = new HashMap<>();
        List<ElementInfo> tempList = new LinkedList<>();
        tempList.add(root);
        while (tempList.size() > 0) {
            ElementInfo front = tempList.remove(0);
            if (!levelMap.containsKey(front.level)) {
                levelMap.put(front.level, new ArrayList<>());
            }
            levelMap.get(front.level).add(front);
            if (front.children != null) {
                front.children.forEach(tempList::add);
            }
        }
        return levelMap;
    }



    /**
     * Builds a full tree that keeps every live node, so the caller must release it with recycle
     * when done.
     */
    public static ElementInfo getWrapTree(AccessibilityNodeInfo nodeInfo, int level) {
        return new ElementInfo(nodeInfo, true, true, level);
    }

    /**
     * Copies the live collection info into a plain object that Gson can serialize; null stays
     * null.
     */
    public static CollectionElementInfo parseCollectionElementInfo(AccessibilityNodeInfo.CollectionInfo collectionInfo) {
        if (collectionInfo == null) {
            return null;
        }
        CollectionElementInfo elementInfo = new CollectionElementInfo();
        elementInfo.columnCount = collectionInfo.getColumnCount();
        elementInfo.hierarchical = collectionInfo.isHierarchical();
        elementInfo.rowCount = collectionInfo.getRowCount();
        elementInfo.selectionMode = collectionInfo.getSelectionMode();
        return elementInfo;
    }

    /**
     * Same copying for the per-item position info; null stays null.
     */
    public static CollectionItemElementInfo parseCollectionItemElementInfo(AccessibilityNodeInfo.CollectionItemInfo collectionItemInfo) {
        if (collectionItemInfo == null) {
            return null;
        }
        CollectionItemElementInfo elementInfo = new CollectionItemElementInfo();
        elementInfo.columnIndex = collectionItemInfo.getColumnIndex();
        elementInfo.columnSpan = collectionItemInfo.getColumnSpan();
        elementInfo.heading = collectionItemInfo.isHeading();
        elementInfo.rowIndex = collectionItemInfo.getRowIndex();
        elementInfo.rowSpan = collectionItemInfo.getRowSpan();
        return elementInfo;
    }

    /**
     * Returns null after logging if the JSON cannot be read. Parent links are not in the JSON, so
     * call refreshParentAndLevel on the result before using parent-based methods.
     */
    public static ElementInfo parseElement(String content) {
        if (sGson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Rect.class, new RectDeserializer());
            sGson = builder.create();
        }
        try {
            return sGson.fromJson(content, ElementInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "反序列化失败", e);
        }
        return null;
    }

    private String parseToString(CharSequence value) {
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * Compares the stored element with a live node. The resource id is checked only when one is
     * stored. Class name and six interaction flags must be equal. Text and description use a loose
     * containment check, and a stored empty text or description requires the live value to be
     * empty too.
     */
    public boolean canMatch(AccessibilityNodeInfo accessibilityNodeInfo) {
        boolean match = true;
        if (accessibilityNodeInfo == null) {
            return false;
        }

        if (!TextUtils.isEmpty(this.resourceId)) {
            match = match && this.resourceId.equals(accessibilityNodeInfo.getViewIdResourceName());
        }

        match = match && this.className.equals(accessibilityNodeInfo.getClassName().toString());

        // XOR is true when the two flags differ, so each line keeps match only when stored and
        // live flags agree.
        match = match && !(clickable ^ accessibilityNodeInfo.isClickable());
        match = match && !(scrollable ^ accessibilityNodeInfo.isScrollable());
        match = match && !(editable ^ accessibilityNodeInfo.isEditable());
        match = match && !(checkable ^ accessibilityNodeInfo.isCheckable());
        match = match && !(focusable ^ accessibilityNodeInfo.isFocusable());
        match = match && !(longClickable ^ accessibilityNodeInfo.isLongClickable());

        if (!TextUtils.isEmpty(this.text)) {
            String trimText = this.text.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
            if (accessibilityNodeInfo.getText() != null) {
                String nodeText = accessibilityNodeInfo.getText().toString();
                // Only the part before the first run of digits is required. Example: "Inbox 12
                // items" splits into ["Inbox", "items"], so the live text only needs to contain
                // "Inbox". Text starting with digits leaves an empty prefix, which any live text
                // contains.
                String[] reText = trimText.split("\\s*\\d+\\s*");
                if (reText.length > 0) {
                    trimText = reText[0];
                } else {
                    trimText = "";
                }

                // 文本只要有出现次数即可
                match = match && nodeText.contains(trimText);
            } else {
                match = false;
            }
        } else {
            // A stored element without text never matches a live node that has text.
            if (!TextUtils.isEmpty(accessibilityNodeInfo.getText())) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(this.contentDescription)) {
            String trimText = this.contentDescription.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
            if (accessibilityNodeInfo.getContentDescription() == null) {
                return false;
            }
            String nodeText = accessibilityNodeInfo.getContentDescription().toString();
            String[] reText = trimText.split("\\s*\\d+\\s*");
            if (reText.length > 0) {
                trimText = reText[0];
            } else {
                trimText = "";
            }
            // For this one resource id, the description is cut at its first comma as well, the
            // same rule getMainText applies.
            if ("com.tencent.mm:id/b4r".equals(resourceId)) {
                trimText = trimText.split(",")[0];
            }
            match = match && nodeText.contains(trimText);
        } else if (!TextUtils.isEmpty(accessibilityNodeInfo.getContentDescription())) {
            return false;
        }

        return match;
    }

    /**
     * Copies attribute fields but not children, parent, descendantCount or ignoreWebView, and
     * level is 0. Bounds, collection objects and the cached node are shared with the original, not
     * copied, so recycling either one recycles the same node.
     */
    public ElementInfo copyWithoutChildren() {
        ElementInfo copy = new ElementInfo(null, false, 0);
        copy.text = this.text;
        copy.resourceId = this.resourceId;
        copy.className = this.className;
        copy.packageName = this.packageName;
        copy.contentDescription = this.contentDescription;
        copy.checkable = this.checkable;
        copy.checked = this.checked;
        copy.clickable = this.clickable;
        copy.enabled = this.enabled;
        copy.focusable = this.focusable;
        copy.focused = this.focused;
        copy.scrollable = this.scrollable;
        copy.longClickable = this.longClickable;
        copy.password = this.password;
        copy.selected = this.selected;
        copy.editable = this.editable;
        copy.accessibilityFocused = this.accessibilityFocused;
        copy.dismissable = this.dismissable;
        copy.invisibleToUser = this.invisibleToUser;
        copy.bounds = this.bounds;
        copy.collectionInfo = this.collectionInfo;
        copy.collectionItemInfo = this.collectionItemInfo;
        copy.accessibilityNodeInfo = this.accessibilityNodeInfo;
        return copy;
    }

    /**
     * Breadth-first pass that detaches from its parent's list each node lying fully outside a
     * screenWidth by screenHeight area, or having zero or negative width or height.
     * descendantCount values are not updated afterwards.
     */
    public void filterOutScreen(int screenWidth, int screenHeight) {
        List<ElementInfo> tempList = new LinkedList<>();
        tempList.add(this);
        while (tempList.size() > 0) {
            ElementInfo front = tempList.remove(0);
            try {
                // Example with a 1080x1920 screen: bounds [1100,0][1200,50] go because left is
                // greater than 1080, and [0,500][1080,500] go because bottom is not below top.
                if (front.bounds.right < 0) {
                    // left
                    front.parent.children.remove(front);
                } else if (front.bounds.left > screenWidth) {
                    // right
                    front.parent.children.remove(front);
                } else if (front.bounds.top > screenHeight) {
                    // bottom
                    front.parent.children.remove(front);
                } else if (front.bounds.bottom < 0) {
                    // top
                    front.parent.children.remove(front);
                } else if (front.bounds.bottom <= front.bounds.top || front.bounds.right <= front.bounds.left) {
                    front.parent.children.remove(front);
                }
            } catch (Exception e) {
                // The root has no parent, so any attempt to detach it throws and is only logged,
                // and the root stays.
                Log.e(TAG, "过滤屏幕外节点异常", e);
            }
            // Children of a detached node are still queued and checked, but they are already
            // outside the tree that was kept.
            if (front.children != null) {
                front.children.forEach(v -> tempList.add(v));
            }
        }
    }

    /**
     * Tests this element first, then each ancestor. It gives up with null after 500 steps or when
     * an element repeats, which guards against parent cycles.
     */
    public ElementInfo findParent(Function<ElementInfo, Boolean> condition) {
        Set<ElementInfo> visited = Sets.newHashSet();
        ElementInfo itr = this;
        for (int i = 0; itr != null && i < 500; i++, itr = itr.parent) {
            if (visited.contains(itr)) {
                return null;
            }
            if (condition.apply(itr)) {
                return itr;
            }
            visited.add(itr);
        }

        return null;
    }

    public AccessibilityNodeInfo getAccessibilityNodeInfo() {
        return accessibilityNodeInfo;
    }

    /**
     * Texts are in breadth-first order; see getAllTextNodes for which nodes count.
     */
    public List<String> getAllText() {
        return getAllTextNodes().stream().map(i -> i.text).collect(Collectors.toList());
    }

    /**
     * Breadth-first search that stops descending at any node with non-empty text, so text inside a
     * labelled node is never collected. Whitespace-only text still counts as text here.
     */
    public List<ElementInfo> getAllTextNodes() {
        List<ElementInfo> tempList = new LinkedList<>();
        tempList.add(this);
        List<ElementInfo> resultList = new ArrayList<>();
        while (tempList.size() > 0) {
            ElementInfo front = tempList.remove(0);
            if (front == null) {
                continue;
            }
            if (!TextUtils.isEmpty(front.text)) {
                resultList.add(front);
            } else if (front.children != null && front.children.size() > 0) {
                front.children.forEach(tempList::add);
            }
        }
        return resultList;
    }

    /**
     * Index 0 is a copy of this element and the last entry is a copy of the root; each copy has no
     * children.
     */
    public List<ElementInfo> getElementPath() {
        List<ElementInfo> result = Lists.newArrayList();
        ElementInfo current = this;
        while (current != null) {
            result.add(current.copyWithoutChildren());
            current = current.getParent();
        }
        return result;
    }

    /**
     * Takes the label from getTextOrDescription, trims it, and usually returns only the part
     * before the first run of digits. Example: "Chats 5" gives "Chats". An empty or missing label
     * gives "", never null.
     */
    public String getMainText() {
        String textOrDescription = getTextOrDescription();

        if (textOrDescription != null) {
            textOrDescription = textOrDescription.trim();
        }
        if (TextUtils.isEmpty(textOrDescription)) {
            return "";
        }

        // For this one resource id, only the part before the first comma is returned and the digit
        // rule is skipped.
        if ("com.tencent.mm:id/b4r".equals(resourceId)) {
            return textOrDescription.split(",")[0];
        }
        try {
            // 如果直接提取的特殊字符会有很多空的，斟酌是否返回空值
            // 只选取连接开头连续数字前的部分
            String[] textSplit = textOrDescription.split("\\s*\\d+\\s*");
            // Text that starts with digits, such as "12 new", splits into a leading empty string,
            // and digits alone into none. The whole trimmed text is then returned instead.
            if (textSplit.length == 0 || TextUtils.isEmpty(textSplit[0])) {
                // 如果是空的，应该也是需要保留的
                return textOrDescription;
            } else {
                // Example: "Settings 3 new" splits into ["Settings", "new"] and returns
                // "Settings".
                return textSplit[0];
            }
        } catch (Exception e) {
            Log.e(TAG, "提取文本异常");
            return "";
        }
    }

    /**
     * Despite the name, no digit check is made: it returns the first non-empty description found
     * breadth-first, and does not descend below a node that has one.
     */
    public String getNotOnlyNumberContentDescriptionRecursion() {
        List<ElementInfo> tempList = new LinkedList<>();
        tempList.add(this);
        while (tempList.size() > 0) {
            ElementInfo front = tempList.remove(0);
            if (!TextUtils.isEmpty(front.contentDescription)) {
                return front.contentDescription;
            } else if (front.children != null && front.children.size() > 0) {
                front.children.forEach(tempList::add);
            }
        }
        return null;
    }

    /**
     * The digit and empty filter runs only when there are at least two texts. Example: ["3",
     * "Inbox"] gives "Inbox", but a single ["42"] returns "42" unchanged. If every text is dropped
     * by the filter, the result is null.
     */
    public String getNotOnlyNumberTextRecursion() {
        List<String> allText = getAllText();
        if (allText.size() > 1) {
            allText = allText.stream().filter(i -> !i.matches("\\d+")).filter(i -> !TextUtils.isEmpty(i)).collect(Collectors.toList());
        }
        return allText.size() > 0 ? allText.get(0) : null;
    }

    public ElementInfo getParent() {
        return parent;
    }

    /**
     * Differs from getAllTextNodes in two ways. Whitespace-only text is treated as no text, so the
     * search descends past it. Digit-only text and nodes of class android.widget.Image are dropped
     * without searching their children.
     */
    public List<ElementInfo> getTextNodes() {
        List<ElementInfo> tempList = new LinkedList<>();
        tempList.add(this);
        List<ElementInfo> resultList = new ArrayList<>();
        while (tempList.size() > 0) {
            ElementInfo front = tempList.remove(0);
            if (front == null) {
                continue;
            }
            if (!TextUtils.isEmpty(front.text) && !TextUtils.isEmpty(trim(front.text))) {
                if (!front.text.matches("\\d+") && !"android.widget.Image".equals(front.className)) {
                    resultList.add(front);
                }
            } else if (front.children != null && front.children.size() > 0) {
                front.children.forEach(tempList::add);
            }
        }
        return resultList;
    }

    /**
     * Picks one label from getTextOrDescriptionNodes and returns null when there are none.
     * Candidates are ordered with TextView nodes first and, among nodes of the same kind, taller
     * nodes first. The first candidate whose text or description still has a character left after
     * punctuation, whitespace and digits are removed is chosen.
     */
    public String getTextOrDescription() {
        List<ElementInfo> textOrDescriptionNodes = getTextOrDescriptionNodes();

        if (textOrDescriptionNodes.size() > 0) {
            String text = "";
            textOrDescriptionNodes.sort((e1, e2) -> {
                if (e1.className.equals(e2.className)) {
                    return e2.bounds.calcHeight() - e1.bounds.calcHeight();
                } else if (e1.className.equals("android.widget.TextView")) {
                    return -1;
                } else if (e2.className.equals("android.widget.TextView")) {
                    return 1;
                } else {
                    return e2.bounds.calcHeight() - e1.bounds.calcHeight();
                }
            });

            for (int i = 0; i < textOrDescriptionNodes.size(); i++) {
                ElementInfo e = textOrDescriptionNodes.get(i);
                if (!TextUtils.isEmpty(e.text)) {
                    text = e.text;
                } else if (!TextUtils.isEmpty(e.contentDescription)) {
                    text = e.contentDescription;
                } else {
                    text = "";
                }
                // Example: "12, +3" strips to nothing and the loop goes on, while "OK" remains and
                // stops it.
                if (!TextUtils.isEmpty(text.replaceAll("[,;.!*+\\-\\s\\d]", ""))) {
                    break;
                }
            }

            // If no candidate has such a character, the value from the last candidate in sorted
            // order is returned.
            return text;
        }
        return null;
    }

    /**
     * Breadth-first search where a non-blank description takes precedence over text on the same
     * node. A description is kept only if it is not all digits and is shorter than 40 characters.
     * A text is kept only if it is not all digits and the class is not android.widget.Image. A
     * node that has either value is never descended into, even when that value is rejected.
     */
    public List<ElementInfo> getTextOrDescriptionNodes() {
        List<ElementInfo> tempList = new LinkedList<>();
        tempList.add(this);
        List<ElementInfo> resultList = new ArrayList<>();
        while (tempList.size() > 0) {
            ElementInfo front = tempList.remove(0);
            if (!TextUtils.isEmpty(front.contentDescription) && !TextUtils.isEmpty(trim(front.contentDescription))) {
                if (!front.contentDescription.matches("\\d+") && front.contentDescription.length() < 40) {
                    resultList.add(front);
                }
            } else if (!TextUtils.isEmpty(front.text) && !TextUtils.isEmpty(trim(front.text))) {
                if (!front.text.matches("\\d+") && !"android.widget.Image".equals(front.className)) {
                    resultList.add(front);
                }
            } else if (front.children != null && front.children.size() > 0) {
                front.children.forEach(tempList::add);
            }
        }
        return resultList;
    }

    /**
     * Compares by reference and starts at the parent, so an element is never its own ancestor.
     */
    public boolean hasAncestor(ElementInfo ancestor) {
        ElementInfo parent = getParent();
        while (parent != null) {
            if (parent == ancestor) {
                return true;
            } else {
                parent = parent.getParent();
            }
        }
        return false;
    }

    /**
     * Depth-first search of all descendants, each compared by canMatch against the same live node;
     * this element itself is not compared.
     */
    public boolean hasElementInfoChildrenMatch(AccessibilityNodeInfo matchNodeInfo) {
        if (matchNodeInfo == null) {
            return false;
        }
        if (children != null) {
            for (ElementInfo child : children) {
                if (child.canMatch(matchNodeInfo) || child.hasElementInfoChildrenMatch(matchNodeInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when this element lies wholly above the other and their horizontal centers line up.
     * Sums are compared so no halving or rounding happens. Example: [100,0][300,50] against
     * [50,60][350,200] gives 400 and 400 with 50 not below 60, so it holds.
     */
    public boolean isElementBottomCenter(ElementInfo ancestor) {
        return this.bounds.bottom <= ancestor.bounds.top && this.bounds.left + this.bounds.right == ancestor.bounds.left + ancestor.bounds.right;
    }

    /**
     * True when this element lies wholly to the left of the other and their vertical centers line
     * up, with sums compared as above.
     */
    public boolean isElementRightCenter(ElementInfo ancestor) {
        return this.bounds.right <= ancestor.bounds.left && this.bounds.top + this.bounds.bottom == ancestor.bounds.top + ancestor.bounds.bottom;
    }

    /**
     * Uses the platform rect test: left and top edges are inside, right and bottom edges are not,
     * and an empty rect contains nothing.
     */
    public boolean isPosInRect(int x, int y) {
        return bounds != null && bounds.toGraphicsRect().contains(x, y);
    }

    /**
     * Uses the cached node's live visibility when available, otherwise the stored flag.
     */
    @Deprecated
    public boolean isVisibleToUser() {
        if (getAccessibilityNodeInfo() != null) {
            return getAccessibilityNodeInfo().isVisibleToUser();
        }
        return !invisibleToUser;
    }

    /**
     * Recycles the cached node of every element in the subtree. The ElementInfo fields still hold
     * those recycled nodes afterwards.
     */
    public void recycle() {
        if (accessibilityNodeInfo != null) {
            accessibilityNodeInfo.recycle();
        }

        if (children != null && children.size() > 0) {
            children.forEach(c -> {
                if (c != null) {
                    c.recycle();
                }
            });
        }
    }

    /**
     * Works only on a tree built with cached nodes. It returns false when there is no cached node,
     * when the platform refresh fails, or when an exception is caught. On success it re-reads
     * every field and rebuilds the whole subtree.
     */
    public boolean refresh() {
        try {
            if (accessibilityNodeInfo != null && accessibilityNodeInfo.refresh()) {
                AccessibilityNodeInfo nodeInfo = accessibilityNodeInfo;
                text = parseToString(nodeInfo.getText());
                resourceId = nodeInfo.getViewIdResourceName();
                className = parseToString(nodeInfo.getClassName());
                packageName = parseToString(nodeInfo.getPackageName());
                contentDescription = parseToString(nodeInfo.getContentDescription());
                checkable = nodeInfo.isCheckable();
                checked = nodeInfo.isChecked();
                clickable = nodeInfo.isClickable();
                enabled = nodeInfo.isEnabled();
                focusable = nodeInfo.isFocusable();
                focused = nodeInfo.isFocused();
                scrollable = nodeInfo.isScrollable();
                longClickable = nodeInfo.isLongClickable();
                password = nodeInfo.isPassword();
                selected = nodeInfo.isSelected();
                editable = nodeInfo.isEditable();
                accessibilityFocused = nodeInfo.isAccessibilityFocused();
                dismissable = nodeInfo.isDismissable();
                invisibleToUser = !nodeInfo.isVisibleToUser();

                collectionItemInfo = parseCollectionItemElementInfo(nodeInfo.getCollectionItemInfo());
                collectionInfo = parseCollectionElementInfo(nodeInfo.getCollectionInfo());

                android.graphics.Rect bounds = new android.graphics.Rect();
                nodeInfo.getBoundsInScreen(bounds);
                this.bounds = new Rect(bounds);
                accessibilityNodeInfo = nodeInfo;
                // The old children are recycled and discarded with their count. If the node now has
                // no children, the cleared empty list is kept instead of null.
                if (children != null) {
                    children.forEach(c -> {
                        if (c != null) {
                            c.recycle();
                        }
                    });
                    children.clear();
                }
                descendantCount = 0;
                // Same web view rule and level-30 limit as the constructor, using the stored
                // ignoreWebView.
                if (!ignoreWebView || !className.toLowerCase().contains("webview")) {
                    if (level < 30) {
                        int childCount = nodeInfo.getChildCount();
                        if (childCount > 0) {
                            children = new ArrayList<>();
                        }
                        for (int i = 0; i < childCount; i++) {
                            AccessibilityNodeInfo rawChild = nodeInfo.getChild(i);
                            if (rawChild == null) {
                                continue;
                            }
                            AccessibilityNodeInfo childInfo = AccessibilityNodeInfo.obtain(rawChild);
                            rawChild.recycle();
                            if (childInfo != null) {
                                // New children always cache their nodes, even if this tree was
                                // first built without caching.
                                ElementInfo childElement = new ElementInfo(childInfo, true, true, level + 1, ignoreWebView);
                                childElement.parent = this;
                                children.add(childElement);
                                this.descendantCount += (childElement.descendantCount + 1);
                            }
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "refresh element fail", e);
        }
        return false;
    }

    /**
     * Rebuilds parent links and levels for the whole subtree from this element's own level, as
     * needed after parseElement.
     */
    public void refreshParentAndLevel() {
        if (children != null) {
            for (ElementInfo child : children) {
                child.parent = this;
                child.level = level + 1;
                child.refreshParentAndLevel();
            }
        }
    }

    /**
     * Rewrites levels down the subtree but leaves parent links unchanged.
     */
    public void setLevel(int level) {
        this.level = level;
        if (children != null) {
            children.forEach(v -> {
                v.setLevel(level + 1);
            });
        }
    }

    public void setParent(ElementInfo elementInfo) {
        parent = elementInfo;
    }

    @NonNull
    @Override
    public String toString() {
        GsonBuilder builder = new GsonBuilder();
        // Only @Expose fields are written, so the parent back-reference and cached node stay out
        // of the JSON and the parent cycle is not followed.
        builder.excludeFieldsWithoutExposeAnnotation();
        // Bounds are written as "[l,t][r,b]", the form RectDeserializer reads back in parseElement.
        builder.registerTypeAdapter(Rect.class, (JsonSerializer<Rect>) (rect, type, context) -> new JsonPrimitive(
                "[" + rect.left + "," + rect.top + "][" + rect.right + "," + rect.bottom + "]"));
        return builder.create().toJson(this);
    }

    /**
     * Removes leading and trailing whitespace as matched by the regex class \s; null stays null.
     */
    public String trim(String source) {
        if (source == null) {
            return null;
        }
        return source.replaceAll("^\\s*", "").replaceAll("\\s*$", "");
    }

    /**
     * Same as getAccessibilityNodeInfo: the cached node, or null when the tree was built without
     * caching.
     */
    public AccessibilityNodeInfo unWrap() {
        return accessibilityNodeInfo;
    }

    /**
     * Plain copy of a node's collection info (rows, columns, hierarchy, selection mode) for JSON.
     */
    public static class CollectionElementInfo {

        @Expose
        public int columnCount;

        @Expose
        public boolean hierarchical;

        @Expose
        public int rowCount;

        @Expose
        public int selectionMode;

    }

    /**
     * Plain copy of a node's position within a collection (row and column index and span, heading
     * flag) for JSON.
     */
    public static class CollectionItemElementInfo {

        @Expose
        public int columnIndex;

        @Expose
        public int columnSpan;

        @Expose
        public boolean heading;

        @Expose
        public int rowIndex;

        @Expose
        public int rowSpan;

    }

    /**
     * Wraps a root and its breadth-first node list. The list is computed once, in the constructor,
     * so later changes to the tree are not reflected in it.
     */
    public static class ElementTree {

        private ElementInfo mRoot;

        private List<ElementInfo> mBFSTraversalResult;

        private List<ElementInfo> getBFSTraversalResult(ElementInfo root) {
            List<ElementInfo> result = new LinkedList<>();
            doTraversal(root, result::add);
            return result;
        }

        /**
         * Only recomputes when the list is null, which does not happen after construction, since
         * even a null root yields an empty list.
         */
        public List<ElementInfo> getBFSTraversalResult() {
            if (mBFSTraversalResult == null) {
                mBFSTraversalResult = getBFSTraversalResult(mRoot);
            }
            return mBFSTraversalResult;
        }

        public ElementTree(ElementInfo root) {
            this.mRoot = root;
            mBFSTraversalResult = getBFSTraversalResult(root);
        }

        /**
         * Depth-first, with every child subtree visited before its parent. A null callback just
         * walks the tree.
         */
        public static void doPostOrderTraversal(ElementInfo root, ElementInfo.TraversalCallback callback) {
            if (root == null) {
                return;
            }

            if (root.children != null && root.children.size() > 0) {
                for (ElementInfo child : root.children) {
                    doPostOrderTraversal(child, callback);
                }
            }

            if (callback != null) {
                callback.callback(root);
            }

        }

        /**
         * Breadth-first from the root, left to right within each level. A null root or null child
         * is skipped, and the callback may be null.
         */
        public static void doTraversal(ElementInfo root, ElementInfo.TraversalCallback callback) {
            List<ElementInfo> tempList = new LinkedList<>();
            tempList.add(root);
            while (tempList.size() > 0) {
                ElementInfo front = tempList.remove(0);
                if (front == null) {
                    continue;
                }
                if (callback != null) {
                    callback.callback(front);
                }
                List<ElementInfo> children = front.children;
                if (children == null) {
                    continue;
                }
                for (ElementInfo child : children) {
                    tempList.add(child);
                }
            }
        }

        public ElementInfo getRoot() {
            return mRoot;
        }

    }

    /**
     * Serializable copy of the platform rect. Its calc methods give negative sizes when the edges
     * are inverted.
     */
    public static class Rect {

        @Expose
        public int left;
        @Expose
        public int top;
        @Expose
        public int right;
        @Expose
        public int bottom;

        public Rect() {

        }

        public Rect(android.graphics.Rect bounds) {
            this.left = bounds.left;
            this.top = bounds.top;
            this.right = bounds.right;
            this.bottom = bounds.bottom;
        }

        public int calcHeight() {
            return bottom - top;
        }

        /**
         * Area as height times width. Example: [0,0][10,20] gives 200.
         */
        public int calcSquare() {
            return (bottom - top) * (right - left);
        }

        public int calcWidth() {
            return right - left;
        }

        /**
         * Integer division rounds toward zero. Example: left 0 and right 5 give 2.
         */
        public int centerX() {
            return (left + right) / 2;
        }

        public int centerY() {
            return (top + bottom) / 2;
        }

        /**
         * Same rule as the platform rect: left and top edges are inside, right and bottom edges
         * are not, and an empty rect contains no point.
         */
        public boolean contains(float px, float py) {
            return px >= left && px < right && py >= top && py < bottom && left < right && top < bottom;
        }

        /**
         * All edges count as inside, so rects that only touch intersect. Example: [0,0][10,10] and
         * [10,0][20,10] pass every test, since 10 >= 10.
         */
        public boolean isIntersect(Rect r) {
            return left <= r.right && right >= r.left && top <= r.bottom && bottom >= r.top;
        }

        /**
         * Creates a new platform rect each call.
         */
        public android.graphics.Rect toGraphicsRect() {
            return new android.graphics.Rect(left, top, right, bottom);
        }

        @NonNull
        @Override
        public String toString() {
            return "left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom;
        }

    }

    /**
     * Callback used by the ElementTree traversals for each visited element.
     */
    public interface TraversalCallback {
        void callback(ElementInfo tree);
    }

}
