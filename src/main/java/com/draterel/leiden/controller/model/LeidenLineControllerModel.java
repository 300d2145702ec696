/*
 * Describes the line element: it fixes the element's default size from the label width and keys
 * its saved data under its own name.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;

import com.draterel.leiden.R;

/**
 * 线数据模型
 */
public class LeidenLineControllerModel extends LeidenBaseControllerModel{
    public LeidenLineControllerModel(Context context) {
        super(context.getString(R.string.line),context);
    }

    @Override
    public void initWHMM() {
        // Default size is three fifths of the label width wide and 1 high, e.g. a 50 wide label
        // gives 30 by 1.
        changeWHMM(leidenLabelModel.getWMM()/5*3,1);
    }

    @Override
    public void whPositionChange() {

    }

    @Override
    public String getSaveNameKey() {
        return "LeidenLineController";
    }
}
