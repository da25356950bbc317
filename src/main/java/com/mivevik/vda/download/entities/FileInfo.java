package com.mivevik.vda.download.entities;

import java.io.Serializable;

/**
 * A video in the downloads drawer: its file name, the download's progress as a percent, its id,
 * its length in bytes and its URL. isShow tells whether the row's download button shows, and
 * isDownload whether the user asked to keep the file.
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private int finished;
    private int id;
    private long length;
    private String url;
    private boolean isShow = true;
    private boolean isDownload = false;

    public FileInfo(String fileName, int finished, int id, long length, String url) {
        this.fileName = fileName;
        this.finished = finished;
        this.id = id;
        this.length = length;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    @Override
    public String toString() {
        return "FileInfo[id=" + id + ", fileName=" + fileName + ", finished=" + finished
                + ", length=" + length + ", url=" + url + "]";
    }
}
