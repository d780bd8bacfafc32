package com.evnozo.Interlocution.entity;

/** One row of the festival list: icon, name, date text, the link it opens and how many people follow it. */
public class FestivalItem {

    private String icon;
    private String name;
    private String dateText;
    private String link;
    private int count;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDateText() {
        return dateText;
    }

    public String getLink() {
        return link;
    }

    public int getCount() {
        return count;
    }
}
