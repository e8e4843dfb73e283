/*
 * Decodes an image file in two passes. The first reads only the bounds, and the second decodes the
 * pixels shrunk by the sample factor chosen in between.
 */
package app.common.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down by a power of two, as RGB_565 (the format FaceDetector needs).
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * Decodes the file at path with the largest power-of-two reduction that keeps it at least
     * reqWidth x reqHeight. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // The factor doubles while the next halving still meets both minimums. For a 4000x3000
        // file with 1000x1000 requested, it goes to 2 (2000x1500), then stops because 3000/4 is
        // 750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }
}
