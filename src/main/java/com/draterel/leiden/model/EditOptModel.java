package com.draterel.leiden.model;

import android.view.View;

/**
 * One option of the editor's menus: its text and icon, and what a tap on it does.
 */
public abstract class EditOptModel {
    private String text;
    private int imageId;

    public EditOptModel(String text, int imageId) {
        this.text = text;
        this.imageId = imageId;
    }

    public String getText() {
        return text;
    }

    public int getImageId() {
        return imageId;
    }

    public abstract void click(View v, int position);
}
