package crystal.photo.frame.fruit;

/**
 * Resource arrays that views read under a name of their own.
 */
public final class AppResources {
    public static final class StyleableAttrs {
        /**
         * Attributes of the ads label text view (declare-styleable MyMainTextView).
         */
        public static final int[] MyMainTextView = R.styleable.MyMainTextView;
    }
}
