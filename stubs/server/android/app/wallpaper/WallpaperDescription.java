package android.app.wallpaper;

/**
 * Stand-in (test scope): Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class,
 * which android-all 35 lacks, so WallpaperManager could not load at all. Only its name is needed.
 */
public final class WallpaperDescription {
}
