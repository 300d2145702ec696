/*
 * Holds a logo category's name and whether it is selected; the flag starts false and only
 * setSelect changes it.
 */
package com.draterel.leiden.model;

/**
 * A category of logos, with a selection flag.
 */
public class LogoCategoryModel {
    private String name;
    private boolean isSelect;

    public LogoCategoryModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
