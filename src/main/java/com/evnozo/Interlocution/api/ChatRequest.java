package com.evnozo.Interlocution.api;

import java.util.ArrayList;

/**
 * A consultation ordered from a master: status (0 unpaid, 1 paid, 5 cancelled), the master's
 * name, avatar and IM account, the service, prices in fen and what comes next (descriptions).
 */
public class ChatRequest {

    private int status;
    private String imId;
    private String name;
    private String avatar;
    private String serviceName;
    private String createTime;
    private double payPrice;
    private double originalPrice;
    private double couponAmount;
    private String couponName;
    private ArrayList<String> descriptions;

    public int getStatus() {
        return status;
    }

    public String getImId() {
        return imId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public String getCouponName() {
        return couponName;
    }

    public ArrayList<String> getDescriptions() {
        return descriptions == null ? new ArrayList<>() : descriptions;
    }
}
