/*
 * Checks the icon content provider through the application's ContentResolver. An icon is served
 * for both a "default" and a "night" set URI. A file missing from the default set is rejected with
 * IllegalArgumentException.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WeatherIconsContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesIconFromAssetsAndFallsBackToDefaultSet() throws Exception {
        // Both sets must yield a decodable image 96 pixels wide, the night set possibly through
        // the fallback to the default set.
        for (String set : new String[]{"default", "night"}) {
            Uri uri = Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI, set + "/sun.png");
            // try-with-resources closes the stream the provider opened.
            try (InputStream in = resolver.openInputStream(uri)) {
                assertEquals(96, BitmapFactory.decodeStream(in).getWidth());
            }
        }
    }

    /**
     * The test passes only if opening this URI throws IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void missingDefaultIconIsRejected() throws Exception {
        resolver.openInputStream(Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI, "default/none.png"));
    }
}
