package com.garvira.sdk.bean;

/**
 * The game's settings: its app and coop ids and the platform server's address, which HttpUtil posts to.
 */
public class ConfigInfo {

    /**
     * Sent as app_id with every sign-in.
     */
    private int appID;
    private int coopID;
    /**
     * The method name, e.g. "Login/login", is appended with no separator, so any trailing "/" must
     * be part of this value.
     */
    private String serverUrl;

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public int getCoopID() {
        return coopID;
    }

    public void setCoopID(int coopID) {
        this.coopID = coopID;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
