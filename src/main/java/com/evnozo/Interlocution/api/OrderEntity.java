package com.evnozo.Interlocution.api;

/** An order's payment state (above 4: paid) and its price in yuan, with the price as shown. */
public class OrderEntity {

    private int status;
    private double price;
    private String priceText;

    public int getStatus() {
        return status;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceText() {
        return priceText;
    }
}
