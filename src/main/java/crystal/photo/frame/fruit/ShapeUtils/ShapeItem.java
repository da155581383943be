package crystal.photo.frame.fruit.ShapeUtils;

/**
 * One drawable the text screen offers as a tiled pattern.
 */
public class ShapeItem {
    private final int drawableResId;

    public ShapeItem(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public int getDrawableResId() {
        return drawableResId;
    }
}
