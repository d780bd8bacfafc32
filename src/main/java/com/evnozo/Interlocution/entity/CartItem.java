package com.evnozo.Interlocution.entity;

/** One item in the cart, kept as it came. */
public class CartItem {

    private String id;
    private String title;
    private int count;
}
