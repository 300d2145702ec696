/*
 * Renders a barcode element on an Android canvas from a model that holds a boolean module array
 * and the text to print, then lays the human-readable digits around the bars. drawChildContent
 * measures the text with textPaint and picks a layout from the model's code type. EAN-13, EAN-8,
 * UPC-E and UPC-A each get shortened guard bars and digits spread between chosen bars, while any
 * other type gets plain full-height bars and one line of text. Every path walks the same module
 * array, turning each entry into getBoolToPx() lines one step apart, and shares drawTextInRange to
 * fit a string between two x positions. The text paint's horizontal scale is shared state:
 * drawTextInRange changes it and drawChildContent resets it.
 */
package com.draterel.leiden.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.blankj.utilcode.util.SizeUtils;
import com.draterel.leiden.activity.InputContentActivity;
import com.draterel.leiden.controller.model.LeidenBarControllerModel;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenLabelModel;
import com.yzq.zxinglibrary.encode.CodeManager;

public class LeidenBarController extends LeidenDateSourceController {

    /**
     * Height of one text line, font bottom minus font top, recomputed in drawChildContent before
     * any per-type drawer reads it.
     */
    private float textHeight = 0;
    /**
     * Unscaled width of the whole generated text; only the left, right and centred placements in
     * normalDrawText use it.
     */
    private float textWidth = 0;
    private TextPaint textPaint;
    /**
     * Captured on each draw; its bottom value gives the baseline offset that keeps descenders
     * inside the rectangle.
     */
    private Paint.FontMetrics fontMetrics;
    /**
     * Created lazily by getModel; the drawing and double-tap code read this field directly, so
     * getModel must have run first.
     */
    LeidenBarControllerModel leidenBarControllerModel;

    public LeidenBarController(Context context) {
        super(context);
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * Returns the same instance on every call, creating it on the first call with this controller
     * and the context.
     */
    @Override
    public LeidenBaseControllerModel getModel() {
        if (leidenBarControllerModel == null) {
            leidenBarControllerModel = new LeidenBarControllerModel(this, context);
        }
        return leidenBarControllerModel;
    }

    /**
     * Adds a bold, anti-aliased paint for the digits next to the base line paint.
     */
    @Override
    void initPaint() {
        super.initPaint();
        textPaint = new TextPaint();
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void setLeidenLabelModel(LeidenLabelModel leidenLabelModel) {
        super.setLeidenLabelModel(leidenLabelModel);
    }

    /**
     * Opens the content-entry screen with the model's current text; the context must be an
     * Activity or the cast throws ClassCastException. Whatever the superclass returns is passed
     * on.
     */
    @Override
    public boolean onDoubleTap() {
        InputContentActivity.startActivity((Activity) context, leidenBarControllerModel.getText());
        return super.onDoubleTap();
    }

    @Override
    public void drawChildContent(Canvas canvas) {
        super.drawChildContent(canvas);
        String s = leidenBarControllerModel.getCurrentType();//获取类型
        // Metrics and the unscaled width are re-measured on every draw, and the scale is reset to
        // 1 first because drawTextInRange may have left a squeeze factor on the paint from the
        // previous frame.
        fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;
        textPaint.setTextScaleX(1);
        textWidth = textPaint.measureText(leidenBarControllerModel.getGenerateText());//计算出字符串的宽度

        // Each typed drawer draws nothing when the text length does not match its format (13, 8, 8
        // and 12 characters); unknown types fall through to the plain layout.
        if (s.equals(CodeManager.EAN_13)) {
            drawEan13(canvas);
        } else if (s.equals(CodeManager.EAN_8)) {
            drawEan8(canvas);
        } else if (s.equals(CodeManager.UPC_E)) {
            drawUPCE(canvas);
        } else if (s.equals(CodeManager.UPC_A)) {
            drawUPCA(canvas);
        } else {
            normalDrawText(canvas);
        }
    }

    /**
     * Draws an 8-digit UPC-E. Bars start one digit margin in from the left so the leading digit
     * fits, and bars 1, 2 and the last three stop at tminY. Digits 2 to 7 spread from the third
     * bar to 5 dp before the third-from-last bar. The first digit sits left of the bars and the
     * last digit just after them.
     */
    private void drawUPCE(Canvas canvas) {
        String text = leidenBarControllerModel.getGenerateText();
        if (text.length() != 8)
            return;
        boolean[] contents = leidenBarControllerModel.getContents();
        RectF rectF = leidenBarControllerModel.getSelectRectF();
        int blackNum = leidenBarControllerModel.getBlackNum();
        // Room kept for a digit outside the bars: the width of "0" times
        // ControllerCons.BAR_MULTIPLE.
        float digitMargin = textPaint.measureText("0") * ControllerCons.BAR_MULTIPLE;
        float startX = rectF.left + digitMargin;
        int minY = (int) (rectF.top);
        // Guard bars end at tminY, ControllerCons.BAR_SHRINK text heights above the bottom; the
        // other bars stop one full text height above it, at maxY.
        int tminY = (int) (rectF.bottom - ControllerCons.BAR_SHRINK * textHeight);
        int maxY = (int) (rectF.bottom - textHeight);
        // Each drawn line advances x by this step, so one module spans getBoolToPx() times
        // 1/barAccuracy pixels.
        float pxWidth = 1.0f / ControllerCons.barAccuracy;
        int lastBlack = 0;
        float beginPositionX = 0.0f;

        float endPositionX = 0.0f;

        // Counts black runs, not modules. It rises only when a black entry follows a white one
        // (lastBlack 0), so a wide bar keeps one number: contents true, true, false, true give
        // counts 1, 1, then 2.
        int barCount = 0;
        for (int i = 0; i < contents.length; i++) {
            if (contents[i]) {
                if (lastBlack == 0) {
                    barCount++;
                    // Range edges are recorded where a bar begins, before its lines advance
                    // startX; closing edges are pulled 5 dp left of that bar.
                    if (barCount == 3) {
                        beginPositionX = startX;
                    } else if (barCount == blackNum - 2) {
                        endPositionX = startX - SizeUtils.dp2px(5);
                    }
                }
                for (int j = 0; j < leidenBarControllerModel.getBoolToPx(); j++) {
                    if (barCount == 1 || barCount == 2 || barCount == blackNum || barCount == (blackNum - 1)
                            || barCount == (blackNum - 2)) {
                        canvas.drawLine(startX, minY, startX, tminY, basePaint);
                    } else {
                        canvas.drawLine(startX, minY, startX, maxY, basePaint);
                    }
                    startX += pxWidth;
                }
                lastBlack = 1;
            } else {
                startX += pxWidth * leidenBarControllerModel.getBoolToPx();
                lastBlack = 0;
            }
        }
        // Digits are drawn only in the bottom position; any other setting leaves the bars without
        // text.
        if (leidenBarControllerModel.getShowVerPositionType() == LeidenBarControllerModel.SHOW_BOTTOM) {//文字在下方

            float subTextY = (rectF.bottom - fontMetrics.bottom);

            drawTextInRange(text.substring(1, 7), beginPositionX, endPositionX, subTextY, canvas);
            canvas.drawText(text.substring(0, 1), rectF.left + digitMargin / 4, subTextY, textPaint);
            // After the loop startX is the right end of the last module, so this digit sits a
            // quarter margin past the bars.
            canvas.drawText(text.substring(7, 8), startX + digitMargin / 4, subTextY, textPaint);
        }
    }

    /**
     * Draws an 8-digit EAN-8 from the left edge with no outer digit margin. With blackNum 22, bars
     * 1, 2, 11, 12, 21 and 22 stop at tminY. The first four digits fill from bar 3 to 5 dp before
     * bar 11, and the last four fill from bar 13 to 5 dp before bar 21.
     */
    private void drawEan8(Canvas canvas) {
        String text = leidenBarControllerModel.getGenerateText();
        if (text.length() != 8)
            return;
        boolean[] contents = leidenBarControllerModel.getContents();
        RectF rectF = leidenBarControllerModel.getSelectRectF();
        int blackNum = leidenBarControllerModel.getBlackNum();
        int minY = (int) (rectF.top);
        int tminY = (int) (rectF.bottom - ControllerCons.BAR_SHRINK * textHeight);
        int maxY = (int) (rectF.bottom - textHeight);
        float pxWidth = 1.0f / ControllerCons.barAccuracy;
        int lastBlack = 0;
        float startX = rectF.left;

        float beginPositionX = 0f;
        float endPositionX = 0f;
        float beginPositionX2 = 0f;
        float endPositionX2 = 0f;

        int barCount = 0;
        for (int i = 0; i < contents.length; i++) {
            if (contents[i]) {
                if (lastBlack == 0) {
                    barCount++;
                    if (barCount == 3) {
                        beginPositionX = startX;
                    } else if (barCount == blackNum / 2) {
                        endPositionX = startX - SizeUtils.dp2px(5);
                    } else if (barCount == blackNum / 2 + 2) {
                        beginPositionX2 = startX;
                    } else if (barCount == blackNum - 1) {
                        endPositionX2 = startX - SizeUtils.dp2px(5);
                    }
                }
                for (int j = 0; j < leidenBarControllerModel.getBoolToPx(); j++) {
                    if (barCount == 1 || barCount == 2 || barCount == blackNum / 2
                            || barCount == blackNum / 2 + 1
                            || barCount == (blackNum)
                            || barCount == (blackNum - 1)) {
                        canvas.drawLine(startX, minY, startX, tminY, basePaint);
                    } else {
                        canvas.drawLine(startX, minY, startX, maxY, basePaint);
                    }
                    startX += pxWidth;
                }
                lastBlack = 1;
            } else {
                startX += pxWidth * leidenBarControllerModel.getBoolToPx();
                lastBlack = 0;
            }
        }
        if (leidenBarControllerModel.getShowVerPositionType() == LeidenBarControllerModel.SHOW_BOTTOM) {//文字在下方

            float subTextY = (rectF.bottom - fontMetrics.bottom);
            drawTextInRange(text.substring(0, 4), beginPositionX, endPositionX, subTextY, canvas);
            drawTextInRange(text.substring(4, 8), beginPositionX2, endPositionX2, subTextY, canvas);
        }
    }

    /**
     * Draws a 12-digit UPC-A. With blackNum 30, bars 1 to 4, 15, 16 and 27 to 30 stop at tminY.
     * Digits 2 to 6 spread from bar 5 to 5 dp before bar 15, and digits 7 to 11 from bar 17 to 5
     * dp before bar 27. The first and last digits sit outside the bars.
     */
    private void drawUPCA(Canvas canvas) {
        String text = leidenBarControllerModel.getGenerateText();
        if (text.length() != 12)
            return;
        boolean[] contents = leidenBarControllerModel.getContents();
        RectF rectF = leidenBarControllerModel.getSelectRectF();
        int blackNum = leidenBarControllerModel.getBlackNum();
        float digitMargin = textPaint.measureText("0") * ControllerCons.BAR_MULTIPLE;
        float startX = rectF.left + digitMargin;
        int minY = (int) (rectF.top);
        int tminY = (int) (rectF.bottom - ControllerCons.BAR_SHRINK * textHeight);
        int maxY = (int) (rectF.bottom - textHeight);
        float pxWidth = 1.0f / ControllerCons.barAccuracy;
        int lastBlack = 0;
        float beginPositionX = 0.0f;

        float endPositionX = 0.0f;
        int barCount = 0;


        float beginPositionX2 = 0.0f;

        float endPositionX2 = 0.0f;
        for (int i = 0; i < contents.length; i++) {
            if (contents[i]) {
                if (lastBlack == 0) {
                    barCount++;
                    if (barCount == 5) {
                        beginPositionX = startX;
                    } else if (barCount == blackNum / 2) {
                        endPositionX = startX - SizeUtils.dp2px(5);
                    } else if (barCount == blackNum / 2 + 2) {
                        beginPositionX2 = startX;
                    } else if (barCount == blackNum - 3) {
                        endPositionX2 = startX - SizeUtils.dp2px(5);
                    }
                }
                for (int j = 0; j < leidenBarControllerModel.getBoolToPx(); j++) {
                    if (barCount == 1 || barCount == 2 || barCount == 3 || barCount == 4
                            || barCount == blackNum || barCount == (blackNum - 1) || barCount == (blackNum - 2)
                            || barCount == (blackNum - 3)) {
                        canvas.drawLine(startX, minY, startX, tminY, basePaint);
                    } else if (barCount == blackNum / 2 || barCount == blackNum / 2 + 1) {
                        canvas.drawLine(startX, minY, startX, tminY, basePaint);
                    } else {
                        canvas.drawLine(startX, minY, startX, maxY, basePaint);
                    }
                    startX += pxWidth;
                }
                lastBlack = 1;
            } else {
                startX += pxWidth * leidenBarControllerModel.getBoolToPx();
                lastBlack = 0;
            }
        }
        if (leidenBarControllerModel.getShowVerPositionType() == LeidenBarControllerModel.SHOW_BOTTOM) {//文字在下方

            float subTextY = (rectF.bottom - fontMetrics.bottom);
            drawTextInRange(text.substring(1, 6), beginPositionX, endPositionX, subTextY, canvas);
            drawTextInRange(text.substring(6, 11), beginPositionX2, endPositionX2, subTextY, canvas);
            canvas.drawText(text.substring(0, 1), rectF.left + digitMargin / 4, subTextY, textPaint);
            canvas.drawText(text.substring(11, 12), startX + digitMargin / 4, subTextY, textPaint);
        }

    }

    /**
     * Draws a 13-digit EAN-13. With blackNum 30, bars 1, 2, 15, 16, 29 and 30 stop at tminY.
     * Digits 2 to 7 spread from bar 3 to 5 dp before bar 15, and digits 8 to 13 from bar 17 to 5
     * dp before bar 29. Only the first digit sits outside, in the left margin.
     */
    private void drawEan13(Canvas canvas) {
        String text = leidenBarControllerModel.getGenerateText();
        if (text.length() != 13)
            return;
        boolean[] contents = leidenBarControllerModel.getContents();
        RectF rectF = leidenBarControllerModel.getSelectRectF();
        int blackNum = leidenBarControllerModel.getBlackNum();
        float digitMargin = textPaint.measureText("0") * ControllerCons.BAR_MULTIPLE;
        float startX = rectF.left + digitMargin;
        int minY = (int) (rectF.top);
        int tminY = (int) (rectF.bottom - ControllerCons.BAR_SHRINK * textHeight);
        int maxY = (int) (rectF.bottom - textHeight);
        float pxWidth = 1.0f / ControllerCons.barAccuracy;
        int lastBlack = 0;
        float beginPositionX = 0.0f;
        float endPositionX = 0.0f;
        float beginPositionX2 = 0.0f;
        float endPositionX2 = 0.0f;
        int barCount = 0;
        for (int i = 0; i < contents.length; i++) {
            if (contents[i]) {
                if (lastBlack == 0) {
                    barCount++;
                    if (barCount == 3) {
                        beginPositionX = startX;
                    } else if (barCount == blackNum / 2) {
                        endPositionX = startX - SizeUtils.dp2px(5);
                    } else if (barCount == blackNum / 2 + 2) {
                        beginPositionX2 = startX;
                    } else if (barCount == blackNum - 1) {
                        endPositionX2 = startX - SizeUtils.dp2px(5);
                    }
                }
                for (int j = 0; j < leidenBarControllerModel.getBoolToPx(); j++) {
                    if (barCount == 1 || barCount == 2 || barCount == blackNum || barCount == (blackNum - 1)) {
                        canvas.drawLine(startX, minY, startX, tminY, basePaint);
                    } else if (barCount == blackNum / 2 || barCount == blackNum / 2 + 1) {
                        canvas.drawLine(startX, minY, startX, tminY, basePaint);
                    } else {
                        canvas.drawLine(startX, minY, startX, maxY, basePaint);
                    }
                    startX += pxWidth;
                }
                lastBlack = 1;
            } else {
                startX += pxWidth * leidenBarControllerModel.getBoolToPx();
                lastBlack = 0;
            }
        }
        if (leidenBarControllerModel.getShowVerPositionType() == LeidenBarControllerModel.SHOW_BOTTOM) {//文字在下方
            float subTextY = (rectF.bottom - fontMetrics.bottom);
            drawTextInRange(text.substring(1, 7), beginPositionX, endPositionX, subTextY, canvas);
            drawTextInRange(text.substring(7, 13), beginPositionX2, endPositionX2, subTextY, canvas);
            canvas.drawText(text.substring(0, 1), rectF.left + digitMargin / 4, subTextY, textPaint);
        }
    }

    /**
     * Layout for all other code types: no bars are counted, and every bar runs full height minus
     * one text height at the bottom or top when text is shown there.
     */
    private void normalDrawText(Canvas canvas) {
        boolean[] contents = leidenBarControllerModel.getContents();
        RectF rectF = leidenBarControllerModel.getSelectRectF();
        int showVerPositionType = leidenBarControllerModel.getShowVerPositionType();

        float startX = rectF.left;
        int minY = (int) (rectF.top);
        int maxY = (int) (rectF.bottom);
        if (showVerPositionType == LeidenBarControllerModel.SHOW_BOTTOM) {//文字在下方
            maxY -= textHeight;
        } else if (showVerPositionType == LeidenBarControllerModel.SHOW_TOP) {//文字在上方
            minY += textHeight;
        }
        float pxWidth = 1.0f / ControllerCons.barAccuracy;
        for (int i = 0; i < contents.length; i++) {
            if (contents[i]) {
                for (int j = 0; j < leidenBarControllerModel.getBoolToPx(); j++) {
                    canvas.drawLine(startX, minY, startX, maxY, basePaint);
                    startX += pxWidth;
                }
            } else {
                startX += pxWidth * leidenBarControllerModel.getBoolToPx();
            }
        }
        if (showVerPositionType == LeidenBarControllerModel.SHOW_NO)//不显示文字
            return;
        // Bottom baseline sits the font's bottom metric above the rectangle bottom, so descenders
        // end at the edge.
        float subTextY = (rectF.bottom - fontMetrics.bottom);
        if (showVerPositionType == LeidenBarControllerModel.SHOW_TOP) {
            // For top text this equals rect.top minus the font's top metric (textHeight minus
            // bottom is -top), so the tallest glyphs touch the top edge.
            subTextY = (rectF.top + textHeight - fontMetrics.bottom);
        }
        boolean isDrawText = true;
        int horType = leidenBarControllerModel.getShowHorPositionType();
        // Centred by default: a 200 px wide rectangle at left 10 holding 120 px of text gives x =
        // (200 - 120) / 2 + 10 = 50.
        float subTextX = (rectF.width() - textWidth) / 2 + rectF.left;
        if (horType == LeidenBarControllerModel.SHOW_LEFT) {//靠左
            subTextX = rectF.left;
        } else if (horType == LeidenBarControllerModel.SHOW_RIGHT) {//靠右
            subTextX = rectF.right - textWidth;
        } else if (horType == LeidenBarControllerModel.SHOW_STRETCH) {//允许缩放字体
            // Stretch fits the text from the rectangle's left to startX, which after the bar loop
            // marks the right end of the bars.
            drawTextInRange(leidenBarControllerModel.getGenerateText(), rectF.left, startX, subTextY, canvas);
            isDrawText = false;
        }
        if (isDrawText)
            canvas.drawText(leidenBarControllerModel.getGenerateText(), subTextX, subTextY, textPaint);
    }

    /**
     * Fits s between startX and endX at baseline textY. A narrower string is drawn one character
     * at a time, with the spare width shared across the gaps; a wider one is squeezed horizontally
     * as a whole. s needs at least one character because its first character is measured.
     */
    private void drawTextInRange(String s, float startX, float endX, float textY, Canvas canvas) {
        textPaint.setTextScaleX(1f);//在截取后字体宽度会出现不同 先给一个1  最后放进函数的才为最后的值
        int length = s.length();//获取字符长
        // After the decrement, length counts the gaps between characters, which is one fewer than
        // the characters.
        length--;
        float measureTextWidth = textPaint.measureText(s);//计算出字符串的长度
        float xWidth = endX - startX;
        if (measureTextWidth < xWidth) {//表示没超出
            float xAddWidth = xWidth - measureTextWidth;//剩余宽度
            // Six digits 60 px wide in a 110 px range leave 50 px, so each gap gets 10 px. With a
            // single character this divides by zero and gives infinity, which only feeds the step
            // after the one character is drawn.
            xAddWidth /= length;

            char[] chars = s.toCharArray();

            // Every step uses the first character's width: with 10 px digits the example draws at
            // startX, +20, +40 up to +100, and the last digit ends at the range end. Characters of
            // other widths drift off this grid.
            float charWidth = textPaint.measureText(String.valueOf(chars[0]));//测量第一个字符 等比划分
            for (int i = 0; i < chars.length; i++) {
                canvas.drawText(String.valueOf(chars[i]), startX, textY, textPaint);
                startX += charWidth + xAddWidth;
            }
        } else {//允许缩放
            float overflowWidth = measureTextWidth - xWidth;
            // Equals xWidth / measureTextWidth, so 120 px of text in a 100 px range gives a scale
            // of about 0.83; the scale stays on the paint after this call.
            float scaleX = (measureTextWidth - overflowWidth) / measureTextWidth;
            textPaint.setTextScaleX(scaleX);

            canvas.drawText(s, startX, textY, textPaint);
        }
    }
}
