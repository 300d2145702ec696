/*
 * Draws a text as a vertical banner, one character per row, in a box that has the aspect ratio of
 * a size given in millimetres and is centred in its parent. changeSize sets that box and the
 * pixels-per-millimetre ratio that onDraw uses to turn text size and spacing into pixels, so it
 * needs to run first. The text, size and spacing setters store a value and request a redraw, while
 * the font setter only swaps the paint's typeface.
 */
package com.draterel.leiden.custom.view.banners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.ToastUtils;

import java.io.File;
import java.util.regex.Pattern;

public class BannersView extends View {
    Context context;

    public BannersView(Context context) {
        this(context, null);
    }

    public BannersView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BannersView(Context context, AttributeSet attributeSet, int def) {
        super(context, attributeSet, def);
        this.context = context;
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    private String[] texts;
    private int wMM = 50;
    private int hMM = 100;
    private String text;
    private TextPaint textPaint = new TextPaint();
    private float textSizeMM = 0;
    private float wordSpaceMM = 0;
    /**
     * Pixels per millimetre of banner width; stays 0 until changeSize runs.
     */
    private float ratio = 0;

    /**
     * @param path 字体的路径
     */
    public boolean changTextTypeface(String path) {
        // This exact path selects the platform default font instead of a file. Any other path must
        // name an existing regular file, otherwise a toast is shown and false is returned.
        if ((Path.fontPath + "-1").equals(path)) {
            textPaint.setTypeface(Typeface.DEFAULT);
            return true;
        } else {
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                ToastUtils.toast("file error");
                return false;
            }
            Typeface font = Typeface.createFromFile(path);
            if (font == null) {
                ToastUtils.toast("Typeface error");
                return false;
            }
            textPaint.setTypeface(font);
            return true;
        }
    }

    /**
     * 修改单词间隔,单位mm
     *
     * @param wordSpaceMM
     */
    public void changeWordSpaceMM(float wordSpaceMM) {
        this.wordSpaceMM = wordSpaceMM;
        invalidate();
    }

    /**
     * 修改文字大小,单位mm
     *
     * @return 返回宽度,单位mm
     */
    public float changeTextSizeMM(float textSizeMM) {
        this.textSizeMM = textSizeMM;
        invalidate();
        // Gives the current pixel width in millimetres, e.g. 400 px at 8 px per mm is 50 mm; this
        // depends on ratio having been set by changeSize.
        return getWidth() / ratio;
    }

    /**
     * @param widthMM  单位mm的宽度
     * @param heightMM 单位mm的高度
     */
    public void changeSize(int widthMM, int heightMM) {

        this.wMM = widthMM;
        this.hMM = heightMM;

        // The parent must already be laid out, since its pixel size bounds the box, and the new
        // RelativeLayout params centre the view in it.
        ViewGroup view = (ViewGroup) getParent();
        int w = view.getWidth();
        int h = view.getHeight();

        float bannerRat = hMM / (float) wMM;

        float viewRat = h / (float) w;
        // Fits the banner's height-to-width ratio inside the parent. With a 600x800 px parent and
        // a 50x100 mm banner, 2 > 1.33, so the height stays 800 and the width becomes 400; ratio
        // is then 400 / 50 = 8 px per mm.
        if (bannerRat > viewRat) {
            w = (int) (h / bannerRat);
        } else {
            h = (int) (bannerRat * w);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        ratio = (float) w / wMM;
    }

    public void changeText(String text) {
        // An empty text clears the banner.
        if (text == null) {
            return;
        }
        text = text.trim();
        this.text = text;
        // Splits into one-character strings, the first character at index 0.
        texts = text.split("");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texts == null || texts.length == 0) {
            return;
        }
        // Without a text size, each character is sized to the full view width in pixels.
        if (textSizeMM <= 0) {
            textPaint.setTextSize(getWidth());
        } else {
            //设置字体的大小
            textPaint.setTextSize(textSizeMM * ratio);
        }

        //获取fontMetrics
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Row height: ascent is negative, so leading minus ascent is positive; it also serves as
        // the first baseline.
        float jianju = fontMetrics.leading - fontMetrics.ascent;

        float wordSpaceByteJianju = wordSpaceMM * ratio;
        float y = jianju;
        for (int j = 0; j < texts.length; j++) {
            String t = texts[j];
            float w = textPaint.measureText(t);
            // Digits and a lone + or - are drawn turned 90 degrees about the current baseline and
            // advance by their own measured width. Other characters are centred across the view
            // and advance by one row height. Both add the spacing, e.g. 1 mm at 8 px per mm adds 8
            // px.
            if (isInteger(t)) {
                canvas.save();

                canvas.rotate(90, 0, y);
                canvas.translate(-jianju + 10, 0);

                canvas.drawText(t, 0, y - ((getWidth() - jianju) / 2) - (textPaint.getTextSize() / 7), textPaint);

                canvas.restore();

                y += w + wordSpaceByteJianju;
            } else {
                canvas.drawText(t, (getWidth() - w) / 2, y, textPaint);
                y += jianju + wordSpaceByteJianju;
            }
        }
    }

    /**
     * Matches an optional sign followed by any number of digits, so the empty string and a lone
     * sign also count.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
}
