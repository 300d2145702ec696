/*
 * A shape element that strokes a rectangle, circle, triangle or ellipse inside the model's
 * selection rect, chosen by the model's rect state. The stroke width is the model's border
 * thickness, and the shape is inset by half of it so the stroke lies inside the rect. A state
 * matching none of the four draws nothing beyond the base content.
 */
package com.draterel.leiden.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenRectControllerModel;

public class LeidenRectController extends LeidenBaseController {
    LeidenRectControllerModel leidenRectControllerModel = null;

    public LeidenRectController(Context context) {
        super(context);
    }

    private Paint rectanglePaint = null;

    @Override
    void initPaint() {
        super.initPaint();
        rectanglePaint = new Paint();
        rectanglePaint.setAntiAlias(true);
        rectanglePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public LeidenBaseControllerModel getModel() {
        leidenRectControllerModel = new LeidenRectControllerModel(context);
        return leidenRectControllerModel;
    }


    /**
     * Reused on every draw so drawing allocates nothing; the path is reset before each triangle.
     */
    Path path = new Path();
    RectF rectStateRectF = new RectF();

    @Override
    public void drawChildContent(Canvas canvas) {
        super.drawChildContent(canvas);
        int border = leidenRectControllerModel.getBorderHeightPx();
        rectanglePaint.setStrokeWidth(border);
        RectF rectF = model.getSelectRectF();
        // Integer division rounds odd widths down. A 4 px border gives an inset of 2, so with a
        // rect left of 10 the edge is at 12 and the stroke spans 10 to 14.
        int halfBorder = border / 2;
        rectStateRectF.left = rectF.left + halfBorder;
        rectStateRectF.right = rectF.right - halfBorder;
        rectStateRectF.top = rectF.top + halfBorder;
        rectStateRectF.bottom = rectF.bottom - halfBorder;
        int state = leidenRectControllerModel.getRectState();
        if (state == LeidenRectControllerModel.rect) {
            canvas.drawRect(rectStateRectF, rectanglePaint);
        } else if (state == LeidenRectControllerModel.circular) {
            float c_x = (rectStateRectF.left + rectStateRectF.right) / 2;
            float c_y = (rectStateRectF.top + rectStateRectF.bottom) / 2;
            // The circle uses the shorter side, so a 100 by 60 inset rect gives radius 30,
            // centred, touching only the top and bottom.
            float r = Math.min(rectStateRectF.width(), rectStateRectF.height()) / 2;
            canvas.drawCircle(c_x, c_y, r, rectanglePaint);
        } else if (state == LeidenRectControllerModel.triangle) {
            path.reset();
            // Isosceles triangle with its apex at the top middle and its base along the bottom
            // edge.
            path.moveTo((rectStateRectF.left + rectStateRectF.right) / 2, rectStateRectF.top);
            path.lineTo(rectStateRectF.right, rectStateRectF.bottom);
            path.lineTo(rectStateRectF.left, rectStateRectF.bottom);
            path.close();
            canvas.drawPath(path, rectanglePaint);
        } else if (state == LeidenRectControllerModel.ellipse) {
            canvas.drawOval(rectStateRectF, rectanglePaint);
        }
    }

    public int getRectState() {
        return leidenRectControllerModel.getRectState();
    }
}
