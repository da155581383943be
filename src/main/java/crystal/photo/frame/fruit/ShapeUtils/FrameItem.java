package crystal.photo.frame.fruit.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One photo placed in the editor: its ShapeView's id and ImageView, the picked photo, the photo
 * with an effect applied (edited), its masked form and the shape it is masked with.
 */
public class FrameItem {
    private int itemId;
    private ImageView imageView;
    private Bitmap originalBitmap;
    private Bitmap maskedBitmap;
    private int shapeIndex;
    private Bitmap editedBitmap;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    public Bitmap getMaskedBitmap() {
        return maskedBitmap;
    }

    public void setMaskedBitmap(Bitmap maskedBitmap) {
        this.maskedBitmap = maskedBitmap;
    }

    public int getShapeIndex() {
        return shapeIndex;
    }

    public void setShapeIndex(int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }

    public Bitmap getEditedBitmap() {
        return editedBitmap;
    }

    public void setEditedBitmap(Bitmap editedBitmap) {
        this.editedBitmap = editedBitmap;
    }
}
