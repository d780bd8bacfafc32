package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/** A question being asked: its text, the reward in fen and the coupon paying for it. */
public class ForumEntity implements Serializable {

    private String content;
    private String price;
    private String couponId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
}
