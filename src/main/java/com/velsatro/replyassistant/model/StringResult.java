/*
 * Plain holder for a result with an integer code and five string fields, readable directly through
 * its public fields or through getters and setters. getMsg() merges the two message fields, and
 * toString() dumps every field for logging.
 */
package com.velsatro.replyassistant.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class StringResult {
    public int code;
    public String msg;
    public String message;
    public String uuid;
    public String wechat;
    public String checkno;

    public String getCheckno() {
        return checkno;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    // 优先获取msg，如果msg为空，则获取message
    public String getMsg() {
        return TextUtils.isEmpty(msg) ? message : msg;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWechat() {
        return wechat;
    }

    public void setCheckno(String checkno) {
        this.checkno = checkno;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    @NonNull
    @Override
    public String toString() {
        // Writes each field on its own line in declaration order; a null field appears as the text
        // null, and code prints as a decimal integer.
        return String.format("code=%d\nmsg=%s\nmessage=%s\nuuid=%s\nwechat=%s\ncheckno=%s\n", code, msg, message, uuid, wechat, checkno);
    }
}
