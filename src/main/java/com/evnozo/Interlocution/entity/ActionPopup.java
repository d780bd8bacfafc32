package com.evnozo.Interlocution.entity;

/**
 * A full-screen picture shown on the main screen. showType: 0 every time, 1 once per id, 2 once a
 * day. Its width is widthRatio of the screen's, its height that width over aspectRatio.
 */
public class ActionPopup {

    private int showType;
    private int id;
    private double widthRatio;
    private double aspectRatio;
    private String imageUrl;
    private String uri;

    public int getShowType() {
        return showType;
    }

    public int getId() {
        return id;
    }

    public double getWidthRatio() {
        return widthRatio;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUri() {
        return uri;
    }
}
