package com.velsatro.rpa.model;

import com.google.gson.annotations.Expose;

/**
 * One part of an alert's content; type 2 holds a variate key as its data.
 */
public class ExpressionInfo {
    @Expose
    private int type;
    @Expose
    private String data;

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
