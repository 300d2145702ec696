/*
 * Pairs one template entry, kept by reference, with a mutable selected flag. Changes made to that
 * entry object show through here, and both fields can be replaced through the setters.
 */
package com.draterel.leiden.model;

import com.draterel.leiden.manager.TemplateManager;

public class SaveTempModel {
    TemplateManager.TemplateModel templateModel;
    boolean isSelect;

    public SaveTempModel(TemplateManager.TemplateModel templateModel, boolean isSelect) {
        this.templateModel = templateModel;
        this.isSelect = isSelect;
    }

    public TemplateManager.TemplateModel getTemplateModel() {
        return templateModel;
    }

    public void setTemplateModel(TemplateManager.TemplateModel templateModel) {
        this.templateModel = templateModel;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
