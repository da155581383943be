package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's AdRequest; it carries nothing, as no ad ever fills.
 */
public class AdRequest {
    /** The SDK's "no fill" error code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
