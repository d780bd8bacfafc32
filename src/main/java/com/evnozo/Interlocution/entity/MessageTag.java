package com.evnozo.Interlocution.entity;

/** A label of a message-center row: its text and its background colour (0xRRGGBB). */
public class MessageTag {

    private String name;
    private int color;

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }
}
