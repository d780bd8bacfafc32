package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/** The greeting card being shared: its id and name. */
public class CardItem implements Serializable {

    private int id;
    private String name;

    public CardItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
