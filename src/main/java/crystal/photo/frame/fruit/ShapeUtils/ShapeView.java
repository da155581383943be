package crystal.photo.frame.fruit.ShapeUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import crystal.photo.frame.fruit.StickUtils.StickerView;

/**
 * One photo on the edit layer: its ImageView's background holds the masked photo. It is moved by
 * dragging, shows a selection mark when tapped (deselect() hides it) and opens the opacity panel
 * for itself on a long press. It takes the photo's shape, scaled down to fit the edit layer.
 */
public class ShapeView extends StickerView {
    private final ImageView imageView;

    public ShapeView(Context context, Bitmap maskedBitmap, SeekBar opacitySeekBar, LinearLayout opacityLayout,
                     LinearLayout navMenuLayout, LinearLayout shapeLayout, LinearLayout frameLayout,
                     LinearLayout effectLayout) {
        super(context, false, opacitySeekBar, opacityLayout, navMenuLayout, shapeLayout, frameLayout, effectLayout);
        imageView = new ImageView(context);
        imageView.setBackground(new BitmapDrawable(context.getResources(), maskedBitmap));
        setContent(imageView);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void deselect() {
        setControlItemsHidden();
    }

    @Override
    protected void applyOpacity(int alpha) {
        imageView.getBackground().setAlpha(alpha);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable photo = imageView.getBackground();
        float width = photo.getIntrinsicWidth();
        float height = photo.getIntrinsicHeight();
        float scale = Math.min(fit(widthMeasureSpec, width), fit(heightMeasureSpec, height));
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(width * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(height * scale), MeasureSpec.EXACTLY));
    }

    private static float fit(int measureSpec, float size) {
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
            return 1f;
        }
        return Math.min(1f, MeasureSpec.getSize(measureSpec) / size);
    }
}
