/*
 * Holds a sender, data map and notification exactly as passed in, whereas Firebase's public
 * constructor takes a Bundle instead.
 */
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Map;

// Stand-in for Firebase Cloud Messaging's message: built from a sender, a data map and an optional
// notification part.
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String tag;
        private final String title;
        private final String body;
        private final String imageUrl;
        private final String sound;

        public Notification(String tag, String title, String body, String imageUrl, String sound) {
            this.tag = tag;
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
            this.sound = sound;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl == null ? null : Uri.parse(imageUrl);
        }

        public String getSound() {
            return sound;
        }
    }
}
