package crystal.photo.frame.fruit.utils;

import crystal.photo.frame.fruit.R;

/**
 * Fixed names and the art the editor offers. Index n of shapeMasks and shapeThumbnails is one
 * shape; index n of frameImages and frameThumbnails is one frame.
 */
public class AppConstants {
    /** Folder under external storage where saved creations live. */
    public static final String FOLDER_NAME = "CrystalPhotoFrame";
    public static final String SHARE_TEXT = "Made with Crystal Photo Frame";

    public static Integer[] shapeMasks = {R.drawable.shape_mask_circle, R.drawable.shape_mask_diamond,
            R.drawable.shape_mask_triangle, R.drawable.shape_mask_square};
    public static Integer[] shapeThumbnails = {R.drawable.shape_thumb_circle, R.drawable.shape_thumb_diamond,
            R.drawable.shape_thumb_triangle, R.drawable.shape_thumb_square};

    public static Integer[] frameImages = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4};
    public static Integer[] frameThumbnails = {R.drawable.frame_thumb1, R.drawable.frame_thumb2,
            R.drawable.frame_thumb3, R.drawable.frame_thumb4};

    public static Integer[] smileys1 = {R.drawable.smiley1_1, R.drawable.smiley1_2};
    public static Integer[] smileys2 = {R.drawable.smiley2_1, R.drawable.smiley2_2};
    public static Integer[] smileys3 = {R.drawable.smiley3_1, R.drawable.smiley3_2};
    public static Integer[] smileys4 = {R.drawable.smiley4_1, R.drawable.smiley4_2};
    public static Integer[] smileys5 = {R.drawable.smiley5_1, R.drawable.smiley5_2};
    public static Integer[] smileys6 = {R.drawable.smiley6_1, R.drawable.smiley6_2};
    public static Integer[] smileys7 = {R.drawable.smiley7_1, R.drawable.smiley7_2};
    public static Integer[] smileys8 = {R.drawable.smiley8_1, R.drawable.smiley8_2};
}
