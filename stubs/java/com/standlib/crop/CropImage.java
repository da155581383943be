package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the crop library's entry point. a(Uri) builds a crop request that a(Activity)
 * starts for result 203 in CropImageActivity, which crops the centre of the image to the asked
 * aspect ratio and writes the file; a(Intent) reads the result, whose c() is the cropped file's
 * Uri. Result code 204 is an error.
 */
public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_ASPECT_Y";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    public static ActivityBuilder a(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The crop's result, or null when the crop answered nothing. */
    public static ActivityResult a(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static class ActivityBuilder {
        private final Uri source;
        private int aspectX = 1;
        private int aspectY = 1;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Guidelines; the stand-in draws none. */
        public ActivityBuilder a(CropImageView.c guidelines) {
            return this;
        }

        /** A display option of the crop screen; the stand-in shows none. */
        public ActivityBuilder c(boolean enabled) {
            return this;
        }

        /** A display option of the crop screen; the stand-in shows none. */
        public ActivityBuilder d(boolean enabled) {
            return this;
        }

        /** The aspect ratio x:y of the crop. */
        public ActivityBuilder a(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        public void a(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped file's Uri. */
        public Uri c() {
            return uri;
        }
    }
}
