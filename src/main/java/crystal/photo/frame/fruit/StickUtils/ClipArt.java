/*
 * Wraps a sticker drawable in a StickerView built with handles, so it can be dragged, selected,
 * resized, deleted and faded like any sticker, and fixes its starting size.
 */
package crystal.photo.frame.fruit.StickUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A sticker picture on the sticker layer, with a border, a delete and a resize handle.
 */
public class ClipArt extends StickerView {
    /**
     * Side of the square the whole item starts at, in pixels; the 28-pixel handle inset on each
     * side leaves the picture 216 - 56 = 160 pixels.
     */
    private static final int SIZE = 216;

    public ClipArt(Context context, Drawable drawable, SeekBar opacitySeekBar, LinearLayout navMenuLayout,
                   LinearLayout opacityLayout, LinearLayout shapeLayout, LinearLayout frameLayout,
                   LinearLayout effectLayout) {
        super(context, true, opacitySeekBar, opacityLayout, navMenuLayout, shapeLayout, frameLayout, effectLayout);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContent(imageView);
        setLayoutParams(new ViewGroup.LayoutParams(SIZE, SIZE));
    }

    public void hideControls() {
        setControlItemsHidden();
    }
}
