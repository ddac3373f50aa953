/*
 * Only the first URL passed to execute is fetched. doInBackground returns null on any error, and
 * onPostExecute, on the main thread, then leaves the view alone.
 */
package com.zenrolix.zenrolix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in the ImageView. A failed download is only
 * logged and leaves the view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Used for both connect and read, so a stalled server ends the attempt after about 15 seconds
     * per phase.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private final ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            // Called with no URL, urls[0] throws; the catch below handles it and the log line then
            // prints an empty URL.
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data that is not a decodable image, which
                // onPostExecute skips like an error.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(Util.TAG, "Image download failed: " + (urls.length > 0 ? urls[0] : "") + " " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null && imageView != null) {
            imageView.setImageBitmap(result);
        }
    }
}
