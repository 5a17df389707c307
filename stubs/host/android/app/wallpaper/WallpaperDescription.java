// Host patch, not app code: WallpaperManager of Robolectric 4.18.1 names this API 36 class, which
// android-all 35 lacks; this empty class on the test class path lets WallpaperManager load.
package android.app.wallpaper;

/**
 * Empty here, unlike the Android class of this name, which describes a wallpaper through its
 * methods.
 */
public class WallpaperDescription {
}
