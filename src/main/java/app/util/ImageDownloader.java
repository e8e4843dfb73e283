/*
 * Opens the address as a stream, decodes it into a bitmap and inserts it into the MediaStore
 * images, titled IMG_ plus the current milliseconds. On an IOException it logs the failure and
 * saves nothing.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import com.meltatec.crm.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves a web image into the device's photo gallery. It does network work, so call it off the
 * main thread.
 */
public class ImageDownloader {

    public static void download(String url) {
        // try-with-resources closes the stream on success and on failure alike.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            MediaStore.Images.Media.insertImage(MyApplication.getAppContext().getContentResolver(), bitmap,
                    "IMG_" + System.currentTimeMillis(), null);
        } catch (IOException e) {
            Log.e("ImageDownloader", "download failed: " + url, e);
        }
    }
}
