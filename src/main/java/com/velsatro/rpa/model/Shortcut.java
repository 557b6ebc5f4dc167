/*
 * Holds one automation shortcut: its type, target app, launch data and run counters.
 * createShortcut builds it from a ShortcutBase and decodes the base's data string by type: a
 * schema URL, a list of page records, a mixed config of records plus a graph of nodes, or
 * alarm-clock intent settings. canPerformWithoutAccessibility and performWithoutAccessibility then
 * check whether the shortcut reduces to a single schema launch and, if so, fire it through
 * DeepLinkLauncher. Fields marked @Expose are the ones written by a Gson built to exclude
 * unannotated fields, such as ShortcutLog's logGson.
 */
package com.velsatro.rpa.model;

import android.content.Context;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import utils.DeepLinkLauncher;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

public class Shortcut {
    private static final String TAG = "Shortcut";
    /**
     * Values stored in type. createShortcut and the perform methods branch on them. TYPE_MIX sits
     * outside the consecutive run from 1 to 14.
     */
    public static final int TYPE_SCHEMA = 1;
    public static final int TYPE_ACCESSIBILITY = 2;
    public static final int TYPE_CONTROLLER = 3;
    public static final int TYPE_APP_HOME = 4;
    public static final int TYPE_CURRENT_PAGE = 5;
    public static final int TYPE_TUTORIAL_SCHEMA = 6;
    public static final int TYPE_PHONE_HOME = 7;
    public static final int TYPE_SELECTOR = 8;
    public static final int TYPE_TEXT = 9;
    public static final int TYPE_OFFLINE_WEB_VIEW = 10;
    public static final int TYPE_MIX_SUB = 11;
    public static final int TYPE_TURN_ON_FLASHLIGHT = 12;
    public static final int TYPE_TURN_OFF_FLASHLIGHT = 13;
    public static final int TYPE_TURN_ON_ALARM_CLOCK = 14;
    public static final int TYPE_MIX = 512;

    /**
     * Position keys that parsePositionToText maps to display labels. Any other string maps to an
     * empty label.
     */
    public static final String POSITION_TOP_EDGE = "TOP_EDGE";
    public static final String POSITION_BOTTOM_EDGE = "BOTTOM_EDGE";
    public static final String POSITION_LEFT_EDGE = "LEFT_EDGE";
    public static final String POSITION_RIGHT_EDGE = "RIGHT_EDGE";
    public static final String POSITION_CENTER_BAN = "CENTER_BAN";

    @Expose
    private int id;
    @Expose
    private int type;
    @Expose
    private boolean appDefault;
    @Expose
    private String packageName;
    @Expose
    private String appLabel;
    @Expose
    private int weight;
    @Expose
    private String activityName;
    @Expose
    private String actionName;
    @Expose
    private String contentDescription;
    @Expose
    private String startPackageName;
    @Expose
    private String startActivityName;
    @Expose
    private boolean needBackAppHomeFirst;
    @Expose
    private String schema;
    @Expose
    private String scriptContent;
    @Expose
    private AccessibilityNodeInfo node;
    /**
     * Set for accessibility, selector and mix types. The perform methods treat a null or empty
     * list as not launchable.
     */
    @Expose
    private List<ShortcutPageRecord> recordList;
    /**
     * Changed through increaseFailTime and resetFailTime as well as the plain setter.
     */
    @Expose
    private int failTime;
    @Expose
    private int useCount;
    @Expose
    private String shortcutClassName;
    @Expose
    private boolean mAutoSkip;
    /**
     * Starts true, so a shortcut from createShortcut, or one decoded by Gson without this key,
     * shows click feedback until it is set to false.
     */
    @Expose
    private boolean mShowClickFeedback = true;
    @Expose
    private List<Object> mVariateList;
    /**
     * Set only for mix shortcuts. A node points at a record either by a positive dataId or,
     * failing that, by dataIndex into recordList.
     */
    @Expose
    private List<GNode> mGraph;

    @Expose
    private String nodeText;

    @Expose
    private String url;
    @Expose
    private String workDirPath;
    @Expose
    private String ver;
    @Expose
    private String serviceId;
    @Expose
    private int serviceType;

    /**
     * Returns null for a null base. It copies the common fields, then fills type-specific data. A
     * mix config that fails to parse drops the whole shortcut by returning null. Record-list parse
     * errors for accessibility and selector types are not caught here and reach the caller.
     */
    public static Shortcut createShortcut(ShortcutBase base) {
        if (base == null) {
            return null;
        }
        Shortcut shortcut = new Shortcut();
        shortcut.setId(base.getShortcutId());
        shortcut.setType(base.getShortcutType());
        shortcut.setAppDefault(base.isAppDefault());
        shortcut.setPackageName(base.getPackageName());
        shortcut.setAppLabel(base.getAppName());
        shortcut.setWeight(base.getWeight());
        shortcut.setNeedBackAppHomeFirst(base.needBackAppHomeFirst());
        // Stores the runtime class of base, which can be a subclass, not the declared parameter
        // type.
        shortcut.setShortcutClassName(base.getClass().getName());
        shortcut.setAutoSkip(base.isAutoSkip());
        shortcut.setServiceId(base.getServiceId());
        shortcut.setServiceType(base.getServiceType());

        if (base.getShortcutType() == Shortcut.TYPE_SCHEMA) {
            shortcut.setSchema(Shortcut.parseSchema(base.getShortcutData()));
        } else if (base.getShortcutType() == Shortcut.TYPE_ACCESSIBILITY
                || base.getShortcutType() == Shortcut.TYPE_SELECTOR) {
            shortcut.setRecordList(Shortcut.parseRecordList(base.getShortcutData()));
        } else if (base.getShortcutType() == Shortcut.TYPE_MIX) {
            // If Gson yields null for null data, config.getPageRecordList() throws, and the catch
            // turns that into a null shortcut as well.
            try {
                MixShortcutConfig config = Shortcut.parseMixShortcut(base.getShortcutData());
                shortcut.setRecordList(config.getPageRecordList());
                shortcut.setGraph(config.getGraph());
            } catch (Exception e) {
                Log.e(TAG, "parse shortcut data fail", e);
                return null;
            }
            // Variate failures are only logged, so the mix shortcut is still returned, with a null
            // variate list.
            try {
                shortcut.setVariateList(Shortcut.parseVariateList(base.getVariateData()));
            } catch (Exception e) {
                Log.e(TAG, "parse shortcut variate fail", e);
            }
        } else if (base.getShortcutType() == Shortcut.TYPE_TURN_ON_ALARM_CLOCK) {
            // Only an exact match with this literal selects the timers screen with empty node
            // text. Any other data, including null or empty, selects the alarms screen and keeps
            // the data as node text.
            if (!TextUtils.isEmpty(base.getShortcutData()) && base.getShortcutData().equals("计时")) {
                shortcut.setActionName(AlarmClock.ACTION_SHOW_TIMERS);
                shortcut.setNodeText("");
            } else {
                shortcut.setActionName(AlarmClock.ACTION_SHOW_ALARMS);
                shortcut.setNodeText(base.getShortcutData());
            }
        }

        // Applied to every type, after the type-specific branches.
        shortcut.setContentDescription(base.getContentDescription());

        return shortcut;
    }

    /**
     * Gson returns null for null input and throws on malformed JSON. createShortcut catches both
     * outcomes.
     */
    public static MixShortcutConfig parseMixShortcut(String mixShortcutStr) {
        return new Gson().fromJson(mixShortcutStr, MixShortcutConfig.class);
    }

    /**
     * Null and unrecognised positions both give an empty string, never null.
     */
    public static String parsePositionToText(String position) {
        if (position == null) {
            return "";
        }
        String str = "";
        switch (position) {
            case Shortcut.POSITION_TOP_EDGE:
                str = "上边缘";
                break;
            case Shortcut.POSITION_BOTTOM_EDGE:
                str = "下边缘";
                break;
            case Shortcut.POSITION_LEFT_EDGE:
                str = "左边缘";
                break;
            case Shortcut.POSITION_RIGHT_EDGE:
                str = "右边缘";
                break;
            case Shortcut.POSITION_CENTER_BAN:
                str = "屏幕中间";
                break;

        }
        return str;
    }

    /**
     * No catch here: malformed JSON throws to the caller, and null input gives null.
     */
    public static List<ShortcutPageRecord> parseRecordList(String recordListStr) {
        return new Gson().fromJson(recordListStr, new TypeToken<List<ShortcutPageRecord>>(){}.getType());
    }

    public static String parseSchema(String schemaStr) {
        String url = schemaStr;

        Gson gson = new Gson();
        try {
            JsonObject urlJson = gson.fromJson(schemaStr, JsonObject.class);
            url = urlJson.get("url").getAsString();
        } catch (Exception ignored) {
        }
        return url;
    }

    /**
     * Null stays null. Gson builds generic values for an Object list, so JSON numbers come back as
     * Double and objects as maps.
     */
    public static List<Object> parseVariateList(String variateListStr) {
        if (variateListStr == null) {
            return null;
        }
        return new Gson().fromJson(variateListStr, new TypeToken<List<Object>>(){}.getType());
    }

    /**
     * True for schema shortcuts. Mix and selector shortcuts qualify only when they resolve to
     * exactly one record whose own type is TYPE_SCHEMA. Every other type returns false.
     * performWithoutAccessibility repeats this same resolution, so the two must change together.
     */
    public boolean canPerformWithoutAccessibility() {
        if (getType() == TYPE_SCHEMA) {
            return true;
        }

        if (getType() == TYPE_MIX || getType() == TYPE_SELECTOR) {
            if (recordList == null || recordList.size() == 0) {
                return false;
            }
            // if there is only one step, try to get that
            ShortcutPageRecord shortcutPageRecord = null;
            // A graph with more than one node means several steps, which rules out a single
            // launch.
            if (getGraph() != null && getGraph().size() > 0) {
                if (getGraph().size() > 1) {
                    return false;
                }
                // Any lookup failure leaves the record null, so the method returns false. For
                // example, dataId 0 with dataIndex 5 over three records throws out of range.
                try {
                    long dataId = getGraph().get(0).getDataId();
                    // A positive dataId takes priority. Otherwise dataIndex is used, so dataId 0
                    // with dataIndex 2 picks recordList.get(2).
                    if (dataId > 0) {
                        shortcutPageRecord = MixShortcutConfig.getShortcutPageRecordById(recordList, dataId);
                    } else {
                        int recordIndex = getGraph().get(0).getDataIndex();
                        shortcutPageRecord = recordList.get(recordIndex);
                    }
                } catch (Exception ignored) {
                }

            } else {
                // Without a graph, only a list of exactly one record can be run directly.
                if (recordList.size() == 1) {
                    shortcutPageRecord = recordList.get(0);
                }
            }
            return shortcutPageRecord != null && shortcutPageRecord.getShortcutType()  == TYPE_SCHEMA;

        } else {
            return false;
        }
    }

    /**
     * Returns true only after handing a non-empty schema to DeepLinkLauncher. It defaults to this
     * shortcut's own schema and package, and for mix or selector types it swaps in those of the
     * single resolved record. Exceptions are logged and give false.
     */
    public boolean performWithoutAccessibility(Context context) {
        if (canPerformWithoutAccessibility()) {
            try {
                String performSchema = getSchema();
                String performPkgName = getPackageName();

                if (getType() == TYPE_MIX || getType() == TYPE_SELECTOR) {
                    if (recordList == null || recordList.size() == 0) {
                        return false;
                    }
                    // if there is only one step, try to get that
                    ShortcutPageRecord shortcutPageRecord = null;
                    if (getGraph() != null && getGraph().size() > 0) {
                        if (getGraph().size() > 1) {
                            return false;
                        }
                        // Unlike the check method, there is no inner try here. A bad index reaches
                        // the outer catch and the method returns false.
                        long dataId = getGraph().get(0).getDataId();
                        if (dataId > 0) {
                            shortcutPageRecord = MixShortcutConfig.getShortcutPageRecordById(recordList, dataId);
                        } else {
                            int recordIndex = getGraph().get(0).getDataIndex();
                            shortcutPageRecord = recordList.get(recordIndex);
                        }
                    } else {
                        if (recordList.size() == 1) {
                            shortcutPageRecord = recordList.get(0);
                        }
                    }
                    // Only a schema-type record replaces the defaults. Otherwise the shortcut's
                    // own schema, usually null for these types, is left and the empty check below
                    // returns false.
                    if (shortcutPageRecord != null) {
                        if(shortcutPageRecord.getShortcutType()  == TYPE_SCHEMA) {
                            performSchema = shortcutPageRecord.getSchema();
                            performPkgName = shortcutPageRecord.getPackageName();
                        }
                    }
                }

                if (!TextUtils.isEmpty(performSchema)) {
                    DeepLinkLauncher.launch(context, performSchema, performPkgName);
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Pre-increment, so the returned count already includes this failure: from 2 it returns 3.
     */
    public int increaseFailTime() {
        return ++failTime;
    }

    /**
     * Returns the new value 0, so the caller can use it the same way as increaseFailTime's result.
     */
    public int resetFailTime() {
        failTime = 0;
        return failTime;
    }


    public String getActionName() {
        return actionName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public int getFailTime() {
        return failTime;
    }

    public List<GNode> getGraph() {
        return mGraph;
    }

    public int getId() {
        return id;
    }

    public AccessibilityNodeInfo getNode() {
        return node;
    }

    public String getNodeText() {
        return nodeText;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<ShortcutPageRecord> getRecordList() {
        return recordList;
    }

    public String getSchema() {
        return schema;
    }

    public String getScriptContent() {
        return scriptContent;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public String getShortcutClassName() {
        return shortcutClassName;
    }

    public String getStartActivityName() {
        return startActivityName;
    }

    public String getStartPackageName() {
        return startPackageName;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getUseCount() {
        return useCount;
    }

    public List<Object> getVariateList() {
        return mVariateList;
    }

    public String getVer() {
        return ver;
    }

    public int getWeight() {
        return weight;
    }

    public String getWorkDirPath() {
        return workDirPath;
    }

    public boolean isAppDefault() {
        return appDefault;
    }

    public boolean isAutoSkip() {
        return mAutoSkip;
    }

    public boolean isNeedBackAppHomeFirst() {
        return needBackAppHomeFirst;
    }

    public boolean isShowClickFeedback() {
        return mShowClickFeedback;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAppDefault(boolean appDefault) {
        this.appDefault = appDefault;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    /**
     * Returns this so calls can be chained, as do the other setters typed to return Shortcut.
     */
    public Shortcut setAutoSkip(boolean autoSkip) {
        this.mAutoSkip = autoSkip;
        return this;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public void setFailTime(int failTime) {
        this.failTime = failTime;
    }

    public void setGraph(List<GNode> graph) {
        this.mGraph = graph;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Shortcut setNeedBackAppHomeFirst(boolean needBackAppHomeFirst) {
        this.needBackAppHomeFirst = needBackAppHomeFirst;
        return this;
    }

    public void setNode(AccessibilityNodeInfo node) {
        this.node = node;
    }

    public void setNodeText(String nodeText) {
        this.nodeText = nodeText;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRecordList(List<ShortcutPageRecord> recordList) {
        this.recordList = recordList;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }

    public Shortcut setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public Shortcut setServiceType(int serviceType) {
        this.serviceType = serviceType;
        return this;
    }

    public Shortcut setShortcutClassName(String shortcutClassName) {
        this.shortcutClassName = shortcutClassName;
        return this;
    }

    public void setShowClickFeedback(boolean showClickFeedback) {
        this.mShowClickFeedback = showClickFeedback;
    }

    public void setStartActivityName(String startActivityName) {
        this.startActivityName = startActivityName;
    }

    public void setStartPackageName(String startPackageName) {
        this.startPackageName = startPackageName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setVariateList(List<Object> variateList) {
        this.mVariateList = variateList;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setWorkDirPath(String workDirPath) {
        this.workDirPath = workDirPath;
    }
}
