package com.draterel.leiden.model;

import android.graphics.Bitmap;

import com.draterel.leiden.controller.utils.ImageUtils;

/**
 * One saved label file as listed: its preview (Base64 PNG), file time, name, size in mm and path.
 */
public class SaveTempContentModel {
    private String bitmapBase64;
    private long time;
    private String name;
    private String w;
    private String h;
    private String path;

    public SaveTempContentModel(String bitmapBase64, long time, String name, String w, String h, String path) {
        this.bitmapBase64 = bitmapBase64;
        this.time = time;
        this.name = name;
        this.w = w;
        this.h = h;
        this.path = path;
    }

    /**
     * Decoded on every call; null when the text is not a picture.
     */
    public Bitmap getBitmap() {
        return ImageUtils.string2Bitmap(bitmapBase64);
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getW() {
        return w;
    }

    public String getH() {
        return h;
    }

    public String getPath() {
        return path;
    }
}
