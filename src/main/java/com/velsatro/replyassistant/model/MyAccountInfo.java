/*
 * Account profile holder with private fields and plain getters and setters. No setter validates
 * its input, and toString renders a subset of the fields for display.
 */
package com.velsatro.replyassistant.model;

import androidx.annotation.NonNull;

public class MyAccountInfo {
    /**
     * Values that getSex may be compared against; setSex accepts any int, not just these two.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private String org_id;
    private long id;
    private String login_id;
    private String name;
    private String phone;
    private String email;
    private long status;
    private long time;
    private String info;
    private long perms;
    private long reg_time;
    private int sex;
    private String uid;
    private String portrait_md5; //头像md5图标
    private String wechat;

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    /**
     * The getter is named getLoginId while the matching setter is setLogin_id, so a search for one
     * name won't find the other.
     */
    public String getLoginId() {
        return login_id;
    }

    public String getName() {
        return name;
    }

    public String getOrgId() {
        return org_id;
    }

    public long getPerms() {
        return perms;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortraitMD5() {
        return portrait_md5;
    }

    public long getRegTime() {
        return reg_time;
    }

    public int getSex() {
        return sex;
    }

    public long getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The wechat field is exposed only under the getWx and setWx names.
     */
    public String getWx() {
        return wechat;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgId(String org_id) {
        this.org_id = org_id;
    }

    public void setPerms(long perms) {
        this.perms = perms;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPortraitMD5(String portrait_md5) {
        this.portrait_md5 = portrait_md5;
    }

    public void setRegTime(long reg_time) {
        this.reg_time = reg_time;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWx(String wx) {
        this.wechat = wx;
    }

    /**
     * Prints one key=value line per field, ending each line with \n, including the last. org_id,
     * reg_time, uid, portrait_md5 and wechat are left out, and null strings print as "null".
     */
    @NonNull
    @Override
    public String toString() {
        return String.format("id=%d\nlogin_id=%s\nname=%s\nphone=%s\nemail=%s\nstatus=%d\ntime=%d\ninfo=%s\nperms=%d\nsex=%d\n",
                id, login_id, name, phone, email, status, time, info, perms, sex);
    }
}
