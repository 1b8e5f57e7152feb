/*
 * Downloads a picture on a background thread, then builds and posts a custom-layout notification
 * around it on the main thread. When a JSON URL is given, the title and description can first be
 * fetched from that URL, with the caller's title and text kept as the fallback.
 * postImageNotification fills a big and a small RemoteViews, adds a STOP action for live
 * notifications, picks a sound-on or sound-off channel on Android O and later, and posts under the
 * caller's id.
 */
package io.valralor.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.notifications.fcm.DismissReceiver;
import io.valralor.android.notifications.fcm.NotificationChannels;
import io.valralor.android.utils.Constants;
import io.valralor.android.request.RequestModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The varargs passed to execute are ignored; all input comes from the constructor, and the Bitmap
 * result may be null.
 */
public class ImageNotificationTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "ImageNotificationTask";

    private Context context;
    private Intent intent;

    /**
     * Used as the notification id and as the request code of both PendingIntents, and sent as the
     * "id" extra to DismissReceiver.
     */
    private int id;
    private String title;
    private String text;

    private String imageUrl;
    /**
     * Selects the live layouts, adds the STOP action and forces the JSON fetch whenever a JSON URL
     * is present.
     */
    private boolean live;
    private String jsonUrl;

    public ImageNotificationTask(Context context, Intent intent, int id, String title, String text, String imageUrl, String jsonUrl, boolean live) {
        this.context = context;
        this.intent = intent;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.id = id;
        this.live = live;
        this.jsonUrl = jsonUrl;

        Log.d(TAG, "-Constructor");
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Any failure here (malformed or empty URL, network or IO error) is logged and yields
        // null, and decodeStream also returns null for data it cannot decode; the notification is
        // still posted, just without a picture.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection conn =
                    (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            return image;
        } catch (Exception e) {
            Log.e(TAG, "Error downloading notification image: " + e.getMessage());
        }
        return null;
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        // Posts at once when there is no JSON URL, or when the notification is not live and the
        // resource flag is off. For example, a JSON URL with live true always takes the request
        // path, whatever the flag says.
        if (TextUtils.isEmpty(jsonUrl) || (!live && !context.getResources().getBoolean(R.bool.push_notifications_load_data_from_url))) {
            postImageNotification(new ImageNotificationResult(result, title, text));
        } else {
            // The success callback posts the server's title and description, the error callback the
            // message's own, so the notification appears whether or not the request succeeds.
            new RequestModel<ImageNotificationResult>(
                    context,
                    Request.Method.GET,
                    jsonUrl,
                    ImageNotificationResult.class,
                    response -> postImageNotification(new ImageNotificationResult(result, response.title, response.description)),
                    error -> {
                        postImageNotification(new ImageNotificationResult(result, title, text));
                    }
            );
        }
    }

    /**
     * Runs on the main thread, from onPostExecute or from a request callback; the local title
     * shadows the field, so the payload's title is what gets shown.
     */
    private void postImageNotification(ImageNotificationResult payload){
        String description = payload.description;
        Bitmap image = payload.image;
        String title = payload.title;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_ONE_SHOT lets the content intent be sent only once, and the request code id keeps
        // it apart from other notifications' intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);


        Log.e(TAG, "create dismiss receiver" + " | notification id: " + id);
        Intent stopIntent = new Intent(context, DismissReceiver.class);
        stopIntent.putExtra("id", id);
        // Keyed by the same id, so each live notification's STOP button broadcasts its own id.
        PendingIntent pendingStopIntent = PendingIntent.getBroadcast(context, id, stopIntent, 0);


        RemoteViews bigNotify = new RemoteViews(App.INSTANCE.getPackageName(), live ? R.layout.image_notification_big_live : R.layout.image_notification_big);
        bigNotify.setImageViewBitmap(R.id.image_notification_image, image);
        bigNotify.setTextViewText(R.id.image_notification_title, title);
        // An empty description, or one that is just ".", hides the text row; a server description
        // of "." therefore shows the title alone.
        if (TextUtils.isEmpty(description) || description.equalsIgnoreCase(".")) {
            bigNotify.setViewVisibility(R.id.image_notification_text, View.GONE);
        } else {
            bigNotify.setTextViewText(R.id.image_notification_text, description);
            bigNotify.setViewVisibility(R.id.image_notification_text, View.VISIBLE);
        }

        // The collapsed view carries only the picture and title, never the description.
        RemoteViews smallNotify = new RemoteViews(App.INSTANCE.getPackageName(), live ? R.layout.image_notification_small_live : R.layout.image_notification_small);
        smallNotify.setImageViewBitmap(R.id.image_notification_image, image);
        smallNotify.setTextViewText(R.id.image_notification_title, title);

        // Sound is on only when the sound extra equals "on", ignoring case: "ON" gives the default
        // ringtone, while a missing extra or "off" gives null.
        Uri defaultSoundUri = TextUtils.isEmpty(intent.getStringExtra(Constants.NOTIFICATION_DATA_SOUND)) || !intent.getStringExtra(Constants.NOTIFICATION_DATA_SOUND).equalsIgnoreCase("on") ? null : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The live channel id set here is replaced on Android O and later by the channel chosen
        // further down.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationChannels.getLiveChannelId())
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomBigContentView(bigNotify)
                .setCustomContentView(smallNotify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.splash_photo)
                .setContentTitle(title)
                .setContentText(description)
                .setLights(context.getResources().getColor(R.color.notification_light_color), 100, 900)
                .setVibrate(new long[]{0, 200})
                .setSound(defaultSoundUri)
                .setAutoCancel(true);
        if (live) {
            notificationBuilder.addAction(R.drawable.ic_stop, "STOP", pendingStopIntent);
        }
        notificationBuilder.setContentIntent(pendingIntent);

        // On O and later the sound comes from the channel rather than the builder, so two channels
        // are registered, one with the default notification sound and one silent; recreating an
        // existing channel does not change its sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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

            // A null sound URI picks the silent channel, so the sound rule above still decides on
            // newer devices.
            notificationBuilder.setChannelId(defaultSoundUri == null ? channelIdOff : channelId);
        }



        // Posting with an id already on screen replaces that notification, which lets live updates
        // for the same id overwrite each other.
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Holds one notification's picture and texts, and also serves as the response type of the JSON
     * request, whose title and description fields are read in the success callback.
     */
    private class ImageNotificationResult{
        private Bitmap image;
        private String title;
        private String description;

        private ImageNotificationResult(Bitmap image, String title, String description) {
            this.image = image;
            this.title = title;
            this.description = description;
        }
    }
}
