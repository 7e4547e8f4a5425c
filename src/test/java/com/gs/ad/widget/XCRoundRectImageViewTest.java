/*
 * Checks that toRoundBitmap clears a corner of a solid red 200x200 bitmap while keeping its centre
 * red.
 */
package com.gs.ad.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw real pixels, so getPixel reports what the rounding
 * actually painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XCRoundRectImageViewTest {
    @Test
    public void roundCopyHasTransparentCorners() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Bitmap round = new XCRoundRectImageView(RuntimeEnvironment.getApplication()).toRoundBitmap(bitmap);
        // Pixel (0,0) lies outside the rounded outline and must come back fully transparent.
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
        assertEquals(Color.RED, round.getPixel(100, 100));
    }
}
