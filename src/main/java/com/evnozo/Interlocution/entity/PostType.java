/*
 * One filter chip of the latest-posts list: id and name are only filled from outside, and selected
 * is the one field callers can change, marking the chosen filter.
 */
package com.evnozo.Interlocution.entity;

/** A type filter of the latest posts. */
public class PostType {

    private int id;
    private String name;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
