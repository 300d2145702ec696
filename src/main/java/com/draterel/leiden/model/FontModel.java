/*
 * Holds one server font's name and path together with its download state, which starts at 0 and
 * changes only through setState.
 */
package com.draterel.leiden.model;

/**
 * A font of the server. State: 0 not downloaded, 1 downloaded, 2 downloading.
 */
public class FontModel {
    private String fontName;
    private String fontPath;
    private int state = 0;
    private int progress;

    public FontModel(String fontName, String fontPath) {
        this.fontName = fontName;
        this.fontPath = fontPath;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getState() {
        return state;
    }

    /**
     * Takes any int; only 0, 1 and 2 carry the meanings given above.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }
}
