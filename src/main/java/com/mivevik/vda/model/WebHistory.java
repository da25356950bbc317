package com.mivevik.vda.model;

/**
 * A visited page: title, URL, favicon as PNG bytes (or null) and the day it was visited.
 */
public class WebHistory {
    private String title;
    private String url;
    private byte[] icon;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
