/*
 * Mutable record of one chat message: its content and time, whether it is the user's own, source
 * and type, several content detail strings, and an int nodeHashCode. Setters return this so calls
 * can be chained. toMap copies eleven of the fields into a HashMap keyed by their field names,
 * reading them through static accessors. contentNickName and contentText have their own getters
 * and setters but are not put in the map.
 */
package com.velsatro.chat.model;

import java.util.HashMap;
import java.util.Map;

public class MessageData {
    private String content;
    private String time;
    private boolean isSelf;
    private String source;
    private String msgType;
    private String contentTitle;
    private String contentSize;
    private String contentSource;
    private String contentValue;
    private String contentDescription;
    /**
     * Stays 0 until it is set.
     */
    private int nodeHashCode;

    /**
     * These two fields are reachable only through their own getters and setters and never appear
     * in toMap's output.
     */
    private String contentNickName;
    private String contentText;

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentNickName() {
        return contentNickName;
    }

    public String getContentText() {
        return contentText;
    }

    public String getSource() {
        return source;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getContentSize() {
        return contentSize;
    }

    public String getContentSource() {
        return contentSource;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentValue() {
        return contentValue;
    }

    public int getNodeHashCode() {
        return nodeHashCode;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public void setContentNickName(String contentNickName) {
        this.contentNickName = contentNickName;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * Static form of getContent that reads the field directly, and it throws NullPointerException
     * for a null argument.
     */
    public static String getContent2(MessageData messageData) {
        return messageData.content;
    }

    public static String getTime2(MessageData messageData) {
        return messageData.time;
    }

    public static boolean isSelf2(MessageData messageData) {
        return messageData.isSelf;
    }

    public static String getSource2(MessageData messageData) {
        return messageData.source;
    }

    public static String getMsgType2(MessageData messageData) {
        return messageData.msgType;
    }

    public static String getContentTitle2(MessageData messageData) {
        return messageData.contentTitle;
    }

    public static String getContentSize2(MessageData messageData) {
        return messageData.contentSize;
    }

    public static String getContentSource2(MessageData messageData) {
        return messageData.contentSource;
    }

    public static String getContentValue2(MessageData messageData) {
        return messageData.contentValue;
    }

    public static String getContentDescription2(MessageData messageData) {
        return messageData.contentDescription;
    }

    public static int getNodeHashCode2(MessageData messageData) {
        return messageData.nodeHashCode;
    }

    /**
     * Chained setter: new MessageData().setContent(c).setTime(t) builds a message in one
     * expression.
     */
    public MessageData setContent(String content) {
        this.content = content;
        return this;
    }

    public MessageData setTime(String time) {
        this.time = time;
        return this;
    }

    public MessageData setSelf(boolean self) {
        isSelf = self;
        return this;
    }

    public MessageData setSource(String source) {
        this.source = source;
        return this;
    }

    public MessageData setMsgType(String msgType) {
        this.msgType = msgType;
        return this;
    }

    public MessageData setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public MessageData setContentSize(String contentSize) {
        this.contentSize = contentSize;
        return this;
    }

    public MessageData setContentSource(String contentSource) {
        this.contentSource = contentSource;
        return this;
    }

    public MessageData setContentValue(String contentValue) {
        this.contentValue = contentValue;
        return this;
    }

    public MessageData setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public MessageData setNodeHashCode(int nodeHashCode) {
        this.nodeHashCode = nodeHashCode;
        return this;
    }

    /**
     * The double-brace initialiser creates an anonymous HashMap subclass that keeps a reference to
     * this MessageData. Fields that were never set are stored as null values, and isSelf and
     * nodeHashCode are boxed to Boolean and Integer.
     */
    public Map<String, Object> toMap() {
        return new HashMap<String, Object>() {
            {
                put("content", getContent2(MessageData.this));
                put("time", getTime2(MessageData.this));
                put("isSelf", isSelf2(MessageData.this));
                put("source", getSource2(MessageData.this));
                put("msgType", getMsgType2(MessageData.this));
                put("contentTitle", getContentTitle2(MessageData.this));
                put("contentSize", getContentSize2(MessageData.this));
                put("contentSource", getContentSource2(MessageData.this));
                put("contentValue", getContentValue2(MessageData.this));
                put("contentDescription", getContentDescription2(MessageData.this));
                put("nodeHashCode", getNodeHashCode2(MessageData.this));
            }
        };
    }

}
