package crystal.photo.frame.fruit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class ImageUtils {
    /** Longest side a photo is decoded at, to keep memory in bounds. */
    private static final int MAX_SIDE = 1024;

    /**
     * Decodes the file the Uri's path names, sampled down to at most MAX_SIDE on its longer side.
     * Returns null when the file is not a readable image.
     */
    public static Bitmap decodeBitmapFile(Uri uri) {
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
