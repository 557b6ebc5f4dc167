/*
 * Holds navigation bar settings: a list of item configs plus a background color, height and item
 * text size. The last three are boxed Integers with defaults of white, 50 and 14, and can be set
 * to null.
 */
package com.velsatro.replyassistant.model;

import android.graphics.Color;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

public final class NavigationConfig {

    /**
     * This list has no default and stays null until setItemBarList is called; the getter returns
     * the stored list itself.
     */
    private ArrayList<NavigationItemConfig> itemBarList;
    @Nullable
    private Integer navigationBgColor = Color.WHITE;
    @Nullable
    private Integer navigationHeight = 50;
    @Nullable
    private Integer itemTextSize = 14;

    public final ArrayList<NavigationItemConfig> getItemBarList() {
        return this.itemBarList;
    }

    public final void setItemBarList(ArrayList<NavigationItemConfig> itemBarList) {
        this.itemBarList = itemBarList;
    }

    @Nullable
    public final Integer getNavigationBgColor() {
        return this.navigationBgColor;
    }

    public final void setNavigationBgColor(@Nullable Integer navigationBgColor) {
        this.navigationBgColor = navigationBgColor;
    }

    @Nullable
    public final Integer getNavigationHeight() {
        return this.navigationHeight;
    }

    public final void setNavigationHeight(@Nullable Integer navigationHeight) {
        this.navigationHeight = navigationHeight;
    }

    @Nullable
    public final Integer getItemTextSize() {
        return this.itemTextSize;
    }

    public final void setItemTextSize(@Nullable Integer itemTextSize) {
        this.itemTextSize = itemTextSize;
    }
}
