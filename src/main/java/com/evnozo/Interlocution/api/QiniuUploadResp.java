package com.evnozo.Interlocution.api;

/** An uploaded file on the image host: its address, pixel size and, for a tarot card, its name and position. */
public class QiniuUploadResp {

    private String url;
    private int width;
    private int height;
    private String name;
    private String positionAsk;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPositionAsk() {
        return positionAsk;
    }

    public void setPositionAsk(String positionAsk) {
        this.positionAsk = positionAsk;
    }
}
