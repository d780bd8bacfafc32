package com.evnozo.Interlocution.sns;

/** A failed sign-in or share on a social network. */
public class SnsException extends Exception {

    public SnsException(String message) {
        super(message);
    }
}
