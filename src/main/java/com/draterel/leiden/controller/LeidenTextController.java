/*
 * A text element drawn in one of two ways. In RIGHT_BOTTOM_MODEL stretch mode, the whole text is
 * scaled to fill the selection rect. Otherwise each of the model's lines is drawn at the paint's
 * size, stacked with the model's row spacing and aligned left, right or centre. Double-tap opens
 * the input screen with the current text before the data-source handling runs.
 */
package com.draterel.leiden.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.draterel.leiden.activity.InputContentActivity;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenTextControllerModel;

import java.util.List;

public class LeidenTextController extends LeidenDateSourceController {


    LeidenTextControllerModel leidenTextControllerModel;

    public LeidenTextController(Context context) {
        super(context);
    }

    private TextPaint textPaint;

    public TextPaint getTextPaint() {
        return textPaint;
    }

    @Override
    void initPaint() {
        super.initPaint();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    @Override
    public boolean onDoubleTap() {
        InputContentActivity.startActivity((Activity) context, leidenTextControllerModel.getText());
        return super.onDoubleTap();
    }

    @Override
    public LeidenBaseControllerModel getModel() {
        leidenTextControllerModel = new LeidenTextControllerModel(this, context);
        return leidenTextControllerModel;
    }


    /**
     * text在范围内垂直居中
     */
    private void drawTextInRange(String text, float left, Canvas canvas) {
        RectF rectF = leidenTextControllerModel.getSelectRectF();
        float originalInRangeHeight = rectF.height();
        float originalInRangeWidth = rectF.width();
        float textSize = textPaint.getTextSize();
        float textScaleX = textPaint.getTextScaleX();
        // Text size is set to the rect height, and the horizontal scale squeezes or stretches the
        // width to fit the rect. Both are restored at the end so later drawing with textPaint
        // keeps its own size and scale.
        textPaint.setTextSize(originalInRangeHeight);
        int gapCount = text.length() - 1;
        // Word spacing comes in millimetres and is converted to pixels with the label's ratio,
        // adding one gap between each pair of neighbouring characters. Italic text gets one extra
        // glyph width of room.
        float wordSpacingPx = leidenTextControllerModel.getWordSpacingMM() * model.getLeidenLabelModel().getRatio();
        float textWidth = gapCount * wordSpacingPx + textPaint.measureText(text);
        if (leidenTextControllerModel.isItalic()) {
            textWidth += textPaint.measureText("啊");
        }
        // For example, rect width 300 with 240 px of measured text and 4 characters at 5 px
        // spacing gives a text width of 255 and a scaleX of about 1.18.
        float scaleX = originalInRangeWidth / textWidth;
        textPaint.setTextScaleX(scaleX);
        float startText_y = getBaseline(textPaint);
        startText_y += rectF.top + rectF.height() / 2;
        canvas.drawText(text, left, startText_y, textPaint);
        textPaint.setTextSize(textSize);
        textPaint.setTextScaleX(textScaleX);
    }


    /**
     * Returns the offset from a vertical centre line to the baseline that centres the
     * ascent-to-descent box on it. With ascent −40 and descent 10, this gives 25 − 10 = 15.
     */
    public static float getBaseline(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
    }

    @Override
    public void drawChildContent(Canvas canvas) {
        super.drawChildContent(canvas);
        RectF rectF = leidenTextControllerModel.getSelectRectF();

        if (leidenTextControllerModel.getStretchModel() == LeidenBaseControllerModel.RIGHT_BOTTOM_MODEL) {//拉伸填满范围
            drawTextInRange(leidenTextControllerModel.getText(), rectF.left, canvas);
        } else {//按行绘制

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            float lineSpacePx = leidenTextControllerModel.getRowSpacingPx();

            List<String> strs = leidenTextControllerModel.getTexts();
            float maxW = rectF.width();
            for (int i = 0; i < strs.size(); i++) {
                float baseline = rectF.top + (i + 1) * textHeight + i * lineSpacePx - fontMetrics.descent;
                String s = strs.get(i);
                float w = textPaint.measureText(s);
                float left = rectF.left;
                int showModel = leidenTextControllerModel.getShowModel();
                // RIGHT and CENTER shift each line within the rect width; any other show mode
                // keeps it at the left edge.
                if (showModel == LeidenTextControllerModel.RIGHT) {
                    left = rectF.left + maxW - w;
                } else if (showModel == LeidenTextControllerModel.CENTER) {
                    left = rectF.left + (maxW - w) / 2;
                }
                canvas.drawText(s, left, baseline, textPaint);
            }
        }
    }
}
