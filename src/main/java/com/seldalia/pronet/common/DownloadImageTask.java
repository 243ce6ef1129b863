/*
 * Loads a bitmap from a URL on a background thread and shows it in an ImageView, using a static
 * cache keyed by URL that all instances share. The constructor either starts the task itself or,
 * on a cache hit, sets the cached bitmap directly without starting it. doInBackground tries the
 * URL, then tries an http form of it for jpg, jpeg or png links, and logs failures through
 * SCSystemUtilities. onPostExecute shows the result or a fallback drawable.
 */
package com.seldalia.pronet.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.SCSystemUtilities;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    /**
     * Only successful downloads are stored, so a URL that failed is fetched again by the next
     * instance.
     */
    private static HashMap<String, Bitmap> images;

    public DownloadImageTask(ImageView bmImage, String url) {
        this.bmImage = bmImage;

        // The first instance creates the cache and always downloads. Later instances skip the task
        // on a cache hit, so onPostExecute does not run in that case.
        if (images == null) {
            images = new HashMap<String, Bitmap>();
            this.execute(url);
        } else {
            if (!images.containsKey(url)) {
                this.execute(url);
            } else {
                bmImage.setImageBitmap(images.get(url));
            }
        }
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmap = null;

        String urldisplay2 = "";

        // Checked again here because another task may have cached the same URL after this one
        // started.
        if (images.containsKey(urldisplay)){
            return images.get(urldisplay);
        }

        try {
            InputStream in = new URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in);

            if (null == bitmap) {
                // retry over plain http for image urls
                try {
                    urldisplay2 = urldisplay.replace("https", "http");
                    String[] exArr = urldisplay2.split("\\.");
                    if (exArr.length > 0) {
                        String ex = exArr[exArr.length - 1];
                        if (ex.equals("jpg") || ex.equals("jpeg") || ex.equals("png")) {
                            InputStream in2 = new URL(urldisplay2).openStream();
                            bitmap = BitmapFactory.decodeStream(in2);
                        }
                    }
                } catch (Exception e2) {
                    new SCSystemUtilities().callLog("Kampanya resmi", urldisplay2, e2.getMessage(), "0", "0", "0");
                }
            }

            if (bitmap != null){
                // The cache key is always the original URL, even when the bitmap came from the
                // http retry.
                images.put(urldisplay, bitmap);
            }
        } catch (Exception e) {
            // Reached when opening or decoding the first URL throws; it runs the same http retry,
            // and both the retry error and the first error are logged.
            try {
                urldisplay2 = urldisplay.replace("https", "http");
                String[] exArr = urldisplay2.split("\\.");
                if (exArr.length > 0) {
                    String ex = exArr[exArr.length - 1];
                    if (ex.equals("jpg") || ex.equals("jpeg") || ex.equals("png")) {
                        InputStream in2 = new URL(urldisplay2).openStream();
                        bitmap = BitmapFactory.decodeStream(in2);
                    }
                }

                if (bitmap != null){
                    images.put(urldisplay, bitmap);
                }

            } catch (Exception e2) {
                new SCSystemUtilities().callLog("Kampanya resmi", urldisplay2, e2.getMessage(), "0", "0", "0");
            }
            new SCSystemUtilities().callLog("Kampanya resmi", urldisplay, e.getMessage(), "0", "0", "0");
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        // A null result gets the error drawable; if setting it throws, the view is hidden instead.
        if (result == null) {
            try{
                bmImage.setImageResource(R.drawable.image_crash);
            }
            catch (Exception e) {
                bmImage.setVisibility(View.INVISIBLE);
            }

        } else {
            bmImage.setImageBitmap(result);
        }
    }
}
