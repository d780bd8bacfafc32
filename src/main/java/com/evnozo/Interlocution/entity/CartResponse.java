package com.evnozo.Interlocution.entity;

import java.util.List;

/** The shopping cart, in groups. */
public class CartResponse {

    private List<CartGroup> groups;

    public List<CartGroup> getGroups() {
        return groups;
    }
}
