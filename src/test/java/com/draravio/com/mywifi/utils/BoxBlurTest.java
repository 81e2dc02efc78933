/*
 * Checks BoxBlur on a 41-by-41 image: a single white pixel on black spreads over exactly its
 * 17-by-17 box, and a single-colour, half-transparent image comes back unchanged.
 */
package com.draravio.com.mywifi.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BoxBlurTest {
    private static Bitmap blur(int[] pixels, int size) {
        Bitmap source = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        return ((BitmapDrawable) BoxBlur.BoxBlurFilter(source)).getBitmap();
    }

    @Test
    public void aBrightPixelSpreadsOverItsBoxAndAPlainImageStaysPlain() {
        int size = 41;
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, 0xFF000000);
        pixels[20 * size + 20] = 0xFFFFFFFF;
        Bitmap blurred = blur(pixels, size);
        assertEquals(size, blurred.getWidth());
        // 255 over a 17 x 17 box rounds to 1 in each colour channel, inside the box only
        assertEquals(0xFF010101, blurred.getPixel(20, 20));
        // (28, 12) is 8 pixels off in both directions, the corner of the box, so it is still
        // inside; (29, 20) and (20, 11) are 9 off, just outside.
        assertEquals(0xFF010101, blurred.getPixel(28, 12));
        assertEquals(0xFF000000, blurred.getPixel(29, 20));
        assertEquals(0xFF000000, blurred.getPixel(20, 11));

        Arrays.fill(pixels, 0x80C62828);
        Bitmap plain = blur(pixels, size);
        // Steps of 8 from 0 to 40 walk the anti-diagonal, corners included, where edge pixels are
        // repeated.
        for (int i = 0; i < size; i += 8) {
            assertEquals(0x80C62828, plain.getPixel(i, size - 1 - i));
        }
    }
}
