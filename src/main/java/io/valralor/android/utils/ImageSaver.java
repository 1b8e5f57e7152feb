/*
 * Decodes page images saved under Pictures/.financial/<folder>/<id>.jpg into bitmaps small enough
 * for memory. An image is either scaled to a requested size or read at a fixed eighth scale. The
 * helpers are static; the singleton only holds the application context.
 */
package io.valralor.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class ImageSaver {
    private static ImageSaver instance;
    private static final String TAG = "ImageSaver";
    private Context context;

    private ImageSaver(Context context) {
        this.context = context;
    }

    public static synchronized ImageSaver getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the long-lived shared instance does not hold on to
            // an Activity.
            instance = new ImageSaver(context.getApplicationContext());
        }
        return instance;
    }

    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass reads only the image bounds into options without allocating pixels; the
        // second pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Picks the largest power of two that keeps both halved sides at or above the request.
        // Example: 4000x3000 with 500x500 requested gives halves 2000 and 1500. Sizes 1 and 2
        // pass, but at 4 the half height 1500/4=375 falls below 500, so 4 is returned and the
        // bitmap is 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap getSmallImageFromId(String id, String folderName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 keeps every eighth pixel in each direction, so a 1600x2400 page
        // becomes 200x300. decodeFile returns null when there is no readable file at the path.
        options.inSampleSize = 8;
        return BitmapFactory.decodeFile(getPathFromId(id, folderName), options);
    }

    private static String getPathFromId(String id, String folderName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + ".financial" + File.separator + folderName + File.separator + id + ".jpg");
        return file.getAbsolutePath();
    }
}
