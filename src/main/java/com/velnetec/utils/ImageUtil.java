package com.velnetec.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.draterel.leiden.controller.utils.ImageUtils;

public class ImageUtil {
    /**
     * Turns the bitmap by angle and scales it so that it is w wide and h tall (h wide and w tall
     * after a quarter turn), on a white ground: the printer takes every dark pixel, and a
     * transparent one reads as black.
     */
    public static Bitmap handleBitmap(Bitmap bitmap, int w, int h, int angle) {
        Bitmap turned = new ImageUtils().resetBitmapSize(w, h, bitmap, angle);
        Bitmap result = Bitmap.createBitmap(turned.getWidth(), turned.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(turned, 0, 0, null);
        return result;
    }

    /**
     * Writes the bitmap as a PNG named name into dir; returns its path, or null.
     */
    public static String saveBitmap(Bitmap bitmap, String name, String dir) {
        return ImageUtils.saveBitmap(null, bitmap, name, dir, false);
    }
}
