/*
 * Wraps the list of cards the server returns.
 */
package com.evnozo.Interlocution.entity;

import java.util.ArrayList;

/** The server's greeting cards. */
public class CardList {

    private ArrayList<CardItem2> cards;

    public ArrayList<CardItem2> getCards() {
        return cards;
    }
}
