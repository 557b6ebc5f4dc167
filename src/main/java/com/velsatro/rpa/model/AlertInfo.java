/*
 * Describes one alert shown to the user: a type code, two button labels with the choice made for
 * each, text content, timing values, and a list of expressions. Every setter returns the same
 * instance so that calls can be chained. The expression list is kept only as JSON text in
 * contentData. setExpressionContent writes that text and getExpressionContent parses it back, so
 * the object itself holds only strings and primitives.
 */
package com.velsatro.rpa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import com.google.common.collect.ImmutableList;

public class AlertInfo {
    public static final int TYPE_CONFIRM = 1;
    public static final int TYPE_ALERT = 2;
    public static final int TYPE_DELETE = 3;
    public static final int TYPE_TOAST = 4;

    /**
     * Only TYPE_CONFIRM and TYPE_TOAST have labels. TYPE_ALERT, TYPE_DELETE and any other value
     * all map to the empty string.
     */
    public static String typeToString(int type) {
        switch (type) {
            case TYPE_CONFIRM:
                return "确认提示";
            case TYPE_TOAST:
                return "简单提示";
            default:
                return "";
        }
    }

    @Expose
    private int type;
    @Expose
    private String firstButtonText;
    @Expose
    private String secondButtonText;
    @Expose
    private String content;
    /**
     * Holds the JSON text of a List of ExpressionInfo. It stays null until setExpressionContent
     * runs.
     */
    @Expose
    private String contentData;
    @Expose
    private long showTime;
    @Expose
    private long timeout;
    @Expose
    private boolean secondButtonResult;
    @Expose
    private boolean firstButtonResult;

    public String getContent() {
        return content;
    }

    /**
     * Never returns null. A null contentData, JSON text that parses to null, or text that fails to
     * parse all give an empty immutable list. Text that parses successfully gives the list Gson
     * builds.
     */
    public List<ExpressionInfo> getExpressionContent() {
        Gson gson = new Gson();
        try {
            List<ExpressionInfo> expressionList = gson.fromJson(contentData, new TypeToken<List<ExpressionInfo>>(){}.getType());
            if (expressionList == null) {
                return ImmutableList.of();
            }
            return expressionList;
        } catch (Exception e) {
            return ImmutableList.of();
        }
    }

    public String getFirstButtonText() {
        return firstButtonText;
    }

    public String getSecondButtonText() {
        return secondButtonText;
    }

    public long getShowTime() {
        return showTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getType() {
        return type;
    }

    public boolean isFirstButtonResult() {
        return firstButtonResult;
    }

    public boolean isSecondButtonResult() {
        return secondButtonResult;
    }

    public AlertInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public AlertInfo setExpressionContent(List<ExpressionInfo> expressionInfoList) {
        Gson gson = new Gson();
        // A null list is stored as the JSON text null, which getExpressionContent later turns back
        // into an empty list.
        this.contentData = gson.toJson(expressionInfoList);
        return this;
    }

    public AlertInfo setFirstButtonResult(boolean firstButtonResult) {
        this.firstButtonResult = firstButtonResult;
        return this;
    }

    public AlertInfo setFirstButtonText(String firstButtonText) {
        this.firstButtonText = firstButtonText;
        return this;
    }

    public AlertInfo setSecondButtonResult(boolean secondButtonResult) {
        this.secondButtonResult = secondButtonResult;
        return this;
    }

    public AlertInfo setSecondButtonText(String secondButtonText) {
        this.secondButtonText = secondButtonText;
        return this;
    }

    public AlertInfo setShowTime(long showTime) {
        this.showTime = showTime;
        return this;
    }

    public AlertInfo setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public AlertInfo setType(int type) {
        this.type = type;
        return this;
    }
}
