/*
 * Carries one live-room RTM message in both directions: every field has a getter and setter, so
 * the same object can be filled before sending and read after receiving. Which fields matter
 * depends on type, and any field a given type does not use stays null or 0. The nested GiftInfo is
 * the payload of a gift message. Its strings start as "" rather than null, so display code can
 * read a gift's name, image or cartoonUrl without a null check unless a setter stores null.
 */
package com.evnozo.Interlocution.entity;

import java.util.List;

/**
 * A message of a live room's RTM channel (sent as JSON) and a line of its chat list. type tells
 * what it carries: 0/1 text or image, 2 heart, 3 follow, 4 background, 5 notice, 6 link info,
 * 7 link end, 9 enter, 10 viewer list, 11/13 mute/unmute, 12 kick, 14 free time given,
 * 15 link duration, 16 gift, 17 rejoin. toUid names the one receiver a message is for.
 */
public class LiveMessage {

    /**
     * Decides which of the fields below the receiver reads; nothing here checks that the other
     * fields agree with it.
     */
    private int type;
    private int fromUid;
    /**
     * Stays 0 unless set, so a message meant for everyone leaves it at 0.
     */
    private int toUid;
    private String nickname;
    private String content;
    private String avatar;
    /**
     * Meaningful for the link-duration message (type 15).
     */
    private int linkDuration;
    /**
     * The user taking part in a link; used together with linkAvatar and channel in the link
     * messages.
     */
    private int linkUid;
    private String channel;
    private String linkAvatar;
    /**
     * Defaults to 0 when unset.
     */
    private int role;
    /**
     * Filled for the free-time message (type 14).
     */
    private int giveTime;
    /**
     * Filled for an image message; a text message leaves it null and uses content.
     */
    private String image;
    /**
     * The viewer list sent with type 10; null on every other type unless set.
     */
    private List<ConnectedUser> users;
    /**
     * Sender badges; null when the message carries none, so readers must check before using it.
     */
    private MessageExtra extra;
    private GiftInfo gift;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFromUid() {
        return fromUid;
    }

    public void setFromUid(int fromUid) {
        this.fromUid = fromUid;
    }

    public int getToUid() {
        return toUid;
    }

    public void setToUid(int toUid) {
        this.toUid = toUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLinkDuration() {
        return linkDuration;
    }

    public void setLinkDuration(int linkDuration) {
        this.linkDuration = linkDuration;
    }

    public int getLinkUid() {
        return linkUid;
    }

    public void setLinkUid(int linkUid) {
        this.linkUid = linkUid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLinkAvatar() {
        return linkAvatar;
    }

    public void setLinkAvatar(String linkAvatar) {
        this.linkAvatar = linkAvatar;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getGiveTime() {
        return giveTime;
    }

    public void setGiveTime(int giveTime) {
        this.giveTime = giveTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<ConnectedUser> getUsers() {
        return users;
    }

    public void setUsers(List<ConnectedUser> users) {
        this.users = users;
    }

    public MessageExtra getExtra() {
        return extra;
    }

    public void setExtra(MessageExtra extra) {
        this.extra = extra;
    }

    public GiftInfo getGift() {
        return gift;
    }

    public void setGift(GiftInfo gift) {
        this.gift = gift;
    }

    /** The gift a type 16 message carries; cartoonUrl is its animation ("" when it has none). */
    public static class GiftInfo {

        /**
         * The "" start value means a GiftInfo created with new and never filled shows empty text
         * instead of null.
         */
        private String name = "";
        private String image = "";
        /**
         * Stays 0 until setId is called.
         */
        private int id;
        private String cartoonUrl = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCartoonUrl() {
            return cartoonUrl;
        }

        public void setCartoonUrl(String cartoonUrl) {
            this.cartoonUrl = cartoonUrl;
        }
    }
}
