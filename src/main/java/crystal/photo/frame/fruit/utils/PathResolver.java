package crystal.photo.frame.fruit.utils;

import android.content.Context;

import java.io.File;

public class PathResolver {
    /**
     * The absolute file path for the path of a file Uri, as the crop and the start screen give it.
     */
    public static String resolvePath(Context context, String path) {
        return new File(path).getAbsolutePath();
    }
}
