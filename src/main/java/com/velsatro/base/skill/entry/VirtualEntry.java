/*
 * Parcelable value holder for a TrackableEntry, so an entry and its parent chain can be passed in
 * a Bundle or Intent. copyFrom maps each interface getter onto a differently named field, and the
 * getters map those fields back. Chained setters return this, except setIcon, which returns
 * nothing.
 */
package com.velsatro.base.skill.entry;

import android.os.Parcel;
import android.os.Parcelable;

import app.entry.TrackableEntry;

public class VirtualEntry implements TrackableEntry, Parcelable {
    public int type;
    public String title;
    public String description;
    /**
     * Parent entry, itself a VirtualEntry, so the whole chain is written into the parcel
     * recursively.
     */
    public VirtualEntry parent;
    /**
     * Holds the package name, returned by getPackageName.
     */
    public String extra;
    /**
     * Holds the trackable flag, returned by isTrackable.
     */
    public boolean selected;
    public String icon;
    /**
     * Holds the awake-by value, returned by getAwakeBy.
     */
    public String url;
    /**
     * Holds the identity value, returned by getIdentity.
     */
    public int count;

    public VirtualEntry() {
    }

    /**
     * Field order must match writeToParcel exactly; the boolean travels as a byte, with any
     * non-zero value read as true.
     */
    public VirtualEntry(Parcel in) {
        type = in.readInt();
        title = in.readString();
        description = in.readString();
        parent = in.readParcelable(VirtualEntry.class.getClassLoader());
        extra = in.readString();
        selected = in.readByte() != 0;
        icon = in.readString();
        url = in.readString();
        count = in.readInt();
    }

    public static final Creator<VirtualEntry> CREATOR = new Creator<VirtualEntry>() {
        @Override
        public VirtualEntry createFromParcel(Parcel in) {
            return new VirtualEntry(in);
        }

        @Override
        public VirtualEntry[] newArray(int size) {
            return new VirtualEntry[size];
        }
    };

    /**
     * Null gives null; otherwise title is set from getEntryId, description from getItemId, extra
     * from getPackageName, url from getAwakeBy and count from getIdentity, so a later copyFrom of
     * the result gives the same values back.
     */
    public static VirtualEntry copyFrom(final TrackableEntry e) {
        if (e == null) {
            return null;
        }
        VirtualEntry entry = new VirtualEntry()
                .setTitle(e.getEntryId())
                .setDescription(e.getItemId());
        entry.setIcon(e.getIcon());
        entry.setSelected(e.isTrackable())
                .setType(e.getType())
                .setExtra(e.getPackageName())
                .setParent(e.getParent())
                .setUrl(e.getAwakeBy())
                .setCount(e.getIdentity());
        return entry;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public VirtualEntry setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    /**
     * A VirtualEntry parent is shared rather than copied; any other kind is converted through
     * copyFrom, which calls setParent again, so the whole ancestor chain is converted one level at
     * a time.
     */
    public VirtualEntry setParent(TrackableEntry parent) {
        if (parent == null) {
            this.parent = null;
            return this;
        }
        if (parent instanceof VirtualEntry) {
            this.parent = (VirtualEntry) parent;
        } else {
            this.parent = VirtualEntry.copyFrom(parent);
        }
        return this;
    }

    public VirtualEntry setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public VirtualEntry setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getEntryId() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getPackageName() {
        return extra;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isTrackable() {
        return selected;
    }

    @Override
    public String getItemId() {
        return description;
    }

    @Override
    public int getIdentity() {
        return count;
    }

    @Override
    public TrackableEntry getParent() {
        return parent;
    }

    @Override
    public String getAwakeBy() {
        return url;
    }

    public VirtualEntry setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * The parent is written with writeParcelable, which nests a full copy of each ancestor and
     * handles a null parent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(parent, flags);
        dest.writeString(extra);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeInt(count);
    }

    public VirtualEntry setTitle(String title) {
        this.title = title;
        return this;
    }

    public VirtualEntry setDescription(String description) {
        this.description = description;
        return this;
    }

    public VirtualEntry setCount(int count) {
        this.count = count;
        return this;
    }
}
