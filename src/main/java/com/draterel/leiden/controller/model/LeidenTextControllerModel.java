/*
 * Holds a label text element's state: its text, font, bold, italic, underline and strikeout flags,
 * size, spacing and show mode. Each change is applied to the controller's shared TextPaint, and
 * registered listeners are told about it inside a runnable passed to HandleUtils.post. The text is
 * wrapped into display lines by measuring it against the width of selectRectF. The widest wrapped
 * line sets the element's width, and the line count sets its height. Millimetre and pound values
 * become pixels through the label model's ratio, and save writes the keys that initDataByJSON
 * reads back.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.LeidenTextController;
import com.draterel.leiden.controller.arrview.LeidenTextArrView;
import com.draterel.leiden.controller.utils.FontSizeUtils;
import com.draterel.leiden.controller.utils.Utils;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.LogUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.ToastUtils;
import com.log.module.LogManager;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LeidenTextControllerModel extends LeidenDataSourceControllerModel {
    /**
     * Full text including newline characters; the wrapped display lines live in texts.
     */
    private String text= ControllerCons.defaultTextContent;
    private float textSizePound;
    /**
     * Position in the FontSizeUtils index table, kept between 0 and FontSizeUtils.getMaxIndex() by
     * addTextSize and lessTextSize.
     */
    private int textSizeIndex;
    private float rowSpacingMM =0;
    private float wordSpacingMM =0;
    /**
     * Widest wrapped line from the last changeText, chosen by measured width; changeWMMByMaxText
     * sizes the element to it.
     */
    private String maxText="";
    private boolean isBold =false;
    private boolean isItalic=false;
    private boolean isUnderline=false;
    /**
     * Show mode stored, saved and passed to listeners as given, without any range check here.
     */
    private int showModel=0;
    static public final int LEFT = 0;
    static public final int CENTER = 1;
    static public final int RIGHT = 2;
    /**
     * Base typeface before bold and italic; setTextPaintTypeface derives the styled typeface from
     * it.
     */
    private Typeface currentTypeface = Typeface.DEFAULT;
    private String fontName =context.getString(R.string.system_default);
    /**
     * Holds the literal "-1" at first, Path.fontPath plus "-1" after the default font is chosen,
     * or a full font file path; save turns the last two into relative values.
     */
    private String fontPath ="-1";
    private LeidenTextController leidenTextController;

    private boolean isStrikeout=false;

    /**
     * Each listener appears at most once, because addLabelTextArrChangeListener skips listeners
     * already in the list.
     */
    List<Interfaces.LabelTextArrChangeListener> labelTextArrChangeListeners =new ArrayList<>();
    /**
     * Wrapped display lines, rebuilt by every changeText; getTexts returns this same list, not a
     * copy.
     */
    private List<String> texts;

    public LeidenTextControllerModel(LeidenTextController leidenTextController, Context context) {
        super(context.getString(R.string.text),context);
        this.leidenTextController = leidenTextController;
        texts = new ArrayList<>();
    }

    @Override
    public int getProgressiveNum() {
        return super.getProgressiveNum();
    }

    public String getFontName() {
        return fontName;
    }

    public String getText() {
        return text;
    }

    /**
     * Re-wraps the text at the current width, then resizes the width to the widest line; it always
     * reports true.
     */
    @Override
    public boolean changeContent(String content) {
        changeText(content);
        changeWMMByMaxText();

        return true;
    }

    public void changTextTypeface(String fontPath, String fontName) {
        LogUtils.log("TAG","fontPath:"+ fontPath);
        // The default font is chosen by this path rather than by a file. It resets the base
        // typeface to Typeface.DEFAULT, and setTextPaintTypeface applies the current bold and
        // italic flags again.
        if ((Path.fontPath+"-1").equals(fontPath)) {
            this.fontPath =fontPath;
            currentTypeface = Typeface.DEFAULT;
            setTextPaintTypeface();
            setFontName(fontName);
            EventBus.getDefault().post(new LabelViewRefreshEvent());
            return;
        }
        File file = new File(fontPath);
        // A missing file or a font that fails to load leaves the current typeface, name and path
        // unchanged and only shows a toast.
        if (file.exists() && file.isFile()) {
            Typeface typeface = Typeface.createFromFile(fontPath);
            if (typeface == null) {
                ToastUtils.toast("Typeface error");
            } else {
                this.fontPath =fontPath;
                currentTypeface = typeface;
                setTextPaintTypeface();
                setFontName(fontName);
                EventBus.getDefault().post(new LabelViewRefreshEvent());
            }
        } else {
            ToastUtils.toast("file error");
        }
    }

    /**
     * Only stores the display name and notifies listeners; the paint's typeface is set by
     * changTextTypeface.
     */
    public void setFontName(final String fontName) {
        this.fontName = fontName;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i< labelTextArrChangeListeners.size(); i++){
                    labelTextArrChangeListeners.get(i).fontTypeChange(fontName);
                }
            }
        });
    }

    /**
     * Unlike the other style setters, an unchanged value returns false here, and no notification
     * is posted.
     */
    public boolean changeShowModel(final int showModel) {
        if (showModel == this.showModel) {
            return false;
        }
        this.showModel = showModel;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<labelTextArrChangeListeners.size();i++){
                    labelTextArrChangeListeners.get(i).showModelChange(showModel);
                }
            }
        });
        return true;
    }
    /**
     * An unchanged value returns true without touching the paint or notifying listeners; the same
     * pattern holds for underline, italic and bold.
     */
    public boolean changeStrikeout(final boolean strikeout) {
        if (strikeout == this.isStrikeout) {
            return true;
        }
        this.isStrikeout = strikeout;
        leidenTextController.getTextPaint().setStrikeThruText(strikeout);
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {

                for (int i=0;i<labelTextArrChangeListeners.size();i++){
                    labelTextArrChangeListeners.get(i).strikeoutChange(strikeout);
                }
            }
        });
        return true;
    }
    public boolean changeUnderline(final boolean isUnderline) {
        if (isUnderline == this.isUnderline) {
            return true;
        }
        this.isUnderline = isUnderline;
        leidenTextController.getTextPaint().setUnderlineText(isUnderline);
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<labelTextArrChangeListeners.size();i++){
                    labelTextArrChangeListeners.get(i).underlineChange(isUnderline);
                }
            }
        });
        return true;
    }

    public boolean changeFontItalic(final boolean italic) {
        if (italic == isItalic) {
            return true;
        }
        isItalic = italic;
        // The flag is set before the paint is rebuilt, because setTextPaintTypeface reads
        // isItalic.
        setTextPaintTypeface();
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<labelTextArrChangeListeners.size();i++){
                    labelTextArrChangeListeners.get(i).italicsChange(italic);
                }
            }
        });
        return true;
    }

    public boolean changeFontBold(final boolean bold) {
        if (bold == isBold) {
            return true;
        }
        isBold = bold;
        // The flag is set before the paint is rebuilt, because setTextPaintTypeface reads isBold.
        setTextPaintTypeface();
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<labelTextArrChangeListeners.size();i++){
                    labelTextArrChangeListeners.get(i).boldChange(bold);
                }
            }
        });
        return true;
    }


    /**
     * Maps the two flags onto four styles of currentTypeface: bold alone gives BOLD, italic alone
     * gives ITALIC, both give BOLD_ITALIC, and neither uses the base typeface unchanged.
     */
    private void setTextPaintTypeface() {
        TextPaint textPaint = leidenTextController.getTextPaint();

        if (isBold || isItalic) {
            if (isBold && !isItalic) {
                textPaint.setTypeface(Typeface.create(currentTypeface, Typeface.BOLD));
            } else if (isBold && isItalic) {
                textPaint.setTypeface(Typeface.create(currentTypeface, Typeface.BOLD_ITALIC));
            } else if (!isBold && isItalic) {
                textPaint.setTypeface(Typeface.create(currentTypeface, Typeface.ITALIC));
            }
        } else {
            textPaint.setTypeface(currentTypeface);
        }
    }


    /**
     * Converts pounds to pixels with the label ratio and returns true early when the size is
     * unchanged. Otherwise it sets the paint size, stores the pound value, resizes the width and
     * notifies listeners with a formatted size string.
     */
    private boolean changeTextSize(final float pound) {
        TextPaint textPaint =leidenTextController.getTextPaint();

        int fontSizePx =FontSizeUtils.getFontSizePxByPound(leidenLabelModel.getRatio(),pound);
        if (pound==this.textSizePound) {
            return true;
        }
        textPaint.setTextSize(fontSizePx);
        this.textSizePound=pound;
        // Measures the existing maxText at the new size; the text is not re-wrapped here.
        changeWMMByMaxText();
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                String fontSizeString = FontSizeUtils.getFontSizeString(pound);
                for (int i=0;i<labelTextArrChangeListeners.size();i++){
                    labelTextArrChangeListeners.get(i).poundChange(pound,fontSizeString);
                }
            }
        });
        return true;
    }


    public void addLabelTextArrChangeListener(Interfaces.LabelTextArrChangeListener listener) {
        if (!labelTextArrChangeListeners.contains(listener)){
            labelTextArrChangeListeners.add(listener);
            // Once the label model is initialised, a new listener is immediately given the full
            // current state, so a view added later starts in step with the model.
            if (leidenLabelModel.isInit()){
                listener.wordSpacingChange(getWordSpacingMM());
                String fontSizeString = FontSizeUtils.getFontSizeString(getTextSizePound());
                listener.poundChange(getTextSizePound(),fontSizeString);
                listener.rowSpacingChange(getRowSpacingMM(), getRowSpacingMultiple());
                listener.boldChange(isBold);
                listener.italicsChange(isItalic);
                listener.strikeoutChange(isStrikeout);
                listener.underlineChange(isUnderline);
                listener.showModelChange(showModel);
                listener.fontTypeChange(fontName);
            }
        }
    }
    public void removeLabelTextArrChangeListener(Interfaces.LabelTextArrChangeListener listener){
        labelTextArrChangeListeners.remove(listener);
    }

    /**
     * Moves the index down by one and returns false at index 0 without changing anything.
     */
    public boolean addTextSize() {
        if (textSizeIndex-1<0){
            return false;
        }
        textSizeIndex--;
        return changeTextSize(FontSizeUtils. getPoundByIndex(textSizeIndex));
    }

    /**
     * Moves the index up by one and returns false when the index is already
     * FontSizeUtils.getMaxIndex().
     */
    public boolean lessTextSize() {
        if (textSizeIndex+1>FontSizeUtils.getMaxIndex()){
            return false;
        }
        textSizeIndex++;
        return changeTextSize(FontSizeUtils. getPoundByIndex(textSizeIndex));
    }
    @Override
    public void initData() {

        super.initData();
        // The size is set first so that initWH measures the text with the default size already on
        // the paint.
        textSizeIndex=FontSizeUtils.getDefaultIndex();
        float textSizePound=FontSizeUtils. getPoundByIndex(textSizeIndex);
        changeTextSize(textSizePound);
        // initWH sizes the rectangle to the unwrapped text, so the changeText call that follows
        // wraps against that width.
        initWH();
        changeText(text);
    }
    @Override
    public void whPositionChange() {
        if (getStretchModel()!=RIGHT_BOTTOM_MODEL&&leidenTextController.getTextPaint()!=null){
            changeText(text);
            float updateH=getMeasureH();
            selectRectF.bottom=selectRectF.top+updateH;
        }

    }

    @Override
    public View createView() {
        return new LeidenTextArrView(context,this);
    }


    @Override
    public JSONObject save() throws JSONException {
        JSONObject json = super.save();
        json.put("text",getText());
        json.put("textSizePound",getTextSizePound());
        // Booleans are written as 1 or 0, matching the getInt(...)==1 reads in initDataByJSON.
        json.put("isBold",isBold()?1:0);
        json.put("isItalic",isItalic()?1:0);
        json.put("isUnderline",isUnderline?1:0);
        json.put("isStrikeout",isStrikeout?1:0);
        json.put("showModel",showModel);
        json.put("wordSpacingMM",wordSpacingMM);
        json.put("rowSpacingMM",rowSpacingMM);
        if (fontPath.equals("-1")){
            json.put("fontPath",fontPath);
        }else {

            // Stored relative to Path.fontPath; for example, Path.fontPath plus "-1" is saved as
            // "-1", and initDataByJSON adds the prefix back.
            json.put("fontPath",fontPath.replace(Path.fontPath,""));
        }
        json.put("fontName",fontName);

        return json;

    }

    @Override
    public void initDataByJSON(JSONObject data) throws JSONException {
        String fontPath;

        // The size is applied before the index lookup, because the lookup reads the textSizePound
        // field that changeTextSize sets.
        changeTextSize((float) data.getDouble("textSizePound"));
        textSizeIndex = FontSizeUtils.getIndexByPound(textSizePound);
        changeFontBold(data.getInt("isBold")==1);
        changeFontItalic(data.getInt("isItalic")==1);
        changeUnderline(data.getInt("isUnderline")==1);
        changeStrikeout(data.getInt("isStrikeout")==1);
        changeShowModel(data.getInt("showModel"));

        changeWordSpacingMM((float) data.getDouble("wordSpacingMM"));
        changeRowSpacingMM((float) data.getDouble("rowSpacingMM"));
        // The font is restored only when both keys are present. A missing font file shows a toast
        // and keeps the current typeface.
        if (data.has("fontPath")&&data.has("fontName")) {
            fontPath = data.getString("fontPath");
            String deletePath=Path.fontPath;
            fontPath =deletePath+fontPath;
            File file=new File( fontPath);
            String defaultFontPath=deletePath+"-1";
            // The default path is accepted without a file check, since no file exists for it.
            if (fontPath.equals( defaultFontPath )||file.exists()){
                changTextTypeface(fontPath,data.getString("fontName"));
            }else {
                ToastUtils.toast(context.getString(R.string.font_tip_1)+
                        data.getString("fontName")+
                        context.getString(R.string.font_tip_2)
                        );
            }


        }

        // The base data is restored after styling, and the text is wrapped last, so wrapping uses
        // the final paint and rectangle.
        super.initDataByJSON(data);
        changeText(data.getString("text"));

    }

    /**
     * Sizes the rectangle to the text on one line, then sets the minimum height to one line and
     * the minimum width to one reference character. Both are measured before letter spacing is
     * applied again.
     */
    public void initWH() {

        TextPaint textPaint =leidenTextController.getTextPaint();
        float textWidth=textPaint.measureText(text);
        float textHeight= Utils.getTextHeight(textPaint);
        selectRectF.right=selectRectF.left+textWidth;
        selectRectF.bottom=selectRectF.top+textHeight;

        minHPx=textHeight;
        minWPx=textPaint.measureText("你");
        setSpacingPxToTextPaint();
    }

    private void setSpacingPxToTextPaint() {

        TextPaint textPaint =leidenTextController.getTextPaint();
        // Letter spacing is in ems, so the mm value is turned into px and divided by the width of
        // one reference character, e.g. 1mm at ratio 8 is 8px, over a 32px character gives 0.25.
        // The character is measured without the spacing already applied.
        textPaint.setLetterSpacing(0);
        textPaint.setLetterSpacing(getWordSpacingMM()*leidenLabelModel.getRatio()/textPaint.measureText("你"));
    }

    public float getWordSpacingMM() {
        return wordSpacingMM;
    }

    /**
     * Changes the width by the gap between the widest line and the rectangle; for example, a 120px
     * line in a 100px rectangle gives changeWPx(20). Nothing changes in RIGHT_BOTTOM_MODEL.
     */
    private void changeWMMByMaxText() {

        if (getStretchModel()!=RIGHT_BOTTOM_MODEL){
            TextPaint textPaint=leidenTextController.getTextPaint();

            float updateWpx =textPaint.measureText(maxText);
            changeWPx(updateWpx-selectRectF.width());
        }
    }
    /**
     * Re-wraps the text, then changes the height by the gap between the measured height and the
     * current height. Nothing changes in RIGHT_BOTTOM_MODEL.
     */
    private void changeHMMByChangeText() {

        if (getStretchModel()!=RIGHT_BOTTOM_MODEL){

            changeText(text);
            float updateHpx =getMeasureH();
            changeHPx(updateHpx-selectRectF.height());
        }
    }


    /**
     * A negative value returns false and changes nothing. An equal value returns true without
     * notifying listeners. A new value updates the paint spacing before the width is measured
     * again.
     */
    public boolean changeWordSpacingMM(final float wordSpacingMM) {

        if (wordSpacingMM<0){
            return false;
        }else if(this.wordSpacingMM ==wordSpacingMM){
            return true;
        }else {
            this.wordSpacingMM =wordSpacingMM;
            setSpacingPxToTextPaint();
            changeWMMByMaxText();
            HandleUtils.post(new Runnable() {
                @Override
                public void run() {
                    for (int i=0;i<labelTextArrChangeListeners.size();i++){
                        labelTextArrChangeListeners.get(i).wordSpacingChange(wordSpacingMM);
                    }
                }
            });
            return true;
        }
    }


    public boolean changeRowSpacingMultiple(float multiple) {

        // Turns a multiple of the line height into millimetres; for example, a 40px line, a
        // multiple of 0.5 and a ratio of 8 give 20px / 8 = 2.5mm.
        return changeRowSpacingMM(getTextHeight()*multiple/ leidenLabelModel.getRatio());
    }

    public boolean changeRowSpacingMM(final float mm) {
        // Equality is checked before the negative check, so repeating the current value always
        // returns true.
        if (mm==rowSpacingMM){
            return true;
        }
        if (mm<0){
            return false;
        }else {
            rowSpacingMM =mm;
            changeHMMByChangeText();
            HandleUtils.post(new Runnable() {
                @Override
                public void run() {
                    // The multiple is computed when the runnable runs, so it reflects the paint's
                    // text size at that moment.
                    final float multiple = getRowSpacingMultiple();
                    for (int i=0;i<labelTextArrChangeListeners.size();i++){
                        labelTextArrChangeListeners.get(i).rowSpacingChange(mm,multiple);
                    }
                }
            });
            return true;
        }

    }



    public float getRowSpacingMultiple() {
        // The inverse of changeRowSpacingMultiple: 2.5mm at ratio 8 is 20px, and over a 40px line
        // that gives 0.5.
        return getRowSpacingPx() /getTextHeight() ;
    }

    public int getShowModel() {
        return showModel;
    }

    /**
     * Line height from font metrics, bottom minus top; getMeasureH uses the same measure.
     */
    private float getTextHeight() {
        TextPaint textPaint = leidenTextController.getTextPaint();
        return textPaint.getFontMetrics().bottom-textPaint.getFontMetrics().top;
    }


    /**
     * An empty annotation kept only in source; it declares no members or targets.
     */
    @Retention( RetentionPolicy.SOURCE)
    public @interface ShowModel {

    }

    public float getRowSpacingMM() {
        return rowSpacingMM;
    }

    public float getRowSpacingPx() {
        return rowSpacingMM * leidenLabelModel.getRatio();
    }

    public float getTextSizePound() {
        return textSizePound;
    }

    /**
     * Sets only the field; the paint, textSizeIndex and listeners are left as they are.
     */
    public void setTextSizePound(float textSizePound) {
        this.textSizePound = textSizePound;
    }

    @Override
    public void setLeidenLabelModel(LeidenLabelModel leidenLabelModel) {
        super.setLeidenLabelModel(leidenLabelModel);
    }



    /**
     * Sets only the height, from the current wrapped lines, without wrapping the text again.
     */
    @Override
    public void initWHMM() {
        if (leidenTextController.getTextPaint()!=null){
            float updateHpx =getMeasureH();
            selectRectF.bottom=selectRectF.top+updateHpx;

        }

    }

    /**
     * Wraps each newline-separated segment greedily. If a segment is too wide, its longest fitting
     * prefix is found by dropping characters from the end, and that prefix becomes a line. The
     * rest of the segment is then wrapped the same way.
     */
    public void changeText(String text) {
        if (text==null){
            new RuntimeException("不可以传入null LeidenTextController ");
        }
        this.text = text;
        maxText="";

        TextPaint textPaint = leidenTextController.getTextPaint();
        // The current rectangle width plus 3dp of slack, so text that measures a little wider than
        // the box is not broken early.
        float maxWidth=selectRectF.right - selectRectF.left+SizeUtils.dp2px(3);
        LogManager.getInstance(context).log("changeText:"+maxWidth);
        texts.clear();
        // String.split drops trailing empty pieces, so trailing newlines add no lines. An empty
        // text still yields one empty line.
        String [] enter = text.split("\n");
        for (int i = 0; i < enter.length; i++) {
            String line = enter[i];
            do {
                if (textPaint.measureText(line)>maxWidth){
                    int num=line.length();
                    // For example, with a 100px limit and six 30px characters, num falls from 6 to
                    // 3 (90px), so "abc" becomes a line. The remaining "def" then fits on the next
                    // pass.
                    while (textPaint.measureText(line,0,num)>maxWidth){
                        // Stop at one character so a single over-wide character cannot loop forever
                        num--;
                        if (num==1){
                            break;
                        }
                    }
                    String line1 = line.substring(0,num);
                    texts.add(line1);
                    if (num<line.length()){
                        line = line.substring(num,line.length());

                    }else {
                        break;
                    }
                    // A single remaining character is added as its own line regardless of width
                    if (line.length()==1){
                        texts.add(line);
                        break;
                    }
                }else {
                    texts.add(line);
                    break;
                }
            }while (true);

        }

        // Keeps the widest line by measured width; when two lines are equally wide, the earlier
        // one is kept.
        for (int i = 0; i < texts.size(); i++) {
            String s = texts.get(i);
            maxText=textPaint.measureText(maxText)>textPaint.measureText(s)?maxText:s;
        }


    }

    public boolean isItalic() {
        return isItalic;
    }

    public boolean isBold() {
        return isBold;
    }

    /**
     * Line count times line height, plus row spacing between lines; for example, three 40px lines
     * with 20px spacing give 120 + 40 = 160px.
     */
    public float getMeasureH() {
        Paint.FontMetrics fm = leidenTextController.getTextPaint().getFontMetrics();

        return  (fm.bottom-fm.top)*texts.size()+getRowSpacingPx()*(texts.size()-1);
    }

    public List<String> getTexts() {
        return texts;
    }

    @Override
    boolean dataSourceContentChange(String content) {
        return changeContent(content);
    }

    @Override
    public String getCurrentContent() {
        return getText();
    }

    @Override
    public String getSaveNameKey() {
        return "LeidenTextController";
    }
}
