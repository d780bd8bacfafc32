package com.evnozo.Interlocution.entity;

/** A card of the server's card list: its tab title and, for a made-up card, the page that shows it. */
public class CardItem2 {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
