/*
 * Draws a table of cells held by the form model and forwards row, column, content and
 * Excel-binding edits to that model. getModel creates the model and stores it in the field that
 * every other method reads, so those methods depend on getModel having run first. When drawing,
 * each cell gets its border, a tint if selected, and centred text. Whenever the model is not in
 * its normal state, handle bitmaps are added along the horizontal and vertical edges.
 */
package com.draterel.leiden.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.blankj.utilcode.util.SizeUtils;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenFormControllerModel;
import com.draterel.leiden.controller.model.XlsModel;
import com.draterel.leiden.controller.utils.Utils;

import java.util.List;

public class LeidenFormController extends LeidenDateSourceController {

    LeidenFormControllerModel leidenFormControllerModel;

    private TextPaint textPaint = null;
    private Paint shadowPaint = null;

    public LeidenFormController(Context context) {
        super(context);
    }

    public boolean addRow() {
        return leidenFormControllerModel.addRow();
    }

    public boolean lessRow() {
        return leidenFormControllerModel.lessRow();
    }

    public boolean addCol() {
        return leidenFormControllerModel.addCol();
    }

    public boolean lessCol() {
        return leidenFormControllerModel.lessCol();
    }

    public void bindExcelData(XlsModel xlsModel) {
        leidenFormControllerModel.bindExcelData(xlsModel);
    }

    @Override
    void initPaint() {
        super.initPaint();
        // Cell text uses a fixed 25 dp size whatever the cell size, and the shadow paint is a
        // translucent fill laid over selected cells.
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(SizeUtils.dp2px(25));

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.parseColor("#88096DF3"));
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onDoubleTap() {
        // The parent's double-tap handling, which switches the data-source mode, takes priority;
        // the form model only gets the tap when the parent returns false.
        if (super.onDoubleTap()) {
            return true;
        }
        return leidenFormControllerModel.onDoubleTap();
    }

    @Override
    public LeidenBaseControllerModel getModel() {
        leidenFormControllerModel = new LeidenFormControllerModel(context);
        return leidenFormControllerModel;
    }

    @Override
    public boolean changeContent(String str) {
        return leidenFormControllerModel.changeContent(str);
    }

    @Override
    public void drawChildContent(Canvas canvas) {
        super.drawChildContent(canvas);
        List<List<LeidenFormControllerModel.FormChildController>> listList = leidenFormControllerModel.getContentListList();
        // Both empty checks guard the listList.get(0) access, so an empty table or an empty first
        // row draws only the base content.
        if (listList.size() == 0) {
            return;
        }
        if (listList.get(0).size() == 0) {
            return;
        }
        // Cell borders use the model's line width; it is set back to its half-dp width after the
        // loop so the handles and the selection frame draw thin.
        basePaint.setStrokeWidth(leidenFormControllerModel.getPaintW());
        for (int h = 0; h < listList.size(); h++) {
            List<LeidenFormControllerModel.FormChildController> v = listList.get(h);
            for (int w = 0; w < v.size(); w++) {
                LeidenFormControllerModel.FormChildController formChildController = v.get(w);
                String content = formChildController.getContent();
                RectF rectF = formChildController.getRectF();
                canvas.drawRect(rectF, basePaint);
                float textH = Utils.getTextHeight(textPaint);
                // Centres the text vertically by taking the cell top plus the text height and half
                // the spare height, minus the descent. For example, top 100, height 60, text
                // height 30 and descent 7 give a baseline of 100 + 30 + 15 − 7 = 138.
                float baseH = textH + rectF.top + (rectF.height() - textH) / 2 - textPaint.getFontMetrics().descent;
                // Centres the text horizontally: a 100-wide cell at left 10 with 40-wide text puts
                // the text start at 10 + 30 = 40.
                float baseW = rectF.left + (rectF.width() - textPaint.measureText(content)) / 2;
                // The tint goes over the border but under the text, so the text stays readable on
                // selected cells.
                if (formChildController.isSelect()) {
                    canvas.drawRect(rectF, shadowPaint);
                }
                canvas.drawText(content, baseW, baseH, textPaint);
            }
        }
        basePaint.setStrokeWidth(SizeUtils.dp2px(0.5f));
        //是否选中中
        if (leidenFormControllerModel.getState() != LeidenBaseControllerModel.NORMAL_STATE) {
            // Horizontal handle rects are filled with rightSmallBitmap and vertical ones with
            // bottomSmallBitmap, each scaled into its rect because the source rect is null.
            List<RectF> rectHListH = leidenFormControllerModel.getHorizontalRectFs();
            for (int x = 0; x < rectHListH.size(); x++) {
                RectF rectF = rectHListH.get(x);
                canvas.drawBitmap(ControllerCons.rightSmallBitmap, null, rectF, basePaint);
            }
            List<RectF> rectHListV = leidenFormControllerModel.getVerticalRectFs();
            for (int y = 0; y < rectHListV.size(); y++) {
                RectF rectF = rectHListV.get(y);
                canvas.drawBitmap(ControllerCons.bottomSmallBitmap, null, rectF, basePaint);
            }
        }
    }
}
