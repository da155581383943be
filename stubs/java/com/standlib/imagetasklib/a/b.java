package com.standlib.imagetasklib.a;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.standlib.imagetasklib.bitmaputils.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the image task library's picture tasks. a(bitmap, "1") saves the picture as a JPEG
 * into the folder under external storage (and has the media scanner add it); a(bitmap, "3") makes
 * it the wallpaper through WallpaperManager. Each says how it went in a toast.
 */
public class b {
    private final Activity activity;
    private final String folderName;

    public b(Activity activity, String folderName, String shareText) {
        this.activity = activity;
        this.folderName = folderName;
    }

    public void a(Bitmap bitmap, String mode) {
        try {
            if ("1".equals(mode)) {
                File folder = new File(Environment.getExternalStorageDirectory(), folderName);
                folder.mkdirs();
                File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                f.a(activity, "Saved to " + folderName);
            } else if ("3".equals(mode)) {
                WallpaperManager.getInstance(activity).setBitmap(bitmap);
                f.a(activity, "Wallpaper set");
            }
        } catch (IOException e) {
            e.printStackTrace();
            f.a(activity, "Could not finish: " + e.getMessage());
        }
    }
}
