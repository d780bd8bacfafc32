package com.evnozo.Interlocution.entity;

import java.util.List;

/** A group of the cart's items. */
public class CartGroup {

    private List<CartItem> items;

    public List<CartItem> getItems() {
        return items;
    }
}
