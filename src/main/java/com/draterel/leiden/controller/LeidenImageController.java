/*
 * An image element that keeps the bitmap given at construction and passes it to a new image model
 * in getModel. When drawing, it scales the model's current bitmap into the model's content
 * rectangle.
 */
package com.draterel.leiden.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenImageControllerModel;

public class LeidenImageController extends LeidenBaseController {


    LeidenImageControllerModel leidenImageControllerModel;

    Bitmap bitmap = null;

    public LeidenImageController(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        // A null bitmap makes construction fail with a RuntimeException, after the parent
        // constructor has already run.
        if (bitmap == null) {
            throw new RuntimeException("图片不能为null");
        }
    }

    @Override
    public LeidenBaseControllerModel getModel() {
        leidenImageControllerModel = new LeidenImageControllerModel(context);
        leidenImageControllerModel.setBitmap(bitmap);
        return leidenImageControllerModel;
    }

    @Override
    public void drawChildContent(Canvas canvas) {
        super.drawChildContent(canvas);
        Bitmap bitmap = leidenImageControllerModel.getBitmap();
        // Draws whatever bitmap the model holds at draw time; null skips the draw.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, leidenImageControllerModel.getContentRectF(), basePaint);
        }
    }
}
