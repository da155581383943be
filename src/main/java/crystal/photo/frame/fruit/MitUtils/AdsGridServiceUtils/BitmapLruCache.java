/*
 * Memory cache of downloaded bitmaps keyed by URL, used by Volley's ImageLoader. Entries are
 * weighed in kilobytes, so the capacity given to the constructor is in kilobytes too, and LruCache
 * evicts the least recently used bitmaps once the total passes it.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache() {
        this(getDefaultLruCacheSize());
    }
    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }
    public static int getDefaultLruCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For example, a 256 MB heap is 262144 KB, which gives a cache of 32768 KB.
        return maxMemory / 8;
    }
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSize(key, value);
    }
    protected int bitmapSize(String url, Bitmap bitmap) {
        // For example, a 100 by 100 ARGB_8888 bitmap has 400-byte rows, so 40000 bytes weigh 39
        // KB; integer division makes any bitmap under 1 KB weigh 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
