package com.standlib.crop;

/**
 * Stand-in for the crop library's view class: only its guidelines setting, which the stand-in
 * crop (CropImageActivity) takes and does not draw.
 */
public class CropImageView {
    /** When the crop guidelines show. */
    public enum c {
        ON
    }
}
