/*
 * Shared string constants for intent values, labels and the preference key names, so every class
 * that writes a preference and every class that reads it use the same key.
 */
package io.valralor.android.utils;

public class Constants {


    public static final String QR_SCANNER = "QR Skener";
    public static final String QR_ACTION_VIEW = "android.intent.action.VIEW";

    public static final String LOGIN_LINK_FROM_ARTICLE = "login link called from article activity";

    public static final String PREF_ARTICLE_POPUP = "articlepopup";

    public static final String PREF_FCM_STATUS = "gcm status";
    public static final String PREF_KEY_LAST_NOT_HASH = "last notification hash";
    public static final String PREF_KEY_SHOULD_SUBSCRIBE = "custom notifications";
    public static final String PREF_KEY_NOTIFICATIONS_TOPICS = "notification topics";
    public static final String NOTIFICATION_DATA_SOUND = "sound";
    
    public static final String PREF_KEY_DEFAULT_TOPICS_SELECTED = "default_topics_selected";

    public static final String PREF_KEY_OFFLINE_MODE = "offlineMode";

    /**
     * ImageDownloader keeps this count in the default shared preferences and raises it once per
     * finished task. When the count reaches the expected total, the next key is set to false
     * instead.
     */
    public static final String PREF_KEY_CURRENTLY_DOWNLOADED_ISSUES = "number of currently downloaded issues";
    public static final String PREF_KEY_IS_ISSUE_CURRENTLY_DOWNLOADING = "all issues are downloaded";

    public static final String SUPPORT_KRIK = "https://www.support-site.example/podrzi-nas/";

}
