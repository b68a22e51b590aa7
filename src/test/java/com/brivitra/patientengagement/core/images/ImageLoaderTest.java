/*
 * Loads an image from the shared portal server into ImageLoaderImageView and checks one of two
 * outcomes. Either the decoded bitmap is displayed, or the given placeholder stays and the loading
 * listener fires. The show helper builds the view and starts the load. Each test then polls with
 * Portal.await because the result arrives asynchronously.
 */
package com.brivitra.patientengagement.core.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An image URL shown by ImageLoaderImageView as the login screen sets its logo: the server's picture, or the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * failed is a one-element array so the listener lambda can set it. In these tests the listener
     * fires only when the image cannot be loaded.
     */
    private ImageLoaderImageView show(String image, ColorDrawable placeholder, boolean[] failed) {
        ImageLoaderImageView view = new ImageLoaderImageView(context, null);
        view.setLoadingListener(() -> failed[0] = true);
        String url = Portal.server.url() + "/org/BCH/images/" + image;
        // The data source is a lambda that returns the URL. The remaining null and false arguments
        // are passed as they stand.
        view.setImageSource((ICacheableImageDataSource) () -> url, null, placeholder, null, null, false);
        return view;
    }

    @Test
    public void imageFromTheServerIsShown() throws Exception {
        boolean[] failed = {false};
        ImageLoaderImageView view = show("CARECOMPASS.png", null, failed);
        // Polls until the view's drawable becomes a BitmapDrawable, meaning the download was
        // decoded and applied, then returns its bitmap.
        Bitmap bitmap = Portal.await(() -> view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null);
        // The 64 by 32 size and the colour at pixel (10, 10) are compared with the picture the
        // server serves.
        assertEquals(64, bitmap.getWidth());
        assertEquals(32, bitmap.getHeight());
        assertEquals(0xFF1565C0, bitmap.getPixel(10, 10));
        assertEquals(false, failed[0]);
    }

    @Test
    public void missingImageShowsThePlaceholder() throws Exception {
        boolean[] failed = {false};
        ColorDrawable placeholder = new ColorDrawable(0xFF000000);
        ImageLoaderImageView view = show("nothing.png", placeholder, failed);
        // Returning null instead of false keeps await polling until the listener has fired.
        assertTrue(Portal.await(() -> failed[0] ? true : null));
        // assertSame shows the exact placeholder object is still displayed, not merely a drawable
        // of the same colour.
        assertSame(placeholder, view.getDrawable());
    }
}
