/*
 * Models one step of an automation graph. It records which action to run, which data record it
 * uses, how long to wait before and after, whether to pause, and which step comes next on success
 * or on failure. Steps point to their successors by int values in success and fail, with
 * INDEX_STOP and INDEX_NEXT as reserved negative targets. number, parentNode and createByRecord
 * are not exposed to JSON. Some setters return the node for chaining and others return void, so
 * only the former can be chained.
 */
package com.velsatro.rpa.model;

import com.google.gson.annotations.Expose;

public class GNode {
    /**
     * These are reserved jump targets for success and fail, used in place of a real step index.
     * They are static but not final.
     */
    public static int INDEX_NEXT = -2;
    public static int INDEX_STOP = -1;
    @Expose
    private boolean extraStep;
    @Expose
    private boolean forceClick;

    @Expose
    private int index;
    private int number;
    private GNode parentNode;

    @Expose
    private int gType;

    /**
     * success and fail keep INDEX_STOP when the JSON lacks them, because Gson can use the implicit
     * no-argument constructor, which runs these initializers.
     */
    @Expose
    private int success = INDEX_STOP;
    @Expose
    private int fail = INDEX_STOP;
    /**
     * The value -1 is the default for a step that names no data.
     */
    @Expose
    private int dataIndex = -1;
    /**
     * MixShortcutConfig matches this against ShortcutPageRecord ids. With the default of -1, a
     * step pairs with a record only if some record has id -1.
     */
    @Expose
    private long dataId = -1;
    /**
     * MixShortcutConfig compares this with ShortcutPageRecord.ACTION_OPEN_APP to find app-launch
     * steps.
     */
    @Expose
    private int action = 0;

    @Expose
    private long beforeWaitTime = 0;    // 执行前的延时时间
    @Expose
    private boolean needWaitEnd = false;
    @Expose
    private long beforeWaitTimeMax = -1;  // 最大等待时间
    /**
     * This is an int, while both before-wait fields are long.
     */
    @Expose
    private int afterWaitTime;  // 执行后的延时时间

    @Expose
    private boolean successPause = false;
    @Expose
    private boolean failPause = false;
    @Expose
    private String inputConstantText;
    private boolean createByRecord;

    public int getAction() {
        return action;
    }

    public int getAfterWaitTime() {
        return afterWaitTime;
    }

    public long getBeforeWaitTime() {
        return beforeWaitTime;
    }

    public long getBeforeWaitTimeMax() {
        return beforeWaitTimeMax;
    }

    public long getDataId() {
        return dataId;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public int getFail() {
        return fail;
    }

    public int getGType() {
        return gType;
    }

    public int getIndex() {
        return index;
    }

    public String getInputConstantText() {
        return inputConstantText;
    }

    public int getNumber() {
        return number;
    }

    public GNode getParentNode() {
        return parentNode;
    }

    public int getSuccess() {
        return success;
    }

    public boolean isCreateByRecord() {
        return createByRecord;
    }

    public boolean isExtraStep() {
        return extraStep;
    }

    public boolean isFailPause() {
        return failPause;
    }

    public boolean isForceClick() {
        return forceClick;
    }

    public boolean isNeedWaitEnd() {
        return needWaitEnd;
    }

    public boolean isSuccessPause() {
        return successPause;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setAfterWaitTime(int afterWaitTime) {
        this.afterWaitTime = afterWaitTime;
    }

    public void setBeforeWaitTime(long beforeWaitTime) {
        this.beforeWaitTime = beforeWaitTime;
    }

    public void setBeforeWaitTimeMax(long beforeWaitTimeMax) {
        this.beforeWaitTimeMax = beforeWaitTimeMax;
    }

    public GNode setCreateByRecord(boolean createByRecord) {
        this.createByRecord = createByRecord;
        return this;
    }

    public GNode setDataId(long dataId) {
        this.dataId = dataId;
        return this;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public GNode setExtraStep(boolean extraStep) {
        this.extraStep = extraStep;
        return this;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public GNode setFailPause(boolean failPause) {
        this.failPause = failPause;
        return this;
    }

    public void setForceClick(boolean forceClick) {
        this.forceClick = forceClick;
    }

    public void setGType(int gType) {
        this.gType = gType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInputConstantText(String inputConstantText) {
        this.inputConstantText = inputConstantText;
    }

    public void setNeedWaitEnd(boolean needWaitEnd) {
        this.needWaitEnd = needWaitEnd;
    }

    public GNode setNumber(int number) {
        this.number = number;
        return this;
    }

    /**
     * This is the only way parentNode is set, since it is not exposed to JSON.
     */
    public GNode setParentNode(GNode parentNode) {
        this.parentNode = parentNode;
        return this;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public GNode setSuccessPause(boolean successPause) {
        this.successPause = successPause;
        return this;
    }
}
