/*
 * Turns an incoming push payload into a notification, and turns launch extras into an Intent.
 * showNotification ignores unknown types, drops a payload identical to the one handled just before
 * it (checked by a stored hash), and drops ids that FcmStopFilter reports as stopped. It then
 * routes on type: articles and URLs with a picture, and every storefront live score, go to
 * ImageNotificationTask, and everything else is posted as a plain big-text notification.
 * isFromNotification and getNotificationIntent handle a launch bundle and pick the activity to
 * open, falling back to HomeActivity.
 */
package io.valralor.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import io.valralor.android.R;
import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.notifications.fcm.FcmStopFilter;
import io.valralor.android.notifications.fcm.NotificationChannels;
import io.valralor.android.utils.Constants;

public class NotificationPresenter {
    private static final String TAG = "NotificationPresenter";

    public static void showNotification(final Context context, String type, String param, String title, String text,
                                        String articleLink, String url, String imageUrl, String jsonUrl, String sound) {
        // Eight types are accepted; a null, empty or other type returns without any effect.
        if (TextUtils.isEmpty(type)
                || !(type.equals("storefront") || type.equals("issue") || type.equals("teaser_issue") ||
                type.equals("article") || type.equals("article_live_score") || type.equals("storefront_live_score") || type.equals("url_live_score") || type.equals("url"))) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the single most recent hash is kept, defaulting to 0, so the sequence A, B, A shows
        // all three. The key leaves out param, url and image, so two payloads that differ only in
        // those count as the same.
        int lastHash = prefs.getInt(Constants.PREF_KEY_LAST_NOT_HASH, 0);
        String stringObject = type + "|" + title + "|" + text + "|" + articleLink;
        int currentHash = stringObject.hashCode();
        if (currentHash == lastHash) {
            Log.e(TAG, "same notification received!");
            return;
        } else {
            // The hash is saved before the stop filter runs, so a payload that is dropped there
            // still counts as the last one seen.
            prefs.edit().putInt(Constants.PREF_KEY_LAST_NOT_HASH, currentHash).apply();
        }


        Intent intent = new Intent();
        // Extras do not count when PendingIntents are matched, so a fresh action per call keeps
        // this intent apart from earlier ones that share the same request code.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra(Constants.NOTIFICATION_DATA_SOUND, sound);
        // special notification handling
        int id = -1;
        if (!TextUtils.isEmpty(param)){
            id = Integer.parseInt(param);
            FcmStopFilter filter = new FcmStopFilter(context);
            if (filter.isStopped(id)) {
                return;
            }
        }

        switch (type) {
            case "article":
            case "article_live_score":
                intent.setClass(context, ArticlesActivity.class);
                // articleLink must hold a number; null or other text throws here, before anything
                // is posted.
                intent.putExtra(ArticlesActivity.ARG_ARTICLE, Integer.valueOf(articleLink));
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Only article_live_score marks the notification as live.
                    new ImageNotificationTask(context, intent, id, title, text, imageUrl, jsonUrl, type.equals("article_live_score")).execute();
                } else {
                    postNotification(intent, context, title, text);
                }
                break;

            case "url":
            case "url_live_score":
                intent.setClass(context, BrowserActivity.class);
                intent.putExtra(BrowserActivity.ARG_URL, url);
                if (!TextUtils.isEmpty(imageUrl)) {
                    new ImageNotificationTask(context, intent, id, title, text, imageUrl, jsonUrl, type.equals("url_live_score")).execute();
                } else {
                    postNotification(intent, context, title, text);
                }
                break;

            case "storefront_live_score":
                intent.setClass(context, HomeActivity.class);
                // Always goes through the image task, even with an empty imageUrl; in that case
                // the download fails and the notification is posted without a picture.
                new ImageNotificationTask(context, intent, id, title, text, imageUrl, jsonUrl, true).execute();
                break;

            // Covers storefront, issue and teaser_issue, which all open HomeActivity with no extra
            // data.
            default:
                intent.setClass(context, HomeActivity.class);
                postNotification(intent, context, title, text);
                break;
        }
    }

    /**
     * Every plain notification uses request code 0; only the unique action set by showNotification
     * keeps their content intents apart.
     */
    private static void postNotification(Intent intent, Context context, String title, String text) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // Same sound rule as the image path: only a sound extra of "on" (any case) enables the
        // default sound.
        Uri defaultSoundUri = TextUtils.isEmpty(intent.getStringExtra(Constants.NOTIFICATION_DATA_SOUND)) || !intent.getStringExtra(Constants.NOTIFICATION_DATA_SOUND).equalsIgnoreCase("on") ? null : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationChannels.getDefaultChannelId())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.splash_photo)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setContentText(text)
                .setAutoCancel(true)
                .setLights(context.getResources().getColor(R.color.notification_light_color), 100, 900)
                .setVibrate(new long[]{0, 200})
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // A random id from 0 to 987654321 fits in an int and makes it unlikely that one plain
        // notification replaces another.
        int id = (int) Math.round(Math.random() * 987654321);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registers the same pair of live-channel ids as ImageNotificationTask, replacing the
            // default channel set on the builder on O and later.
            String channelId = NotificationChannels.getLiveChannelId() + "_on";
            NotificationChannel channel = new NotificationChannel(channelId, "Channel sound on", NotificationManager.IMPORTANCE_HIGH);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
            notificationManager.createNotificationChannel(channel);
            String channelIdOff = NotificationChannels.getLiveChannelId() + "_off";
            channel = new NotificationChannel(channelIdOff, "Channel sound off", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);

            notificationBuilder.setChannelId(defaultSoundUri == null ? channelIdOff : channelId);
        }


        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * True only when both the "type" and "param" keys are present; their values are not checked.
     */
    public static boolean isFromNotification(Bundle bundle) {
        boolean result = false;
        if (bundle != null && bundle.containsKey("type") && bundle.containsKey("param")) {
            result = true;
        }
        return result;
    }

    /**
     * The bundle must not be null. For example, type "article" with param "42" opens
     * ArticlesActivity for article 42, and type "url" with an empty url falls back to
     * HomeActivity, as does any other type.
     */
    public static Intent getNotificationIntent(Context context, Bundle bundle) {
        String type = bundle.getString("type");
        Intent intent = new Intent(context, HomeActivity.class);
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "article":
                case "article_live_score": {
                    String param = bundle.getString("param");
                    if (!TextUtils.isEmpty(param)) {
                        intent.setClass(context, ArticlesActivity.class);
                        intent.putExtra(ArticlesActivity.ARG_ARTICLE, Integer.valueOf(param));
                    }
                    break;
                }
                case "url":
                case "url_live_score": {
                    String link = bundle.getString("url");
                    if (!TextUtils.isEmpty(link)) {
                        intent.setClass(context, BrowserActivity.class);
                        intent.putExtra(BrowserActivity.ARG_URL, link);
                    }
                    break;
                }
            }
        }
        return intent;
    }

}
