/*
 * A line element that draws one horizontal line through the middle of the model's selection
 * rectangle, with the rectangle's height as the stroke width. Making the element taller therefore
 * makes the line thicker.
 */
package com.draterel.leiden.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenLineControllerModel;

public class LeidenLineController extends LeidenBaseController {

    LeidenLineControllerModel leidenLineControllerModel = null;

    public LeidenLineController(Context context) {
        super(context);
    }

    private Paint linePaint = null;

    @Override
    void initPaint() {
        super.initPaint();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
    }

    @Override
    void initData() {
        super.initData();
    }

    @Override
    public LeidenBaseControllerModel getModel() {
        leidenLineControllerModel = new LeidenLineControllerModel(context);
        return leidenLineControllerModel;
    }

    @Override
    public void drawChildContent(Canvas canvas) {
        super.drawChildContent(canvas);
        RectF rectF = model.getSelectRectF();
        // A rect from top 40 to bottom 52 gives a 12 px stroke centred at y 46, which fills the
        // rect exactly. The cast to int drops any fraction, so a midpoint of 45.5 becomes 45.
        linePaint.setStrokeWidth(rectF.height());
        int y = (int) ((rectF.top + rectF.bottom) / 2);
        canvas.drawLine(rectF.left, y, rectF.right, y, linePaint);
    }
}
