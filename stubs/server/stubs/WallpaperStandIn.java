// Stand-in for the phone's wallpaper service, as a Robolectric shadow of WallpaperManager: it keeps
// the bitmap an app sets as the home/lock wallpaper. (Robolectric 4.18.1's own wallpaper shadow
// names a class android-all 35 lacks, so WallpaperManager cannot load with it.)
// Use with @Config(shadows = WallpaperStandIn.class).
package stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class WallpaperStandIn {
    private static Bitmap home;
    private static Bitmap lock;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            home = fullImage;
        }
        if ((which & WallpaperManager.FLAG_LOCK) != 0) {
            lock = fullImage;
        }
        // Always returns 1, whereas WallpaperManager returns the ID of the newly set wallpaper;
        // the crop hint and backup flag are also ignored here, unlike in WallpaperManager.
        return 1;
    }

    /** The bitmap set for the home screen (FLAG_SYSTEM) or the lock screen (FLAG_LOCK), or null. */
    public static Bitmap wallpaper(int which) {
        return which == WallpaperManager.FLAG_LOCK ? lock : home;
    }

    @Resetter
    public static void reset() {
        home = null;
        lock = null;
    }
}
