/*
 * Snapshot of one chat screen: the app's package and version, page, contact name, draft input
 * text, whether it is a group, and its list of MessageData. Setters return this for chaining.
 * toMap flattens the snapshot into a HashMap and converts each message through MessageData.toMap,
 * so the result nests only maps, lists and boxed primitives.
 */
package com.velsatro.chat.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class UIData {
    private String packageName;
    private String appVersion;
    private String page;
    private String contactName;
    private String inputText;
    /**
     * Stored by reference as passed to setMessages, and the getter returns that same list.
     */
    private List<MessageData> messages;

    private boolean isGroup;

    public boolean isGroup() {
        return isGroup;
    }

    public UIData setGroup(boolean group) {
        isGroup = group;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getContactName() {
        return contactName;
    }

    public String getInputText() {
        return inputText;
    }

    public List<MessageData> getMessages() {
        return messages;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPage() {
        return page;
    }

    public UIData setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public UIData setContactName(String contactName) {
        this.contactName = contactName;
        return this;
    }

    public UIData setInputText(String inputText) {
        this.inputText = inputText;
        return this;
    }

    public UIData setMessages(List<MessageData> messages) {
        this.messages = messages;
        return this;
    }

    public UIData setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public UIData setPage(String page) {
        this.page = page;
        return this;
    }

    public static boolean isGroup2(UIData uiData) {
        return uiData.isGroup;
    }

    public static String getAppVersion2(UIData uiData) {
        return uiData.appVersion;
    }

    public static String getContactName2(UIData uiData) {
        return uiData.contactName;
    }

    public static String getInputText2(UIData uiData) {
        return uiData.inputText;
    }

    public static List<MessageData> getMessages2(UIData uiData) {
        return uiData.messages;
    }

    public static String getPackageName2(UIData uiData) {
        return uiData.packageName;
    }

    public static String getPage2(UIData uiData) {
        return uiData.page;
    }

    public Map<String, Object> toMap() {
        // The anonymous subclass keeps a reference to this UIData, and string fields that were
        // never set go in as null values.
        return new HashMap<String, Object>() {
            {
                put("packageName", getPackageName2(UIData.this));
                put("appVersion", getAppVersion2(UIData.this));
                put("page", getPage2(UIData.this));
                put("contactName", getContactName2(UIData.this));
                put("inputText", getInputText2(UIData.this));
                put("isGroup", isGroup2(UIData.this));
                // Unlike the other keys, "messages" is left out entirely when the list is null. An
                // empty list gives an empty list value.
                if (getMessages2(UIData.this) != null) {
                    put("messages", getMessages2(UIData.this)
                            .stream()
                            .map(e -> e.toMap())
                            .collect(Collectors.toList()));
                }
            }
        };
    }

}
