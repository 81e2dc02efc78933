package com.draravio.com.mywifi.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Box blur: each pixel becomes the average of the pixels in the square box around it, channel by
 * channel, done as a horizontal and then a vertical pass. Pixels past the edges repeat the edge.
 */
public class BoxBlur {
    /** Half the box side: the box is (2 * RADIUS + 1) pixels square. */
    private static final int RADIUS = 8;

    /** Blurs into a new bitmap, so the immutable ones from BitmapFactory are taken too. */
    public static Drawable BoxBlurFilter(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        // Channel sums over the horizontal box, then averaged over the vertical one.
        int[][] rows = new int[4][width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int i = -RADIUS; i <= RADIUS; i++) {
                    int pixel = pixels[y * width + clamp(x + i, width)];
                    for (int c = 0; c < 4; c++) {
                        rows[c][y * width + x] += (pixel >>> (c * 8)) & 0xff;
                    }
                }
            }
        }
        int box = (2 * RADIUS + 1) * (2 * RADIUS + 1);
        int[] blurred = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = 0;
                for (int c = 0; c < 4; c++) {
                    int sum = 0;
                    for (int i = -RADIUS; i <= RADIUS; i++) {
                        sum += rows[c][clamp(y + i, height) * width + x];
                    }
                    color |= ((sum + box / 2) / box) << (c * 8);
                }
                blurred[y * width + x] = color;
            }
        }
        return new BitmapDrawable(Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888));
    }

    private static int clamp(int i, int size) {
        return Math.max(0, Math.min(size - 1, i));
    }
}
