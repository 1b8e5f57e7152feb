/*
 * Holds the two notification channel ids, one for default messages and one for live ones, and
 * returns them through getters.
 */
package io.valralor.android.notifications.fcm;

public class NotificationChannels {

    private static final String DEFAULT_CHANNEL_ID = "news";
    private static final String LIVE_CHANNEL_ID = "live";

    public static String getDefaultChannelId() {
        return DEFAULT_CHANNEL_ID;
    }

    public static String getLiveChannelId() {
        return LIVE_CHANNEL_ID;
    }
}
