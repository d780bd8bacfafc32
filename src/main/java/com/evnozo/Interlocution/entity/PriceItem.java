package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/**
 * One price tile of a pay sheet or a recharge screen: a price in yuan, or a free-question coupon
 * when couponId is set; a blank tile (no coupon, price 0) is the custom reward.
 */
public class PriceItem implements Serializable {

    private int index;
    private double price;
    private String couponId;
    private String explain;
    private boolean recommended;
    private boolean selected;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getExplain() {
        return explain;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
