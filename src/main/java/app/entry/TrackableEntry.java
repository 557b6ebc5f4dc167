/*
 * Defines a tracked entry whose default methods fill an event map with id and tracking fields and
 * send it to EventTracker. fillEntryInfo and fillItemInfo set "id" from the entry id or the item
 * id, then hand the map to fillTrackInfo. fillTrackInfo adds the track id, the instance hash, the
 * awake source, the parent's hash and the package name, then reports the map. Parent links form a
 * chain through which implementers can take values from the root. TypeNames maps each numeric
 * entry type to the name that getName returns.
 */
package app.entry;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.overlay2.OverlayManager2;
import app.overlay2.Trackable;

/**
 * 可追踪的入口
 */

public interface TrackableEntry extends Trackable {

    /**
     * 用于埋点的入口id
     */
    String getEntryId();

    /**
     * 入口名字，用于埋点，由入口类型决定
     *
     */
    default String getName(){
        // A type code without a name gives an empty string here.
        return TypeNames.getTypeName(getType());
    }

    /**
     * 获取条目的标识符
     */
    String getItemId();

    /**
     * 判断当前对象是否可追踪
     */
    boolean isTrackable();

    /**
     * 将条目id和跟踪信息填充到map中
     */
    default void fillItemInfo(Map<String, Object> extra) {
        // A null map is replaced, so the id and tracking fields are still collected and reported.
        if (extra == null) {
            extra = new HashMap<>();
        }
        // Overwrites any "id" value the caller already put in the map.
        extra.put("id", getItemId());
        fillTrackInfo(extra);
    }

    /**
     * 添加trackable对象的跟踪信息，跟踪信息通常包括：package_name
     */
    default void fillTrackInfo(Map<String, Object> extra) {
        // An entry that is not trackable reports nothing at all.
        if (!isTrackable()) {
            return;
        }
        // The map is filled only when it is non-null; the report call below sits outside this
        // check.
        if (extra != null) {
            extra.put("track_id", getTrackId());
            extra.put("instance_identify", getIdentity());
            // awake_by is left out when it is empty, so readers of the event see no key rather
            // than a blank value.
            if (!TextUtils.isEmpty(getAwakeBy())){
                extra.put("awake_by", getAwakeBy());
            }
            // parent_identify is the parent's identity hash, which links a report to the instance
            // that started it.
            if (getParent() != null){
                extra.put("parent_identify", getParent().getIdentity());
            }
            // A package_name the caller already set is kept; only a missing key is filled, and an
            // empty name adds nothing.
            if (!extra.containsKey("package_name") && !TextUtils.isEmpty(getPackageName())){
                extra.put("package_name", getPackageName());
            }
        }
        EventTracker.report(extra);
    }

    /**
     * 父节点，用于跟踪本次事件是如何启动的
     */
    TrackableEntry getParent();

    /**
     * 本次事件是如何启动的
     */
    String getAwakeBy();

    /**
     * 每个实例的标识
     */
    default int getIdentity() {
        // Uses hashCode, so an implementer that overrides hashCode also changes the reported
        // instance_identify and parent_identify values.
        return hashCode();
    }

    /**
     * 将入口信息填入到extra中
     */
    default void fillEntryInfo(Map<String, Object> extra) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        // Same flow as fillItemInfo, but the id comes from getEntryId.
        extra.put("id", getEntryId());
        fillTrackInfo(extra);
    }


    int getType();

    String getPackageName();

    /**
     * 获取别名
     */
    default String getLabel(Context context) {
        // The label stays empty when OverlayManager2.get() returns null.
        String label = "";
        if (OverlayManager2.get() != null) {
            label = OverlayManager2.get().getLabel(context);
        }
        return label;
    }


    /**
     * Entry type codes and their report names. Each TYPE_ value pairs with the NAME_ constant
     * beside it. Adding a pair also needs a new case in getTypeName, or the new type maps to an
     * empty name.
     */
    class TypeNames {

        /**
         * taptap入口
         */
        public static final int TYPE_TAPTAP = 2;
        public static final int TYPE_TOP_TAPTAP = 1;
        public static final String NAME_TOP_TAPTAP = "toptap";
        public static final String NAME_TAPTAP = "taptap";
        /**
         * 指纹入口
         */
        public static final int TYPE_FINGERPRINT = 3;
        public static final String NAME_FINGERPRINT = "fingerprint";

        /**
         * 面板入口
         */
        public static final int TYPE_PANAL = 4;
        public static final String NAME_PANAL = "panel";

        /**
         * 扫描入口
         */
        public static final int TYPE_SCAN = 5;
        public static final String NAME_SCAN = "scan";
        /**
         * 传送门入口
         */
        public static final int TYPE_TELEPORT = 6;
        public static final String NAME_TELEPORT = "teleport";
        /**
         * 推荐入口
         */
        public static final int TYPE_RECOMMEND = 7;
        public static final String NAME_RECOMMEND = "recommend";

        public static final int TYPE_PANEL_CUSTOM_SHORTCUT = 8;
        public static final String NAME_PANEL_CUSTOM_SHORTCUT = "panel_custom_shortcut";

        public static final int TYPE_SHORTCUT_RECORD_OVERLAY = 9;
        public static final String NAME_SHORTCUT_RECORD_OVERLAY = "shortcut_record_overlay";

        public static final int TYPE_SHORTCUT_DEBUG_OVERLAY = 10;
        public static final String NAME_SHORTCUT_DEBUG_OVERLAY = "shortcut_debug_overlay";

        public static final int TYPE_CUSTOM_SHORTCUT_EXECUTE_OVERLAY = 11;
        public static final String NAME_CUSTOM_SHORTCUT_EXECUTE_OVERLAY = "custom_shortcut_execute_overlay";

        public static final int TYPE_ALARM_SHORTCUT = 12;
        public static final String NAME_ALARM_SHORTCUT = "alarmshortcut";

        public static final int TYPE_DIRECTIVE_OVERLAY = 13;
        public static final String NAME_DIRECTIVE_OVERLAY = "directive_overlay";

        public static final int TYPE_DIRECTIVE_FLOAT_BALL = 14;
        public static final String NAME_DIRECTIVE_FLOAT_BALL = "directive_float_ball";

        public static final int TYPE_DIRECTIVE_BINDING_OVERLAY = 15;
        public static final String NAME_DIRECTIVE_BINDING_OVERLAY = "directive_binding_overlay";

        public static final int TYPE_CHAT_TOOLS_OVERLAY = 16;
        public static final String NAME_CHAT_TOOLS_OVERLAY = "chat_tools_overlay";


        /**
         * Maps a type code to its name; for example, 4 returns "panel" and 12 returns
         * "alarmshortcut". Any code without a case, such as 0, returns an empty string.
         */
        public static String getTypeName(int type) {
            switch (type) {
                case TYPE_TOP_TAPTAP:
                    return NAME_TOP_TAPTAP;
                case TYPE_TAPTAP:
                    return NAME_TAPTAP;
                case TYPE_FINGERPRINT:
                    return NAME_FINGERPRINT;
                case TYPE_PANAL:
                    return NAME_PANAL;
                case TYPE_SCAN:
                    return NAME_SCAN;
                case TYPE_TELEPORT:
                    return NAME_TELEPORT;
                case TYPE_RECOMMEND:
                    return NAME_RECOMMEND;
                case TYPE_PANEL_CUSTOM_SHORTCUT:
                    return NAME_PANEL_CUSTOM_SHORTCUT;
                case TYPE_SHORTCUT_RECORD_OVERLAY:
                    return NAME_SHORTCUT_RECORD_OVERLAY;
                case TYPE_SHORTCUT_DEBUG_OVERLAY:
                    return NAME_SHORTCUT_DEBUG_OVERLAY;
                case TYPE_CUSTOM_SHORTCUT_EXECUTE_OVERLAY:
                    return NAME_CUSTOM_SHORTCUT_EXECUTE_OVERLAY;
                case TYPE_DIRECTIVE_OVERLAY:
                    return NAME_DIRECTIVE_OVERLAY;
                case TYPE_ALARM_SHORTCUT:
                    return NAME_ALARM_SHORTCUT;
                case TYPE_CHAT_TOOLS_OVERLAY:
                    return NAME_CHAT_TOOLS_OVERLAY;
                case TYPE_DIRECTIVE_BINDING_OVERLAY:
                    return NAME_DIRECTIVE_BINDING_OVERLAY;
                case TYPE_DIRECTIVE_FLOAT_BALL:
                    return NAME_DIRECTIVE_FLOAT_BALL;
            }
            return "";
        }
    }
}
