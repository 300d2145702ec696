/*
 * A text controller whose model is a date model. Before the print bitmap is built, it asks the
 * model whether the time needs refreshing and updates it if so. It then reuses the text
 * controller's rendering.
 */
package com.draterel.leiden.controller;

import android.content.Context;

import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenDateControllerModel;
import com.velnetec.model.APLSmallBitmapModel;

public class LeidenDateController extends LeidenTextController {

    private LeidenDateControllerModel leidenDateControllerModel = null;

    public LeidenDateController(Context context) {
        super(context);
    }

    @Override
    public LeidenBaseControllerModel getModel() {
        // Stores the same new model in the inherited text field, so the parent's drawing and
        // double-tap code work on this date model.
        leidenTextControllerModel = leidenDateControllerModel = new LeidenDateControllerModel(this, context);
        return leidenDateControllerModel;
    }

    @Override
    public APLSmallBitmapModel getPrintfAPLModel() {
        //检查时间是否要更新
        if (leidenDateControllerModel.isPrintfIsUpdateTime()) {
            leidenDateControllerModel.updateNewTime();
        }
        return super.getPrintfAPLModel();
    }
}
