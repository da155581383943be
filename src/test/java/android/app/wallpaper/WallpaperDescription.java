package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 type in a
 * method signature, so WallpaperManager fails to load on SDK 35 without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
