package crystal.photo.frame.fruit.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import crystal.photo.frame.fruit.ShapeUtils.FrameItem;
import crystal.photo.frame.fruit.ShapeUtils.ShapeItem;

import java.util.ArrayList;

/**
 * State the editor screens share, and the bitmap work they need.
 */
public class BitmapHelper {
    /** The finished picture, handed from the editor to FinalActivity. */
    public static Bitmap overlayBitmap;
    /** The photos placed in the editor, one per ShapeView. */
    public static ArrayList<FrameItem> frameItems = new ArrayList<FrameItem>();
    /** The text patterns, in the order AddtextActivity adds them. */
    public static ArrayList<ShapeItem> shapeItems = new ArrayList<ShapeItem>();
    /** The text fonts, files under assets/style/. */
    public static String[] fontFiles = {"DejaVuSerif.ttf", "DejaVuSansMono.ttf", "DejaVuSans-Oblique.ttf"};

    /**
     * One bitmap of the edit layer with the sticker layer, which lies over it at the same size,
     * drawn on top.
     */
    public static Bitmap captureViews(RelativeLayout editLayout, RelativeLayout stickerLayout) {
        Bitmap bitmap = Bitmap.createBitmap(editLayout.getWidth(), editLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        editLayout.draw(canvas);
        stickerLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the resource at the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeResourceSampled(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
