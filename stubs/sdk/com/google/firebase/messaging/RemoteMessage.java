// Stand-in for Firebase Messaging: a received message with its data and optional notification.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Here it is built straight from a data map and a notification; the Firebase class is filled from
 * a delivered message.
 */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /**
     * Returns the map as passed, even null; Firebase builds a map that is not null.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
