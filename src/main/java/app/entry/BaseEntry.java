/*
 * Base entry that resolves its tracking fields through its parent chain and reports show and hide
 * events through the TrackableEntry default methods. A child entry takes the root's track id and
 * package name. It names its parent as the awake source unless awakeBy is set.
 */
package app.entry;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 辅助类
 */

public abstract class BaseEntry implements TrackableEntry{
    public final String entryName = "HoldEntry";
    public Context context;

    public String mTrackId;
    public TrackableEntry parent;
    public String awakeBy;


    public BaseEntry(Context context,String trackId) {
        this.context = context;
        this.mTrackId = trackId;
    }

    @Override
    public String getTrackId() {
        // Because this recurses, every descendant reports the root's id; mTrackId is used only by
        // an entry with no parent.
        if (parent != null) {
            return parent.getTrackId();
        }
        return mTrackId;
    }

    @Override
    public String getPackageName() {
        if (getParent() != null) {
            return getParent().getPackageName();
        }
        return getLabel(context);
    }

    /**
     * 上报显示事件
     */
    public void reportShow(Bundle extra) {
        // Tags a new map with the entry id, and fillTrackInfo then reports it; the Bundle argument
        // is not read.
        fillEntryInfo(getExtraInfo());
    }


    /**
     * 上报隐藏事件
     */
    public void reportHide(Bundle extra) {
        // Works like reportShow, but the map gets the item id instead of the entry id.
        fillItemInfo(getDefaultInfo());
    }

    public Map<String, Object> getExtraInfo() {
        return newInfoMap();
    }

    public Map<String, Object> getDefaultInfo() {
        return newInfoMap();
    }

    public Map<String, Object> newInfoMap() {
        return new HashMap<>();
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public TrackableEntry getParent() {
        return parent;
    }

    @Override
    public String getAwakeBy() {
        if (!TextUtils.isEmpty(awakeBy)){
            return awakeBy;
        }

        // Without an awakeBy value, the parent's type name is used (for example "panel" for a
        // parent of type 4); an entry with no parent falls back to "other".
        if (getParent() != null) {
            return getParent().getName();
        }
        return "other";
    }
}
