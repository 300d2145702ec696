package com.draterel.leiden.model;

/**
 * A category of the server's templates, with a selection flag.
 */
public class SystemTempModel {
    private String name;
    private boolean isSelect;

    public SystemTempModel(String name) {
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
