package com.lyrebirdstudio.lyrebirdlibrary;

/**
 * Stand-in for the effects library's effect list: the names the effect adapter shows, index i
 * being effect i of EffectFragment.
 */
public class b {
    public static final String[] a = {"None", "Gray", "Sepia", "Invert", "Vivid", "Muted", "Bright", "Dark",
            "Contrast", "Soft", "Warm", "Cool", "Hue 30", "Hue 60", "Hue 90", "Hue 120", "Hue 150", "Hue 180",
            "Red", "Green", "Blue", "Cyan", "Magenta", "Yellow", "Vintage", "Faded Sepia", "Black & White",
            "Posterize", "Swap", "Red Mono", "Green Mono", "Blue Mono", "Night", "Fade"};
}
