/*
 * Settings for one navigation item: its text, normal and selected text colors, normal and selected
 * icon resources, icon size, and a hint-text flag. Defaults are gray and black text, 0 for both
 * icons, a 24 by 24 icon size and no hint text. All fields are boxed, and the accessors store and
 * return values without any checks.
 */
package com.velsatro.replyassistant.model;

import android.graphics.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NavigationItemConfig {
    @Nullable
    private String itemBarText;
    @NotNull
    private Integer itemBarTextColor = Color.GRAY;
    @NotNull
    private Integer itemBarTextSelectColor = Color.BLACK;
    /**
     * Resource id 0 is not a valid Android resource, so both icon defaults mean that no icon is
     * set.
     */
    @NotNull
    private Integer itemBarIconRes = 0;
    @NotNull
    private Integer itemBarIconSelectRes = 0;
    /**
     * The icon width and height are nullable and default to 24 each.
     */
    @Nullable
    private Integer itemBarIconWidth = 24;
    @Nullable
    private Integer itemBarIconHeight = 24;
    /**
     * The field, the getter isHintText and the setter setHintText all carry this Boolean flag,
     * which defaults to false.
     */
    @NotNull
    private Boolean isHintText = false;

    @Nullable
    public final String getItemBarText() {
        return this.itemBarText;
    }

    public final void setItemBarText(@Nullable String itemBarText) {
        this.itemBarText = itemBarText;
    }

    @NotNull
    public final Integer getItemBarTextColor() {
        return this.itemBarTextColor;
    }

    public final void setItemBarTextColor(@NotNull Integer itemBarTextColor) {
        this.itemBarTextColor = itemBarTextColor;
    }

    @NotNull
    public final Integer getItemBarTextSelectColor() {
        return this.itemBarTextSelectColor;
    }

    public final void setItemBarTextSelectColor(@NotNull Integer itemBarTextSelectColor) {
        this.itemBarTextSelectColor = itemBarTextSelectColor;
    }

    @NotNull
    public final Integer getItemBarIconRes() {
        return this.itemBarIconRes;
    }

    public final void setItemBarIconRes(@NotNull Integer itemBarIconRes) {
        this.itemBarIconRes = itemBarIconRes;
    }

    @NotNull
    public final Integer getItemBarIconSelectRes() {
        return this.itemBarIconSelectRes;
    }

    public final void setItemBarIconSelectRes(@NotNull Integer itemBarIconSelectRes) {
        this.itemBarIconSelectRes = itemBarIconSelectRes;
    }

    @Nullable
    public final Integer getItemBarIconWidth() {
        return this.itemBarIconWidth;
    }

    public final void setItemBarIconWidth(@Nullable Integer itemBarIconWidth) {
        this.itemBarIconWidth = itemBarIconWidth;
    }

    @Nullable
    public final Integer getItemBarIconHeight() {
        return this.itemBarIconHeight;
    }

    public final void setItemBarIconHeight(@Nullable Integer itemBarIconHeight) {
        this.itemBarIconHeight = itemBarIconHeight;
    }

    @NotNull
    public final Boolean isHintText() {
        return this.isHintText;
    }

    public final void setHintText(@NotNull Boolean isHintText) {
        this.isHintText = isHintText;
    }
}
