/*
 * Data holder for one panel message, with title, date, url and type all kept as text.
 */
package com.garvira.sdk.bean;

/**
 * A message; newsType "0" is a guide, any other an event.
 */
public class FloatMessageInfoBean {

    private String title;
    private String date;
    private String url;
    /**
     * Kept as text, so a check for a guide compares against the string "0", not the number 0.
     */
    private String newsType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }
}
