package com.velsatro.rpa.model;

/**
 * A shortcut definition, as handed to Shortcut.createShortcut.
 */
public interface ShortcutBase {
    int getShortcutId();

    int getShortcutType();

    boolean isAppDefault();

    String getPackageName();

    String getAppName();

    int getWeight();

    boolean needBackAppHomeFirst();

    boolean isAutoSkip();

    String getServiceId();

    int getServiceType();

    /**
     * The type's data: a schema, a record list, a mix config or the alarm-clock text.
     */
    String getShortcutData();

    String getVariateData();

    String getContentDescription();
}
