/*
 * Holds one gesture stroke as exposed JSON fields: the stroke path encoded as a string in
 * pathData, the time the stroke starts, and how long it lasts. Each field has a plain getter and
 * setter.
 */
package com.velsatro.rpa.model;

import com.google.gson.annotations.Expose;

public class GestureStrokeConfig {
    @Expose
    private String pathData;
    @Expose
    private long startTime;
    @Expose
    private long duration;

    public long getDuration() {
        return duration;
    }

    public String getPathData() {
        return pathData;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPathData(String pathData) {
        this.pathData = pathData;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
