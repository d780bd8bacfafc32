package com.evnozo.Interlocution.api.model;

import com.evnozo.Interlocution.entity.Coupon;

import java.io.Serializable;
import java.util.List;

/** Coupons: a page of the user's (items), or those for one service (usable ones, all, and whether one is used). */
public class CouponList implements Serializable {

    private List<Coupon> items;
    private List<Coupon> usableCoupons;
    private List<Coupon> coupons;
    private boolean useCoupon;

    public List<Coupon> getItems() {
        return items;
    }

    public List<Coupon> getUsableCoupons() {
        return usableCoupons;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }
}
