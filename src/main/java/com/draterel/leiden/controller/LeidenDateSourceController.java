/*
 * Abstract base for controllers backed by a data-source model. Each method casts the inherited
 * model to LeidenDataSourceControllerModel and forwards the call to it, so any other model type
 * makes these calls throw ClassCastException.
 */
package com.draterel.leiden.controller;

import android.content.Context;

import com.draterel.leiden.controller.model.LeidenDataSourceControllerModel;

public abstract class LeidenDateSourceController extends LeidenBaseController {

    public LeidenDateSourceController(Context context) {
        super(context);
    }

    public boolean isShowSerialize() {
        return ((LeidenDataSourceControllerModel) model).isShowSerialize();
    }

    public void nextContent() {
        ((LeidenDataSourceControllerModel) model).nextContent();
    }

    public void lastContent() {
        ((LeidenDataSourceControllerModel) model).lastContent();
    }

    @Override
    public boolean onDoubleTap() {
        ((LeidenDataSourceControllerModel) model).changeNoModel();
        // The model's mode is switched before the base double-tap handling runs, and the base
        // result is returned unchanged.
        return super.onDoubleTap();
    }
}
