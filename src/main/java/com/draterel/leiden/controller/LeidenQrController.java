/*
 * A QR element that creates its model once and then reuses it. On double-tap it opens the text
 * input screen with the model's current text. It draws the model's bitmap into the content
 * rectangle.
 */
package com.draterel.leiden.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.draterel.leiden.activity.InputContentActivity;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenQrControllerModel;

public class LeidenQrController extends LeidenDateSourceController {


    LeidenQrControllerModel leidenQrControllerModel;

    public LeidenQrController(Context context) {
        super(context);
    }

    @Override
    public LeidenBaseControllerModel getModel() {
        // Unlike the other controllers here, later calls return the existing model instead of
        // replacing it.
        if (leidenQrControllerModel == null) {
            leidenQrControllerModel = new LeidenQrControllerModel(context);
        }
        return leidenQrControllerModel;
    }

    @Override
    public boolean onDoubleTap() {
        // The context is cast to Activity to start the input screen, so a non-Activity context
        // throws ClassCastException here.
        InputContentActivity.startActivity((Activity) context, leidenQrControllerModel.getText());
        return super.onDoubleTap();
    }

    @Override
    public void drawChildContent(Canvas canvas) {
        super.drawChildContent(canvas);
        Bitmap bitmap = leidenQrControllerModel.getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, leidenQrControllerModel.getContentRectF(), basePaint);
        }
    }
}
