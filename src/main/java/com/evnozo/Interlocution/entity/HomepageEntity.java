package com.evnozo.Interlocution.entity;

/**
 * An entry on a user's homepage (a service, post or card they show): its title, text and picture,
 * the link a tap opens, and its action button's text and link.
 */
public class HomepageEntity {

    private String id;
    private String title;
    private String content;
    private String image;
    private String link;
    private String actionText;
    private String actionLink;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getActionText() {
        return actionText;
    }

    public String getActionLink() {
        return actionLink;
    }
}
