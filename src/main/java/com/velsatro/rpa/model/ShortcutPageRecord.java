/*
 * Holds one automation step, either recorded or configured: the page it ran on (package, activity,
 * screen size, element path), an integer action code, timing and retry settings, and a free-form
 * params map that most option getters and setters read and write by string key. Selector chains
 * are persisted as JSON objects in chainList. loadSelectorConf turns them into live SelectorChain
 * objects, an id map and the resolved target and scroll chains, and restoreSelectorConf writes the
 * live list back to JSON. So the live objects exist only after loading, and edits to them reach
 * the persisted form only after restoring. A record can contain nested records, which
 * getAllVariateKeys walks recursively, and static helpers map the codes to display labels and
 * parse time-range strings.
 */
package com.velsatro.rpa.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.velsatro.rpa.model.selector.AbsoluteNodeSelector;
import com.velsatro.rpa.model.selector.NodeSelector;
import com.velsatro.rpa.model.selector.OperationSelector;
import com.velsatro.rpa.model.selector.SelectorChain;
import com.velsatro.rpa.model.selector.SelectorChainRefSelector;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

public class ShortcutPageRecord implements Cloneable {

    /**
     * Log tag used by loadSelectorConf and getArea.
     */
    public static final String TAG = "ShortcutPageRecord";

    /**
     * Codes stored in the exposed action field. Only the integer is serialized, not the name, so
     * renumbering a constant changes the meaning of every saved record. isGlobalAction,
     * needScreenRecord and actionToString all compare against these numbers.
     */
    public static final int ACTION_NONE = 0;

    public static final int ACTION_CLICK = 1;
    public static final int ACTION_BACK = 2;
    public static final int ACTION_HOME = 3;
    public static final int ACTION_RECENTS = 4;
    public static final int ACTION_FIND = 5;
    public static final int ACTION_DISPATCH_GESTURE = 6;
    public static final int ACTION_INPUT_CONSTANT_TEXT = 7;
    public static final int ACTION_SHOW_DIALOG = 8;
    public static final int ACTION_OPEN_APP = 9;
    public static final int ACTION_LONG_CLICK = 10;
    public static final int ACTION_READ_CLIPBOARD = 11;
    public static final int ACTION_HTTP_REQUEST = 12;
    public static final int ACTION_SCREENSHOT = 13;
    public static final int ACTION_PICTURE = 14;
    public static final int ACTION_AREA_RANDOM = 15;
    public static final int ACTION_AREA_ORDER = 16;
    public static final int ACTION_CONDITION = 17;
    public static final int ACTION_COLOR_CLICK = 18;
    public static final int ACTION_QUICK_SETTING = 19;
    public static final int ACTION_OPEN_LINK = 20;
    public static final int ACTION_NOTIFICATION = 21;
    public static final int ACTION_SPLIT_SCREEN = 22;
    public static final int ACTION_ROUND = 23;
    public static final int ACTION_ROUND_END = 24;
    public static final int ACTION_LIST_SCROLL = 25;
    public static final int ACTION_ROUND_CONDITION = 26;
    public static final int ACTION_CONTENT_EXTRACT = 27;
    public static final int ACTION_VARIATE_OPERATE = 28;
    public static final int ACTION_FULL_PAGE_FIND = 29;

    /**
     * Codes for the exposed actionCause field; as with the action codes, only the numbers are
     * persisted.
     */
    public static final int CAUSE_NONE = 0;
    public static final int CAUSE_VIEW_CLICK = 1;
    public static final int CAUSE_VIEW_SELECT = 2;
    public static final int CAUSE_VIEW_TOUCH_INTERACTION = 3;
    public static final int CAUSE_GESTURE_DOWN_RIGHT = 4;

    /**
     * Modes read through getOpenMode, which falls back to APP_OPEN_MODE_CLEAR_TASK when the param
     * is absent. isOpenAppHome is true for CLEAR_TASK and MULTI_TASK, so only NORMAL makes it
     * false.
     */
    public static final int APP_OPEN_MODE_NORMAL = 1;
    public static final int APP_OPEN_MODE_CLEAR_TASK = 2;
    public static final int APP_OPEN_MODE_MULTI_TASK = 3;

    /**
     * Position codes. The relativePos field starts at 0, which equals POS_INNER.
     */
    public static final int POS_GLOBAL = -1;
    public static final int POS_INNER = 0;
    public static final int POS_UP = 1;
    public static final int POS_RIGHT = 2;
    public static final int POS_DOWN = 3;
    public static final int POS_LEFT = 4;

    /**
     * Values for the pic_match_use param; getPicMatchUse defaults to PIC_MATCH_USE_SCREEN_CUT.
     */
    public static final int PIC_MATCH_USE_SCREEN_CUT = 1;
    public static final int PIC_MATCH_USE_VARIATE = 2;

    /**
     * Values for the input_mode param, whose default is INPUT_MODE_CONSTANT. inputModeToString has
     * no case for INPUT_MODE_TEXT_WITH_PARAMS and returns an empty string for it.
     */
    public static final int INPUT_MODE_CONSTANT = 1;
    public static final int INPUT_MODE_CLIPBOARD = 2;
    public static final int INPUT_MODE_TEXT_WITH_PARAMS = 3;
    public static final int INPUT_MODE_VARIATE = 4;

    /**
     * Values for the click_mode param. getClickMode defaults to 0, which matches neither code.
     */
    public static final int CLICK_MODE_CONTROL = 1;
    public static final int CLICK_MODE_POS = 2;

    /**
     * Values for the round_type param. ROUND_NUMBER is 0 and is also getRoundType's default, so a
     * round step without the param reads as fixed-count.
     */
    public static final int ROUND_CONDITION = 1;
    public static final int ROUND_NUMBER = 0;

    /**
     * Values for the condition_type param, with default CONDITION_NONE. needScreenRecord tests
     * round steps against these constants too. That works because COLOR (2) and PICTURE (3) have
     * the same numbers as ROUND_CONDITION_COLOR and ROUND_CONDITION_PIC.
     */
    public static final int CONDITION_NONE = 0;
    public static final int CONDITION_NODE_SELECTOR = 1;
    public static final int CONDITION_COLOR = 2;
    public static final int CONDITION_PICTURE = 3;
    public static final int CONDITION_VARIATE_COMPARE = 4;

    /**
     * Type codes for RoundCondition.type, labelled by roundConditionToString.
     */
    public static final int ROUND_CONDITION_NODE = 1;
    public static final int ROUND_CONDITION_COLOR = 2;
    public static final int ROUND_CONDITION_PIC = 3;
    public static final int ROUND_CONDITION_COMPARE_VARIATE = 4;

    /**
     * Keys into the params map. The area and floats keys hold point arrays read back through
     * getArea. The two progress keys hold match thresholds, which getPicProgress and
     * getColorProgress default to 90.
     */
    public static final String CLICK_AREA = "click_area";
    public static final String SELECT_AREA = "select_area";
    public static final String PICTURE_FLOATS = "picture_floats";
    public static final String PICTURE_AREA = "picture_area";
    public static final String COLOR_AREA = "color_area";
    public static final String PICTURE_PROGRESS = "picture_progress";
    public static final String COLOR_PROGRESS = "color_progress";

    /**
     * Values for the scroll_type param; getScrollType defaults to SCROLL_TYPE_FIND.
     */
    public static final int SCROLL_TYPE_CONSTANT = 1;
    public static final int SCROLL_TYPE_FIND = 2;

    /**
     * Results of parseStepToExecuteType, labelled by executeActionToString.
     */
    public static final int EXECUTE_ACTION_NEXT = 1;
    public static final int EXECUTE_ACTION_STOP = 2;
    public static final int EXECUTE_ACTION_PAUSE = 3;
    public static final int EXECUTE_ACTION_NAV = 4;


    /**
     * Failure results. getExecuteFailAction returns these two and also EXECUTE_ACTION_NAV from the
     * set above, while failActionToString labels only these two.
     */
    public static final int EXECUTE_FAIL_ACTION_NEXT = 1;
    public static final int EXECUTE_FAIL_ACTION_STOP = 2;

    /**
     * Static, so every instance shares this one bitmap; it is never serialized.
     */
    public static Bitmap screenshotBitmap;

    @Expose
    private long shortcutId;

    @Expose
    public int screenWidth;

    @Expose
    public int screenHeight;

    @Expose
    public int screenRotation;

    @Expose
    private long preOutTime;

    /**
     * Record id, exposed both as a public field and through getId and setId.
     */
    @Expose
    public long _id;

    @Expose
    public String packageName;

    @Expose
    private String schema;

    @Expose
    public String activityName;

    @Expose
    public String version;

    @Expose
    private long eventTime;

    @Expose
    public int action;

    @Expose
    private int actionCause;

    @Expose
    public String applicationName;

    /**
     * getTargetEle reads index 0, while getText, getContentDesc and getMainText read the last
     * element. updateElementPathParent links each element to the one before it.
     */
    @Expose
    public List<ElementInfo> elementPath;

    /**
     * hasGraph is true only when this list is non-null and non-empty.
     */
    @Expose
    private List<GNode> graph;

    @Expose
    private List<GestureStrokeConfig> gestureStrokeConfigList;

    @Expose
    private boolean includeNotImportantViews;

    @Expose
    private long beforeWaitTime;

    @Expose
    private long afterWaitTime;

    @Expose
    private String inputConstantText;

    /**
     * Backing store for most option accessors; putParams creates it on first write. After a round
     * trip through Gson's default object handling, numbers come back as Double and nested arrays
     * as ArrayList. That is why the typed readers below accept several value types and fall back
     * to parsing toString.
     */
    @Expose
    private Map<String, Object> params;

    /**
     * Persisted form of the selector chains. loadSelectorConf rebuilds the live chains from it,
     * and restoreSelectorConf replaces it with exports of those chains.
     */
    @Expose
    private List<JsonObject> chainList;

    /**
     * Runtime views of the chains, filled by loadSelectorConf, addSelectorChain or
     * setMainScrollChain. They are not exposed, so after deserialization they stay null until
     * loadSelectorConf runs. The map is keyed by chain identifier; the list keeps insertion order
     * and may hold duplicates.
     */
    private Map<Long, SelectorChain> idToSelectorChain;
    private List<SelectorChain> selectorChainList;
    private SelectorChain targetSelectorChain;
    /**
     * Set to true at the end of loadSelectorConf; it can also be set directly through
     * setChainConfLoaded.
     */
    private boolean chainConfLoaded;

    /**
     * isOneStepShortcut treats the value 1 as a one-step shortcut.
     */
    @Expose
    public int shortcutType;

    /**
     * Starts at 500 and is held at a floor of 200 by both the setter and the getter. The
     * initializer survives deserialization when the JSON omits the field, provided Gson builds the
     * object through the implicit no-argument constructor.
     */
    @Expose
    private long retryInterval = 500;

    /**
     * loadSelectorConf resolves this id to targetSelectorChain; an id with no matching chain
     * leaves that field null.
     */
    @Expose
    private long targetChainId;

    @Expose
    private int retryCount;

    /**
     * setMainScrollChain keeps this id and the mainScrollChain object in step, and stores 0 when
     * the chain is cleared.
     */
    @Expose
    private long mainScrollChainId;

    private SelectorChain mainScrollChain;

    /**
     * Resolved to wrapScrollChain only by loadSelectorConf; no setter in this class changes the
     * id.
     */
    @Expose
    private long wrapScrollChainId;

    private SelectorChain wrapScrollChain;

    @Expose
    private int entryNodeIndex;

    @Expose
    private boolean forceClick;

    /**
     * Runtime-only image, read and written through getCropBitmap and setCropBitmap.
     */
    public Bitmap cropBitmap;

    /**
     * Round settings with their starting values: one round, roundAnd true, and needWaitEnd true.
     */
    @Expose
    private int roundCount = 1;

    @Expose
    private boolean roundAnd = true;

    @Expose
    private boolean needWaitEnd = true;

    /**
     * Nested child records; starts empty rather than null. getAllVariateKeys recurses into each
     * child.
     */
    @Expose
    private List<ShortcutPageRecord> shortcutPageRecordList = new ArrayList<>();

    /**
     * These two indexes start at -1 rather than 0.
     */
    @Expose
    private int afterInputTextNodeIndex = -1;

    @Expose
    private int preNodeIndex = -1;

    @Expose
    private AlertInfo alertInfo;

    @Expose
    private int eventType;

    /**
     * Starts at -1 rather than 0.
     */
    @Expose
    private int exactResultCount = -1;

    @Expose
    private long roundId;

    @Expose
    private boolean firstOpen;

    @Expose
    private int relativePos;

    /**
     * Kept as a field, unlike the need_scroll flag, which lives in params.
     */
    @Expose
    private boolean needScrollToStart = true;

    /**
     * Null is ignored, and both containers are created on first use. A second chain with an
     * identifier already present replaces the map entry, but both chains stay in the list.
     * chainList is not touched, so the addition is persisted only after restoreSelectorConf.
     */
    public void addSelectorChain(SelectorChain selectorChain) {
        if (selectorChain != null) {
            if (selectorChainList == null) {
                selectorChainList = new ArrayList<>();
            }
            if (idToSelectorChain == null) {
                idToSelectorChain = new ArrayMap<>();
            }
            selectorChainList.add(selectorChain);
            idToSelectorChain.put(selectorChain.identifier, selectorChain);
        }
    }

    /**
     * Checks only the top-level selectors of each listed chain for a SelectorChainRefSelector
     * whose refSelectorChainId equals the given chain's identifier; nested selectors are not
     * inspected. A chain that refers to itself also counts. A null list or a null argument gives
     * false.
     */
    private boolean chainHasRef(SelectorChain selectorChain) {
        if (selectorChainList == null || selectorChain == null) {
            return false;
        }
        for (SelectorChain chain : selectorChainList) {
            List<NodeSelector> selectors = chain.selectors;
            if (selectors == null) continue;
            for (NodeSelector selector : selectors) {
                if (selector instanceof SelectorChainRefSelector) {
                    if (((SelectorChainRefSelector) selector).refSelectorChainId == selectorChain.identifier) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when another listed chain still refers to this one. Otherwise it removes the
     * map entry by identifier and the list entry by equals. Both containers must already exist
     * when a chain is passed.
     */
    public void removeChain(SelectorChain selectorChain) {
        if (selectorChain != null && !chainHasRef(selectorChain)) {
            idToSelectorChain.remove(selectorChain.identifier);
            selectorChainList.remove(selectorChain);
        }
    }

    /**
     * Condition attached to a round step. type takes one of the ROUND_CONDITION_* codes, and the
     * constructor starts params as an empty map so callers can put into it at once.
     */
    public static class RoundCondition {
        // 资源
        @Expose
        public Map<String, Object> params;
        // 类型
        @Expose
        public int type;

        public RoundCondition() {
            params = new ArrayMap<>();
        }
    }

    /**
     * Drops the previous main scroll chain from both containers, unless a reference selector still
     * points at it, before registering the new one. The containers must already exist when a
     * non-null chain is passed. Setting the same chain twice adds it to the list twice.
     */
    public void setMainScrollChain(SelectorChain mainScrollChain) {
        if (this.mainScrollChain != null && !chainHasRef(this.mainScrollChain)) {
            idToSelectorChain.remove(this.mainScrollChain.identifier);
            selectorChainList.remove(this.mainScrollChain);
        }
        // The new chain is added without a chainHasRef or duplicate check. A null argument only
        // clears the field and resets the id, leaving the containers as the block above left them.
        if (mainScrollChain != null) {
            this.mainScrollChain = mainScrollChain;
            mainScrollChainId = mainScrollChain.identifier;
            selectorChainList.add(mainScrollChain);
            idToSelectorChain.put(mainScrollChain.identifier, mainScrollChain);
        } else {
            this.mainScrollChain = null;
            // With 0 stored, a later loadSelectorConf finds a main scroll chain only if some chain
            // has identifier 0.
            mainScrollChainId = 0;
        }

    }

    /**
     * Rebuilds all runtime chain state from chainList, discarding whatever the map and list held
     * before, including chains added through addSelectorChain that were never restored. It then
     * resolves cross-chain references and the three chain ids.
     */
    public void loadSelectorConf() {
        if (idToSelectorChain == null) {
            idToSelectorChain = new ArrayMap<>();
        }
        if (selectorChainList == null) {
            selectorChainList = new ArrayList<>();
        }
        // Clearing first means repeated calls give the same contents instead of accumulating
        // duplicates.
        idToSelectorChain.clear();
        selectorChainList.clear();
        if (chainList != null) {
            chainList.forEach(obj -> {
                // An entry that NodeSelector.obtain cannot build, or that builds into something
                // other than a SelectorChain, is logged and skipped. The return statements end
                // only this lambda call, not the method.
                NodeSelector selector = NodeSelector.obtain(obj);
                if (selector == null) {
                    Log.w("BuildSelectorChain", "PageTemplateInfo: BuildSelectorChain failed");
                    return;
                }
                if (!(selector instanceof SelectorChain)) {
                    Log.w("BuildSelectorChain", "PageTemplateInfo:  node selector not instance of selector" +
                            " chain");
                    return;
                }
                SelectorChain selectorChain = ((SelectorChain) selector);
                // With duplicate identifiers the map keeps the later chain, while the list keeps
                // both.
                idToSelectorChain.put(selectorChain.identifier, selectorChain);
                selectorChainList.add(selectorChain);
            });
        }

        // This pass runs only after every chain is in the map, so a reference to a chain that
        // appears later in chainList still resolves. Reference and operation selectors are
        // expected at index 0. One found further along is still assigned before the warning, and
        // then the break skips the rest of that chain.
        for (SelectorChain selectorChain : idToSelectorChain.values()) {
            int idx = -1;
            for (NodeSelector selector : selectorChain.selectors) {
                idx ++;
                if (selector instanceof SelectorChainRefSelector) {
                    ((SelectorChainRefSelector) selector).assignSelectorChain(idToSelectorChain);
                    if (idx >= 1) {
                        Log.w(TAG, String.format("RefSelectorNotFirst Idx = %d", idx));
                        break;
                    }
                } else if (selector instanceof OperationSelector) {
                    ((OperationSelector) selector).assignSelectorChain(idToSelectorChain);
                    if (idx >= 1) {
                        Log.w(TAG, String.format("OpSelectorNotFirst Idx = %d", idx));
                        break;
                    }
                }
            }
        }


        // getOrDefault with null leaves a field null when its id, including the default 0, matches
        // no loaded chain.
        targetSelectorChain = idToSelectorChain.getOrDefault(targetChainId, null);
        mainScrollChain = idToSelectorChain.getOrDefault(mainScrollChainId, null);
        wrapScrollChain = idToSelectorChain.getOrDefault(wrapScrollChainId, null);

        chainConfLoaded = true;
    }

    /**
     * Inverse of loadSelectorConf. Each non-null chain is exported in list order into a new list
     * that replaces chainList. For example, a list [A, null, B] becomes [A.export(), B.export()].
     * A null selectorChainList gives an empty chainList, not null.
     */
    public void restoreSelectorConf() {
        List<JsonObject> chainList = Lists.newArrayList();
        if (selectorChainList != null) {
            for (SelectorChain selectorChain : selectorChainList) {
                if (selectorChain != null) {
                    chainList.add(selectorChain.export());
                }
            }
        }
        this.chainList = chainList;
    }

    public ShortcutPageRecord setAlertInfo(AlertInfo alertInfo) {
        this.alertInfo = alertInfo;
        return this;
    }

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    /**
     * Returns element 0 of the path, or null when the path is null or empty.
     */
    public ElementInfo getTargetEle() {
        List<ElementInfo> elementInfoList = this.getElementPath();
        if (elementInfoList == null || elementInfoList.size() <= 0) {
            return null;
        }
        return elementInfoList.get(0);
    }

    /**
     * Starts from the last element's non-numeric text. If that is empty and the path has at least
     * two elements, it takes the last element's sibling text relative to the one before it.
     * Example: for a path [list, item] where item has no such text, the result is
     * item.getSiblingText(list). For a one-element path, an empty text is returned unchanged.
     */
    public String getText() {
        if (elementPath == null || elementPath.size() <= 0) {
            return null;
        }
        String text = elementPath.get(elementPath.size() - 1).getNotOnlyNumberTextRecursion();
        if (TextUtils.isEmpty(text)) {
            int size = elementPath.size();
            if (elementPath.size() > 1) {
                ElementInfo last = elementPath.get(size - 1);
                ElementInfo beforeLast = elementPath.get(size - 2);
                text = last.getSiblingText(beforeLast);
            }
        }
        return text;
    }

    /**
     * Reads the last element only, with no sibling fallback, unlike getText and getMainText.
     */
    public String getContentDesc() {
        if (elementPath == null || elementPath.size() <= 0) {
            return null;
        }
        return elementPath.get(elementPath.size() - 1).getNotOnlyNumberContentDescriptionRecursion();
    }

    /**
     * Same fallback as getText, but starting from the last element's getMainText.
     */
    public String getMainText() {
        if (elementPath == null || elementPath.size() <= 0) {
            return null;
        }
        String text = elementPath.get(elementPath.size() - 1).getMainText();
        if (TextUtils.isEmpty(text)) {
            int size = elementPath.size();
            if (elementPath.size() > 1) {
                ElementInfo last = elementPath.get(size - 1);
                ElementInfo beforeLast = elementPath.get(size - 2);
                text = last.getSiblingText(beforeLast);
            }
        }
        return text;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getActionCause() {
        return actionCause;
    }

    public void setActionCause(int actionCause) {
        this.actionCause = actionCause;
    }

    /**
     * Because getOpenMode defaults to CLEAR_TASK, a record without an open_mode param returns
     * true.
     */
    public boolean isOpenAppHome() {
        int openMode = getOpenMode();
        return openMode == APP_OPEN_MODE_MULTI_TASK || openMode == APP_OPEN_MODE_CLEAR_TASK;
    }

    /**
     * True only for the seven codes listed; every other action, including click and gesture, gives
     * false.
     */
    public boolean isGlobalAction() {
        return action == ACTION_BACK || action == ACTION_HOME || action == ACTION_RECENTS ||
                action == ACTION_SCREENSHOT || action == ACTION_QUICK_SETTING || action == ACTION_NOTIFICATION ||
                action == ACTION_SPLIT_SCREEN;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public List<ElementInfo> getElementPath() {
        return elementPath;
    }

    public void setElementPath(List<ElementInfo> elementPath) {
        this.elementPath = elementPath;
    }

    /**
     * Sets the level of the element at index i to i, skipping index 0, whose level is left as it
     * was. Example: a three-element path gets levels 1 and 2 on its last two elements.
     */
    public void updateElementPathLevel() {
        if (elementPath != null) {
            for (int i = 0; i < elementPath.size(); i++) {
                if (i != 0) {
                    elementPath.get(i).setLevel(i);
                }
            }
        }
    }

    /**
     * Gives the element at index i the element at index i-1 as its parent, so the path becomes a
     * chain; element 0's parent is left unchanged.
     */
    public void updateElementPathParent() {
        if (elementPath != null) {
            for (int i = 0; i < elementPath.size(); i++) {
                if (i != 0) {
                    elementPath.get(i).setParent(elementPath.get(i - 1));
                }
            }
        }
    }

    public List<GNode> getGraph() {
        return graph;
    }

    public void setGraph(List<GNode> graph) {
        this.graph = graph;
    }

    public boolean hasGraph() {
        return graph != null && graph.size() > 0;
    }

    public List<GestureStrokeConfig> getGestureStrokeConfigList() {
        return gestureStrokeConfigList;
    }

    public void setGestureStrokeConfigList(List<GestureStrokeConfig> gestureStrokeConfigList) {
        this.gestureStrokeConfigList = gestureStrokeConfigList;
    }

    public boolean isIncludeNotImportantViews() {
        return includeNotImportantViews;
    }

    public void setIncludeNotImportantViews(boolean includeNotImportantViews) {
        this.includeNotImportantViews = includeNotImportantViews;
    }

    public long getBeforeWaitTime() {
        return beforeWaitTime;
    }

    public ShortcutPageRecord setBeforeWaitTime(long beforeWaitTime) {
        this.beforeWaitTime = beforeWaitTime;
        return this;
    }

    public long getAfterWaitTime() {
        return afterWaitTime;
    }

    public String getInputConstantText() {
        return inputConstantText;
    }

    public void setInputConstantText(String inputConstantText) {
        this.inputConstantText = inputConstantText;
    }

    public boolean isChainConfLoaded() {
        return chainConfLoaded;
    }

    public void setChainConfLoaded(boolean chainConfLoaded) {
        this.chainConfLoaded = chainConfLoaded;
    }

    public List<JsonObject> getChainList() {
        return chainList;
    }

    public void setChainList(List<JsonObject> chainList) {
        this.chainList = chainList;
    }

    public List<SelectorChain> getSelectorChainList() {
        return selectorChainList;
    }

    public void setSelectorChainList(List<SelectorChain> selectorChainList) {
        this.selectorChainList = selectorChainList;
    }

    public Map<Long, SelectorChain> getIdToSelectorChain() {
        return idToSelectorChain;
    }

    /**
     * Looks only at the first chain in the list and returns its last AbsoluteNodeSelector through
     * getLastSelectorByType. It returns null when the list is null or empty or its first entry is
     * null.
     */
    public AbsoluteNodeSelector getLastAbsoluteNodeSelector() {
        if (getSelectorChainList() == null || getSelectorChainList().size() == 0) {
            return null;
        }
        SelectorChain selectorChain = getSelectorChainList().get(0);
        if (selectorChain == null) {
            return null;
        }
        return selectorChain.getLastSelectorByType(AbsoluteNodeSelector.class);
    }

    public SelectorChain getTargetSelectorChain() {
        return targetSelectorChain;
    }

    public long getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(long shortcutId) {
        this.shortcutId = shortcutId;
    }

    public int getShortcutType() {
        return this.shortcutType;
    }

    public void setShortcutType(int shortcutType) {
        this.shortcutType = shortcutType;
    }

    public boolean isOneStepShortcut() {
        return shortcutType == 1;
    }

    /**
     * Applies a floor of 200: passing 150 stores 200, while 800 is stored as given.
     */
    public void setRetryInterval(long retryInterval) {
        if (retryInterval < 200) {
            this.retryInterval = 200;
        } else {
            this.retryInterval = retryInterval;
        }
    }

    /**
     * Repeats the floor because a value read from JSON never passes through the setter. For
     * example, a stored 100 is rewritten to 200 and returned as 200.
     */
    public long getRetryInterval() {
        if (this.retryInterval < 200) {
            this.retryInterval = 200;
        }
        return this.retryInterval;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Matches "WebView" as a substring of each element's className. The loop does not stop at the
     * first hit, but the result is the same.
     */
    public boolean hasWebView() {
        List<ElementInfo> tmp = getElementPath();
        boolean result = false;
        if (tmp != null) {
            for (ElementInfo ele : tmp) {
                if (ele.className.contains("WebView")) {
                    result = true;
                }
            }
        }
        return result;
    }

    public int getEntryNodeIndex() {
        return entryNodeIndex;
    }

    public void setEntryNodeIndex(int entryNodeIndex) {
        this.entryNodeIndex = entryNodeIndex;
    }

    /**
     * Creates an empty Bundle on first access and keeps it. The backing field is not exposed, so
     * execute params never survive serialization.
     */
    public Bundle getExecuteParams() {
        if (executeParams == null) {
            executeParams = new Bundle();
        }
        return executeParams;
    }

    public boolean isForceClick() {
        return forceClick;
    }

    public void setForceClick(boolean forceClick) {
        this.forceClick = forceClick;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public void setCropBitmap(Bitmap cropBitmap) {
        this.cropBitmap = cropBitmap;
    }

    public ShortcutPageRecord setExecuteParams(Bundle executeParams) {
        this.executeParams = executeParams;
        return this;
    }

    /**
     * Runtime-only execution arguments; null until getExecuteParams or setExecuteParams assigns
     * them.
     */
    private Bundle executeParams;


    public void setRoundCount(int count) {
        roundCount = count;
    }

    public int getRoundCount() {
        return roundCount;
    }

    public boolean isRoundAnd() {
        return roundAnd;
    }

    public void setRoundAnd(boolean roundAnd) {
        this.roundAnd = roundAnd;
    }

    public boolean isNeedWaitEnd() {
        return needWaitEnd;
    }

    public void setNeedWaitEnd(boolean needWaitEnd) {
        this.needWaitEnd = needWaitEnd;
    }

    public List<ShortcutPageRecord> getShortcutPageRecordList() {
        return shortcutPageRecordList;
    }

    public void setShortcutPageRecordList(List<ShortcutPageRecord> shortcutPageRecordList) {
        this.shortcutPageRecordList = shortcutPageRecordList;
    }

    public int getAfterInputTextNodeIndex() {
        return afterInputTextNodeIndex;
    }

    public void setAfterInputTextNodeIndex(int afterInputTextNodeIndex) {
        this.afterInputTextNodeIndex = afterInputTextNodeIndex;
    }

    public int getPreNodeIndex() {
        return preNodeIndex;
    }

    public void setPreNodeIndex(int preNodeIndex) {
        this.preNodeIndex = preNodeIndex;
    }

    public SelectorChain getMainScrollChain() {
        return mainScrollChain;
    }

    public SelectorChain getWrapScrollChain() {
        return wrapScrollChain;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenRotation() {
        return screenRotation;
    }

    public ShortcutPageRecord setScreenRotation(int screenRotation) {
        this.screenRotation = screenRotation;
        return this;
    }

    /**
     * Takes an int that is widened into the long field, so a value beyond int range can reach the
     * field only through deserialization.
     */
    public void setPreOutTime(int preOutTime) {
        this.preOutTime = preOutTime;
    }

    public long getPreOutTime() {
        return this.preOutTime;
    }

    /**
     * Gathers variate names from five sources: the use_variate_key and pic_match_variate_key
     * params, absolute selectors in the live chain list, type-2 alert expressions, and nested
     * records, collected recursively. The HashSet removes duplicates across all sources. Selector
     * keys appear only once the live chain list has been filled by loadSelectorConf or
     * addSelectorChain.
     */
    public Set<String> getAllVariateKeys() {
        Set<String> result = new HashSet<>();

        String useVariateKey = this.getUseVariateKey();
        if (!TextUtils.isEmpty(useVariateKey)) {
            result.add(useVariateKey);
        }
        String picMatchVariateKey = this.getPicMatchVariateKey();
        if (!TextUtils.isEmpty(picMatchVariateKey)) {
            result.add(picMatchVariateKey);
        }
        if (this.getSelectorChainList() != null) {
            for (SelectorChain sChain : this.getSelectorChainList()) {
                if (sChain.selectors != null) {
                    for (NodeSelector selector : sChain.selectors) {
                        if (selector instanceof AbsoluteNodeSelector) {
                            AbsoluteNodeSelector absoluteSelector = (AbsoluteNodeSelector) selector;
                            // A selector contributes its key only when textVariateMatters is set
                            // and the key is non-empty.
                            if (absoluteSelector.textVariateMatters && !TextUtils.isEmpty(absoluteSelector.matchTextVariateKey)) {
                                result.add(absoluteSelector.matchTextVariateKey);
                            }
                        }
                    }
                }
            }
        }
        if (this.getAlertInfo()!=null) {
            List<ExpressionInfo> expressionList = this.getAlertInfo().getExpressionContent();
            if (expressionList != null && expressionList.size() > 0) {
                for (ExpressionInfo expressionInfo : expressionList) {
                    // type 2 holds a variate key
                    if (expressionInfo.getType() == 2) {
                        result.add(expressionInfo.getData());
                    }
                }
            }
        }
        if (this.getShortcutPageRecordList() != null) {
            // Each child contributes its own full set, including those of its own children, so the
            // walk covers the whole nesting depth.
            for (ShortcutPageRecord shortcutPageRecord : this.getShortcutPageRecordList()) {
                result.addAll(shortcutPageRecord.getAllVariateKeys());
            }
        }
        return result;
    }

    /**
     * Pause takes priority over the index. After that come the two GNode sentinels, and any other
     * index gives EXECUTE_ACTION_NAV.
     */
    public static int parseStepToExecuteType(int stepIndex, boolean isPause) {
        if (isPause) {
            return EXECUTE_ACTION_PAUSE;
        } else if (stepIndex == GNode.INDEX_STOP) {
            return EXECUTE_ACTION_STOP;
        } else if (stepIndex == GNode.INDEX_NEXT) {
            return ShortcutPageRecord.EXECUTE_ACTION_NEXT;
        } else {
            return EXECUTE_ACTION_NAV;
        }
    }

    /**
     * A null node gives EXECUTE_FAIL_ACTION_NEXT. A fail index equal to GNode.INDEX_NEXT also
     * gives NEXT, because that check runs first. Any other index of zero or more gives
     * EXECUTE_ACTION_NAV (4), and what remains gives EXECUTE_FAIL_ACTION_STOP.
     */
    public int getExecuteFailAction(GNode currentNode) {
        if (currentNode == null) {
            return EXECUTE_FAIL_ACTION_NEXT;
        }
        int failIndex = currentNode.getFail();
        if (failIndex == GNode.INDEX_NEXT) {
            return EXECUTE_FAIL_ACTION_NEXT;
        } else if (failIndex > -1) {
            return EXECUTE_ACTION_NAV;
        }
        return EXECUTE_FAIL_ACTION_STOP;
    }

    /**
     * Unknown codes give an empty string rather than null.
     */
    public static String executeActionToString(int executeType) {
        String result = "";
        switch (executeType) {
            case EXECUTE_ACTION_NEXT:
                result = "下一步";
                break;
            case EXECUTE_ACTION_STOP:
                result = "停止";
                break;
            case EXECUTE_ACTION_PAUSE:
                result = "暂停";
                break;
            case EXECUTE_ACTION_NAV:
                result = "跳转步骤";
                break;
        }
        return result;
    }

    public static String failActionToString(int failAction) {
        String result = "";
        switch (failAction) {
            case EXECUTE_FAIL_ACTION_NEXT:
                result = "尝试下一步";
                break;
            case EXECUTE_FAIL_ACTION_STOP:
                result = "结束";
                break;
        }
        return result;
    }

    /**
     * Splits on "-" and parses the first one or two parts after trimming. Examples: "100" and "
     * 100 - 300 " are valid, and "300-100" is not. "1-2-3" is valid because parts after the second
     * are ignored. "-5" fails, since the leading minus leaves an empty first part that does not
     * parse. Empty or null input gives false.
     */
    public static boolean isTimeRangeValid(String timeRangeString) {
        if (TextUtils.isEmpty(timeRangeString)) {
            return false;
        }
        try {
            String[] params = timeRangeString.split("-");
            long start = Long.parseLong(params[0].trim());
            if (params.length <= 1) {
                return true;
            }
            long end = Long.parseLong(params[1].trim());
            return end >= start;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns one or two values, or an empty array for empty or unparsable input. Unlike
     * isTimeRangeValid it does not check order, so "300-100" gives [300, 100].
     */
    public static long[] getTimeRange(String timeRangeString) {
        if (TextUtils.isEmpty(timeRangeString)) {
            return new long[] {};
        }
        try {
            String[] params = timeRangeString.split("-");
            if (params.length > 1) {
                return new long[] {Long.parseLong(params[0].trim()), Long.parseLong(params[1].trim())};
            } else {
                return new long[] {Long.parseLong(params[0].trim())};
            }
        } catch (Exception e) {
            return new long[]{};
        }
    }

    /**
     * ACTION_ROUND_CONDITION deliberately falls through with an empty label. So do NONE, FIND,
     * READ_CLIPBOARD, HTTP_REQUEST and FULL_PAGE_FIND, which have no case and reach the default.
     */
    public static String actionToString(int action) {
        String result = "";
        switch (action) {
            case ACTION_CLICK:
                result = "点击";
                break;
            case ACTION_LONG_CLICK:
                result = "长按";
                break;
            case ACTION_BACK:
                result = "返回";
                break;
            case ACTION_HOME:
                result = "主页";
                break;
            case ACTION_DISPATCH_GESTURE:
                result = "屏幕滑动";
                break;
            case ACTION_INPUT_CONSTANT_TEXT:
                result = "文本输入";
                break;
            case ACTION_OPEN_APP:
                result = "打开APP";
                break;
            case ACTION_SHOW_DIALOG:
                result = "弹出提示";
                break;
            case ACTION_RECENTS:
                result = "多任务";
                break;
            case ACTION_PICTURE:
                result = "图片匹配点击";
                break;
            case ACTION_AREA_RANDOM:
                result = "区域点击（随机）";
                break;
            case ACTION_AREA_ORDER:
                result = "区域点击（顺序）";
                break;
            case ACTION_SCREENSHOT:
                result = "截屏";
                break;
            case ACTION_CONDITION:
                result = "条件控制";
                break;
            case ACTION_COLOR_CLICK:
                result = "颜色匹配点击";
                break;
            case ACTION_QUICK_SETTING:
                result = "控制中心";
                break;
            case ACTION_OPEN_LINK:
                result = "打开链接";
                break;
            case ACTION_NOTIFICATION:
                result = "通知栏";
                break;
            case ACTION_SPLIT_SCREEN:
                result = "分屏";
                break;
            case ACTION_ROUND:
                result = "循环";
                break;
            case ACTION_ROUND_END:
                result = "循环结束";
                break;
            case ACTION_LIST_SCROLL:
                result = "列表滚动";
                break;
            case ACTION_ROUND_CONDITION:
                break;
            case ACTION_CONTENT_EXTRACT:
                result = "内容提取";
                break;
            case ACTION_VARIATE_OPERATE:
                result = "变量操作";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    public static String clickModeToString(int mode) {
        String result = "";
        switch (mode) {
            case CLICK_MODE_POS:
                result = "位置";
                break;
            case CLICK_MODE_CONTROL:
                result = "控件";
                break;
        }
        return result;
    }

    public static String inputModeToString(int mode) {
        String result = "";
        switch (mode) {
            case INPUT_MODE_CONSTANT:
                result = "固定文案";
                break;
            case INPUT_MODE_CLIPBOARD:
                result = "剪切板粘贴";
                break;
            case INPUT_MODE_VARIATE:
                result = "变量";
                break;
        }
        return result;
    }

    /**
     * ROUND_CONDITION is 1 and ROUND_NUMBER is 0, so the order of the cases says nothing about
     * their values.
     */
    public static String roundToString(int mode) {
        String result = "";
        switch (mode) {
            case ROUND_CONDITION:
                result = "满足条件";
                break;
            case ROUND_NUMBER:
                result = "固定次数";
                break;
        }
        return result;
    }

    public static String conditionToString(int mode) {
        String result = "";
        switch (mode) {
            case CONDITION_NONE:
                result = "无条件";
                break;
            case CONDITION_NODE_SELECTOR:
                result = "出现控件";
                break;
            case CONDITION_COLOR:
                result = "出现颜色";
                break;
            case CONDITION_PICTURE:
                result = "出现图片";
                break;
            case CONDITION_VARIATE_COMPARE:
                result = "判断变量";
                break;
        }
        return result;
    }

    public static String roundConditionToString(int conditionType) {
        String result = "";
        switch (conditionType) {
            case ROUND_CONDITION_NODE:
                result = "出现控件";
                break;
            case ROUND_CONDITION_PIC:
                result = "出现图片";
                break;
            case ROUND_CONDITION_COLOR:
                result = "出现颜色";
                break;
            case ROUND_CONDITION_COMPARE_VARIATE:
                result = "判断变量";
                break;
        }
        return result;
    }

    /**
     * Object.clone makes a shallow copy, so the element path, params map, child list, live chains
     * and bitmaps are shared with the original. Changing params through the copy changes the
     * original as well. The class implements Cloneable, so the catch is not reached and null is
     * not returned in practice.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    /**
     * Read through getDoubleParams because the stored number may be a Long from the setter or a
     * Double from JSON; an unset value gives 1000.
     */
    public long getClickInterval() {
        return (long) getDoubleParams("click_interval", 1000);
    }

    /**
     * Applies a floor of 200, so 50 stores 200. Larger values are stored as a boxed Long, and
     * getDoubleParams reads them back by parsing their text, for example "1500".
     */
    public void setClickInterval(long clickInterval) {
        if (clickInterval < 200) {
            putParams("click_interval", 200);
        } else {
            putParams("click_interval", clickInterval);
        }
    }

    /**
     * Parses the click_press_time string into a [min, max] pair. For example, "50-120" gives [50,
     * 120] and "80" gives [80, 80]. An unset or unparsable value falls back to [80, 80], because
     * the empty catch leads on to the default.
     */
    public long[] getClickPressTime() {
        String pressTime = getStringParams("click_press_time");
        if (!TextUtils.isEmpty(pressTime)) {
            try {
                String[] parts = pressTime.split("-");
                if (parts.length > 1) {
                    return new long[] {Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim())};
                } else {
                    return new long[] {Long.parseLong(parts[0].trim()), Long.parseLong(parts[0].trim())};
                }
            } catch (Exception e) {

            }
        }
        return new long[] {80, 80};
    }

    /**
     * Reverses getClickPressTime: [80, 80] prints as "80", and [50, 120] prints as "50-120".
     */
    public String getClickPressTimeString() {
        long[] pressTime = getClickPressTime();
        if (pressTime[0] != pressTime[1]) {
            return pressTime[0] + "-" + pressTime[1];
        }
        return "" + pressTime[0];
    }

    public void setClickPressTime(String pressTime) {
        putParams("click_press_time", pressTime);
    }

    public float[][] getClickArea() {
        return getArea(CLICK_AREA);
    }

    public float[][] getPicArea() {
        return getArea(PICTURE_AREA);
    }

    public float[][] getColorArea() {
        return getArea(COLOR_AREA);
    }

    /**
     * getIntegerParams truncates a Double read from JSON, so a stored colour int survives a round
     * trip as long as it fits a double exactly.
     */
    public int getClickColor() {
        return getIntegerParams("click_color", 0);
    }

    public int getConditionType() {
        return (int) getDoubleParams("condition_type", CONDITION_NONE);
    }

    public void setConditionType(int type) {
        putParams("condition_type", type);
    }

    public int getClickCount() {
        return (int) getDoubleParams("click_count", 1);
    }

    public void setClickCount(int count) {
        putParams("click_count", count);
    }

    /**
     * A missing coordinate reads as 0, so an unset position gives (0, 0). getDoubleParams already
     * swallows its own parse errors.
     */
    public PointF getClickPos() {
        try {
            float x = (float) getDoubleParams("click_x", 0);
            float y = (float) getDoubleParams("click_y", 0);
            return new PointF(x, y);
        } catch (Exception e) {
            return null;
        }
    }

    public PointF getClickColorPos() {
        try {
            float x = (float) getDoubleParams("click_color_x", 0);
            float y = (float) getDoubleParams("click_color_y", 0);
            return new PointF(x, y);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean shouldClearInput() {
        return getBooleanParams("clear_input", false);
    }

    public int getOpenMode() {
        return (int) getDoubleParams("open_mode", APP_OPEN_MODE_CLEAR_TASK);
    }

    public String getClickControlName() {
        return getStringParams("click_control_name");
    }

    public void setClickPos(float x, float y) {
        putParams("click_x", x);
        putParams("click_y", y);
    }

    public void setClickColorPos(float x, float y) {
        putParams("click_color_x", x);
        putParams("click_color_y", y);
    }

    public void setClearInput(boolean enable) {
        putParams("clear_input", enable);
    }

    public void setClickArea(float[][] points) {
        putParams(CLICK_AREA, points);
    }

    public void setPicArea(float[][] points) {
        putParams(PICTURE_AREA, points);
    }

    public void setColorArea(float[][] points) {
        putParams(COLOR_AREA, points);
    }

    public void setClickColor(int color) {
        putParams("click_color", color);
    }

    public void setOpenMode(int mode) {
        putParams("open_mode", mode);
    }

    public void setClickControlName(String name) {
        putParams("click_control_name", name);
    }

    public int getClickMode() {
        return (int) getDoubleParams("click_mode", 0);
    }

    public void setClickMode(int clickMode) {
        putParams("click_mode", clickMode);
    }

    public int getRelativePos() {
        return this.relativePos;
    }

    public void setRelativePos(int relativePos) {
        this.relativePos = relativePos;

    }

    public int getInputMode() {
        return (int) getDoubleParams("input_mode", INPUT_MODE_CONSTANT);
    }

    public void setInputMode(int mode) {
        putParams("input_mode", mode);
    }

    /**
     * Defaults to 10 when the param is unset.
     */
    public int getMaxScrollCount(){
        return getIntegerParams("max_scroll_count",10);
    }

    public void setMaxScrollCount(int scrollCount){
        putParams("max_scroll_count",scrollCount);
    }

    public int getPicProgress() {
        return getIntegerParams(PICTURE_PROGRESS, 90);
    }

    public void setPicProgress(int progress) {
        putParams(PICTURE_PROGRESS, progress);
    }

    public int getColorProgress() {
        return getIntegerParams(COLOR_PROGRESS, 90);
    }

    public void setColorProgress(int progress) {
        putParams(COLOR_PROGRESS, progress);
    }

    public void setPicMatchUse(int pic_match_use) {
        putParams("pic_match_use", pic_match_use);
    }

    public void setUseVariateKey(String key) {
        putParams("use_variate_key", key);
    }

    public void setUseSelectorInputNode(boolean useSelectorInputNode) {
        putParams("use_selector_input_node", useSelectorInputNode);
    }

    public void setPicMatchVariateKey(String keyString) {
        putParams("pic_match_variate_key", keyString);
    }

    public int getPicMatchUse() {
        return (int) getDoubleParams("pic_match_use", PIC_MATCH_USE_SCREEN_CUT);
    }

    public String getPicMatchCutPath() {
        return getStringParams("cut_file");
    }

    public void setPicMatchCutPath(String cutPath) {
        putParams("cut_file", cutPath);
    }

    public String getUseVariateKey() {
        return getStringParams("use_variate_key");
    }

    public boolean isUseSelectorInputNode() {
        return getBooleanParams("use_selector_input_node", false);
    }

    public String getPicMatchVariateKey() {
        return getStringParams("pic_match_variate_key");
    }

    /**
     * A Long is returned directly, and other values go through parseLong on their text. An Integer
     * 5 parses to 5, but a Double 1500.0 yields "1500.0", which parseLong rejects, so the default
     * is returned.
     */
    public long getLongParams(String key, long defaultVal) {
        long result = defaultVal;
        if (this.params != null && this.params.containsKey(key)) {
            Object info = this.params.get(key);
            if (info instanceof Long) {
                result = (long) info;
            } else if (info != null) {
                try {
                    result = Long.parseLong(info.toString());
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * An Integer is returned directly, and a Double is truncated: 90.0 gives 90 and 2.9 gives 2.
     * Anything else is parsed from its text, so Long 7 gives 7, while "abc" or a Long beyond int
     * range gives the default. A missing key or a null value also gives the default.
     */
    public int getIntegerParams(String key, int defaultVal) {
        int result = defaultVal;
        if (this.params != null && this.params.containsKey(key)) {
            Object info = this.params.get(key);
            if (info instanceof Integer) {
                result = (int) info;
            } else if (info instanceof Double) {
                result = ((Double) info).intValue();
            } else if (info != null) {
                try {
                    result = Integer.parseInt(info.toString());
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * parseBoolean never throws. "TRUE" gives true, but any other non-Boolean value, such as
     * "yes", gives false rather than the default.
     */
    public boolean getBooleanParams(String key, boolean defaultVal) {
        boolean result = defaultVal;
        if (this.params != null && this.params.containsKey(key)) {
            Object info = this.params.get(key);
            if (info instanceof Boolean) {
                result = (boolean) info;
            } else if (info != null) {
                try {
                    result = Boolean.parseBoolean(info.toString());
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Has no default: it returns null when the key is missing or maps to null. Other types are
     * turned into text, so a Double 3.0 becomes "3.0".
     */
    public String getStringParams(String key) {
        String result = null;
        if (this.params != null && this.params.containsKey(key)) {
            Object info = this.params.get(key);
            if (info != null) {
                result = info.toString();
            }
        }
        return result;
    }

    /**
     * A Float is returned directly; a Double 0.5 goes through its text and becomes 0.5f.
     */
    public float getFloatParams(String key, float defaultVal) {
        float result = defaultVal;
        if (this.params != null && this.params.containsKey(key)) {
            Object info = this.params.get(key);
            if (info instanceof Float) {
                result = (float) info;
            } else if (info != null) {
                try {
                    result = Float.parseFloat(info.toString());
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Most numeric getters in this class read through here and then cast. A Double is returned
     * directly, an Integer 2 parses to 2.0, and a Boolean fails to parse and gives the default.
     */
    public double getDoubleParams(String key, double defaultVal) {
        double result = defaultVal;
        if (this.params != null && this.params.containsKey(key)) {
            Object info = this.params.get(key);
            if (info instanceof Double) {
                result = (double) info;
            } else if (info != null) {
                try {
                    result = Double.parseDouble(info.toString());
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Stores the boxed value as given, so the runtime type later read back depends on whether the
     * value came from a setter or from deserialization.
     */
    public void putParams(String key, Object object) {
        if (this.params == null) {
            this.params = new ArrayMap<>();
        }
        this.params.put(key, object);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Replaces the whole map. Passing null makes every getter return its default until the next
     * putParams creates a new map.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Picture and colour clicks always need it. A condition step needs it only for picture or
     * colour conditions. A round step needs it only when its round type is ROUND_CONDITION and its
     * condition type is picture or colour, so a fixed-count round gives false.
     */
    public boolean needScreenRecord() {
        if (action == ACTION_PICTURE || action == ACTION_COLOR_CLICK) {
            return true;
        } else if (action == ACTION_CONDITION) {
            return getConditionType() == CONDITION_PICTURE || getConditionType() == CONDITION_COLOR;
        } else if (action == ACTION_ROUND) {
            return getRoundType() == ROUND_CONDITION &&
                    (getConditionType() == CONDITION_PICTURE || getConditionType() == CONDITION_COLOR);
        }
        return false;
    }

    public int getRoundType() {
        return (int) getDoubleParams("round_type", ROUND_NUMBER);
    }

    public void setRoundType(int type) {
        putParams("round_type", type);
    }

    public float[][] getPicFloats() {
        return getArea(PICTURE_FLOATS);
    }

    public void setPicFloats(float[][] floats) {
        putParams(PICTURE_FLOATS, floats);
    }

    public void setSelectArea(float[][] points) {
        putParams(SELECT_AREA, points);
    }

    /**
     * Read through getIntegerParams, so a Double from JSON is truncated to its int.
     */
    public int getScrollType() {
        return (getIntegerParams("scroll_type", SCROLL_TYPE_FIND));
    }

    public void setScrollType(int scrollType) {
        putParams("scroll_type", scrollType);
    }


    public void setScrollCount(int scrollCount) {
        putParams("scroll_count", scrollCount);
    }

    public int getScrollCount() {
        return (getIntegerParams("scroll_count", 0));
    }


    /**
     * Accepts either a float[][], as written by the area setters, or an ArrayList of two-element
     * ArrayLists of Double, as read from JSON. The converted array always has 8 slots, and slots
     * past the stored point count stay null: 4 points leave slots 4 to 7 null. Any other type
     * leaves the result null. A cast or index failure, including a null params map, ends in the
     * catch block.
     */
    public float[][] getArea(String key) {
        float[][] result = null;
        try {
            Object place = this.params.get(key);
            if (place instanceof float[][]) {
                result = (float[][]) place;
            } else if (place instanceof ArrayList) {
                Object[] points = ((ArrayList) place).toArray();
                float[][] floats = new float[8][];
                for (int i = 0; i < points.length; i++) {
                    ArrayList point = (ArrayList) points[i];
                    float x = (float) ((Double) point.get(0)).doubleValue();
                    float y = (float) ((Double) point.get(1)).doubleValue();
                    float[] pointValue = {x, y};
                    floats[i] = pointValue;
                }
                result = floats;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Lives in params with default false, whereas needScrollToStart is a plain field with default
     * true.
     */
    public boolean needScroll() {
        return getBooleanParams("need_scroll", false);
    }

    public boolean isNeedScrollToStart() {
        return this.needScrollToStart;
    }

    public void setNeedScrollToStart(boolean needScrollToStart) {
        this.needScrollToStart = needScrollToStart;
    }

    public void setNeedScroll(boolean needScroll) {
        putParams("need_scroll", needScroll);
    }

    public int getExactResultCount() {
        return this.exactResultCount;
    }

    public void setExactResultCount(int exactResultCount) {
        this.exactResultCount = exactResultCount;
    }

    public long getRoundId() {
        return roundId;
    }

    public void setRoundId(long roundId) {
        this.roundId = roundId;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

}
