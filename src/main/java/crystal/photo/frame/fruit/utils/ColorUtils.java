/*
 * Supplies the colours that text can be painted with: one list of solid swatches and a set of
 * gradient palettes, each an int array of stops. Every value comes from a Color constant or from
 * Color.parseColor on a hex string. Every call builds a new list or array, so callers never share
 * one.
 */
package crystal.photo.frame.fruit.utils;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * The text colours: the solid swatches and the gradient palettes, each the colours its name says.
 */
public class ColorUtils {
    /**
     * The list holds fifteen entries, the two Color constants first and then thirteen parsed
     * strings. A new list is built on each call, so a caller that removes or reorders swatches
     * changes only its own copy. Color.parseColor throws IllegalArgumentException on a malformed
     * string, so a bad entry fails when this runs, not when it compiles.
     */
    public static ArrayList<Integer> getColorList() {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.BLACK);
        colors.add(Color.WHITE);
        colors.add(Color.parseColor("#F44336"));
        colors.add(Color.parseColor("#E91E63"));
        colors.add(Color.parseColor("#9C27B0"));
        colors.add(Color.parseColor("#3F51B5"));
        colors.add(Color.parseColor("#2196F3"));
        colors.add(Color.parseColor("#00BCD4"));
        colors.add(Color.parseColor("#009688"));
        colors.add(Color.parseColor("#4CAF50"));
        colors.add(Color.parseColor("#CDDC39"));
        colors.add(Color.parseColor("#FFEB3B"));
        colors.add(Color.parseColor("#FF9800"));
        colors.add(Color.parseColor("#795548"));
        colors.add(Color.parseColor("#9E9E9E"));
        return colors;
    }

    /**
     * Holds seven stops in the order listed, so any gradient made from this array passes through
     * them in that order. The array is new on every call and may be changed by the caller.
     */
    public static int[] getRainbowColors() {
        return new int[]{Color.parseColor("#F44336"), Color.parseColor("#FF9800"), Color.parseColor("#FFEB3B"),
                Color.parseColor("#4CAF50"), Color.parseColor("#2196F3"), Color.parseColor("#3F51B5"),
                Color.parseColor("#9C27B0")};
    }

    /**
     * This and each method below returns a new two-element array, with the first colour its name
     * gives in slot 0 and the second in slot 1.
     */
    public static int[] getYellowOrangeColors() {
        return new int[]{Color.parseColor("#FFEB3B"), Color.parseColor("#FF9800")};
    }

    public static int[] getRedBlueColors() {
        return new int[]{Color.parseColor("#F44336"), Color.parseColor("#2196F3")};
    }

    public static int[] getOrangePinkColors() {
        return new int[]{Color.parseColor("#FF9800"), Color.parseColor("#E91E63")};
    }

    public static int[] getTealGreyColors() {
        return new int[]{Color.parseColor("#009688"), Color.parseColor("#9E9E9E")};
    }

    public static int[] getCyanBlueColors() {
        return new int[]{Color.parseColor("#00BCD4"), Color.parseColor("#2196F3")};
    }

    public static int[] getYellowGreenColors() {
        return new int[]{Color.parseColor("#FFEB3B"), Color.parseColor("#4CAF50")};
    }

    public static int[] getLightBlueGreenColors() {
        return new int[]{Color.parseColor("#03A9F4"), Color.parseColor("#4CAF50")};
    }

    public static int[] getDeepOrangeBlueGreyColors() {
        return new int[]{Color.parseColor("#FF5722"), Color.parseColor("#607D8B")};
    }

    public static int[] getDeepOrangePurpleColors() {
        return new int[]{Color.parseColor("#FF5722"), Color.parseColor("#9C27B0")};
    }

    public static int[] getTealPinkColors() {
        return new int[]{Color.parseColor("#009688"), Color.parseColor("#E91E63")};
    }

    public static int[] getPurpleOrangeColors() {
        return new int[]{Color.parseColor("#9C27B0"), Color.parseColor("#FF9800")};
    }

    public static int[] getTealLightBlueColors() {
        return new int[]{Color.parseColor("#009688"), Color.parseColor("#03A9F4")};
    }

    public static int[] getCyanLightGreenColors() {
        return new int[]{Color.parseColor("#00BCD4"), Color.parseColor("#8BC34A")};
    }
}
