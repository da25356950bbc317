package com.mivevik.vda.model;

/**
 * A video file on the device: its title (the file name), its path (url), its time as epoch
 * milliseconds in text, its folder and its formatted size. isShow marks it as selected.
 */
public class VideoInfo {
    private String title;
    private String url;
    private final String time;
    private final String folder;
    private final String size;
    private boolean isShow = false;

    public VideoInfo(String title, String url, String time, String folder, String size) {
        this.title = title;
        this.url = url;
        this.time = time;
        this.folder = folder;
        this.size = size;
    }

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

    public String getTime() {
        return time;
    }

    public String getFolder() {
        return folder;
    }

    public String getSize() {
        return size;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public String toString() {
        return "VideoInfo[title=" + title + ", url=" + url + ", time=" + time + ", folder=" + folder
                + ", size=" + size + "]";
    }
}
