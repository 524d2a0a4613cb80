/*
 * Holds the fields of one verified user as a plain bean. Each field is set and read only through
 * its own setter and getter, with no checks, so a field never set keeps its Java default (false, 0
 * or null).
 */
package com.ixmevia.sdk.verify;

/**
 * The back end's answer to auth: a verified user, with the order extension for pay.
 */
public class SToken {

    /**
     * False until setSuc(true) is called, so a new token reads as not successful.
     */
    private boolean suc;
    /**
     * Separate from sdkUserID; setting one never changes the other.
     */
    private String userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    /**
     * Zero until set; nothing in this class gives meaning to any value of code.
     */
    private int code;
    private String channelId;
    private String connectId;
    /**
     * Stored as given; nothing here splits or parses the string.
     */
    private String extension;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getConnectId() {
        return connectId;
    }

    public void setConnectId(String connectId) {
        this.connectId = connectId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
