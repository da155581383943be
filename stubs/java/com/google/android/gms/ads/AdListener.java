package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's AdListener: the five callbacks the app overrides, all empty.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
