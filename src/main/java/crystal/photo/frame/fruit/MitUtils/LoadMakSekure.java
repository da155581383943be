/*
 * Loads a native library when the class is first used and exposes one native method; the ad code
 * uses its string as the service base URL.
 */
package crystal.photo.frame.fruit.MitUtils;

import android.content.Context;

public class LoadMakSekure

{

    Context context;
    static {
        // Runs once per class load; if the library cannot be found, UnsatisfiedLinkError is thrown
        // at that point.
        System.loadLibrary("MakSekure");
    }

    public LoadMakSekure(Context context) {
        this.context=context;
    }

    public native String MitAdsService();

}
