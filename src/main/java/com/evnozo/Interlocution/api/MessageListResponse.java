package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.MessageItem;

import java.util.ArrayList;

/** A page of the message center: {"messages":[...]}. */
public class MessageListResponse {

    private ArrayList<MessageItem> messages;

    public ArrayList<MessageItem> getMessages() {
        return messages;
    }
}
