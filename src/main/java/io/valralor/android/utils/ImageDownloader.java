/*
 * Background task that saves one page image of an issue for offline reading. It creates the target
 * folder, records the page and its final file path in DBSavedIssues, and hands the download to the
 * system DownloadManager. Every task for one issue shares a counter in the default shared
 * preferences; onPostExecute raises it, and the task that reaches cnt clears the downloading flag
 * and shows a success toast. Because enqueue returns at once, the file may still be downloading
 * when the count moves on.
 */
package io.valralor.android.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.issues.IssuesActivity;
import io.valralor.android.controllers.saved.DBSavedIssues;

import java.io.File;

/**
 * Params, in order: image URL, page id, image name, issue id, issue name, folder name. Fewer than
 * six throws. cnt is the total the shared counter must reach.
 */
public class ImageDownloader extends AsyncTask<String, Integer, String> {

    private static final String TAG = "ImageDownloader";
    private final Context context;
    private String thePath = "";
    private final int cnt;

    public ImageDownloader(Context context, int cnt) {
        this.context = context;
        this.cnt = cnt;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {

        String folder_name = strings[5];
        //Create storage directory
        File subdir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".financial" + File.separator + folder_name);
        // mkdirs also creates the .financial parent when it is missing.
        if (!subdir.exists()) {
            subdir.mkdirs();
        }
        Log.d(TAG, "doInBackground: myDir.path = " + subdir.getAbsolutePath());

        //start downloading
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri url = Uri.parse(strings[0]);
        DownloadManager.Request request = new DownloadManager.Request(url);

        String pageId = strings[1];
        // Each page is saved as <pageId>.jpg in the folder, the same path ImageSaver.getPathFromId
        // rebuilds to read it back, and thePath below repeats it for the database row.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false).setTitle("Downloading")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, File.separator + ".financial" + File.separator + folder_name + File.separator + pageId + ".jpg");

        //save data to db
        String imageName = strings[2];
        String issueId = strings[3];
        String issueName = strings[4];

        // The image id is the text after the first hyphen with .png removed, so a URL whose only
        // hyphen is in page-42.png gives 42. A URL with no hyphen throws here.
        String[] parsed = strings[0].split("-");
        String imageId = parsed[1].replace(".png", "");

        thePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + ".financial" + File.separator + folder_name + File.separator + pageId + ".jpg";
        Log.d(TAG, "doInBackground: thePath = " + thePath);
        // The row is written before the request is queued, so it exists whether or not the
        // download later succeeds.
        boolean result = DBSavedIssues.getInstance(context).save(pageId, 2, imageName, issueId, issueName, imageId, thePath);
        // doInBackground runs off the main thread, so the error toast is posted to the activity's
        // UI thread. With any other context no toast is shown, and the download is queued either
        // way.
        if (!result && context instanceof IssuesActivity) {
            ((IssuesActivity) context).runOnUiThread(() -> {
                Toast.makeText(context, context.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            });
        }
        dm.enqueue(request);
        return thePath;
    }

    @Override
    public void onPostExecute(String path) {
        super.onPostExecute(path);

        // This is the default preferences of App.INSTANCE, not Global's file, so the counter and
        // the flag must be read from there.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.INSTANCE);
        int count = preferences.getInt(Constants.PREF_KEY_CURRENTLY_DOWNLOADED_ISSUES, 0);
        count++;
        // Example with cnt 3: the first two tasks store 1 and 2. The third reads 2, reaches 3, and
        // clears the flag instead of storing the count.
        if (count == cnt) {
            preferences.edit().putBoolean(Constants.PREF_KEY_IS_ISSUE_CURRENTLY_DOWNLOADING, false).apply();
            Toast.makeText(context, context.getString(R.string.issue_saved_successfully), Toast.LENGTH_SHORT).show();
        } else {
            preferences.edit().putInt(Constants.PREF_KEY_CURRENTLY_DOWNLOADED_ISSUES, count).apply();
        }
    }
}
