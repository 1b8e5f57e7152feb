package io.valralor.android.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import io.valralor.android.App;

import java.io.File;

/**
 * Params: file type (extension, e.g. "pdf") and the file's URL. Queues the download with
 * DownloadManager into the issues folder, Pictures/.financial, named after the URL's last segment
 * with the type as its extension. Returns the download id.
 */
public class DownloadFile extends AsyncTask<String, Void, Long> {
    private static final String TAG = "DownloadFile";

    @Override
    protected Long doInBackground(String... strings) {
        String fileType = strings[0];
        Uri uri = Uri.parse(strings[1]);
        String name = uri.getLastPathSegment();
        if (!name.endsWith("." + fileType))
            name = name + "." + fileType;
        String destination = File.separator + ".financial" + File.separator + name;
        Log.d(TAG, "doInBackground: " + uri + " -> " + destination);

        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false)
                .setTitle(name)
                .setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, destination);
        DownloadManager dm = (DownloadManager) App.INSTANCE.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.enqueue(request);
    }
}
