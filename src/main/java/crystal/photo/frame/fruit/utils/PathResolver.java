package crystal.photo.frame.fruit.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class PathResolver {
    /**
     * The file path for a Uri's path: a file path stays as it is; the path of a media content Uri
     * ("/external/images/media/ID") becomes the file its MediaStore row names.
     */
    public static String resolvePath(Context context, String path) {
        if (path == null || new File(path).exists()) {
            return path;
        }
        Uri contentUri = Uri.parse("content://" + MediaStore.AUTHORITY + path);
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return path;
    }
}
