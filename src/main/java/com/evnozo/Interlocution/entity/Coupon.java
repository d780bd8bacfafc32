package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/** A coupon: its id, name and amount off (in fen); selected when chosen for an order. */
public class Coupon implements Serializable {

    private int id;
    private String title;
    private double amount;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
