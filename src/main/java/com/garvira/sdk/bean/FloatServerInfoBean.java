/*
 * Data holder for one server's opening entry: the server name, the opening date and the time, each
 * kept as text with no parsing.
 */
package com.garvira.sdk.bean;

/**
 * A game server and when it opens.
 */
public class FloatServerInfoBean {

    private String server;
    private String date;
    private String time;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
