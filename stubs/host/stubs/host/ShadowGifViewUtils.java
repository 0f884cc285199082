package stubs.host;

import android.widget.ImageView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part (not the app's): the GIF library decodes in a native library built for Android devices, which a
 * desktop JVM can't load. Under Robolectric its views decline the GIF, so they fall back to ImageView and show the
 * first frame as a still image. Registered for every test in src/test/resources/robolectric.properties.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
