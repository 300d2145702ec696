/*
 * Holds the state of one barcode element on a label: its raw text, the text after CodeManager
 * adapts it to the barcode type, the encoded module array, its alignment, and the caption font
 * size. Each change to text or type re-encodes through CodeManager and keeps the previous state if
 * the encoder returns null. A new array then refreshes the run count, the pixels per module and
 * the minimum width. Alignment, size and type changes reach registered listeners through
 * HandleUtils.post. save and initDataByJSON persist and restore the same five fields under fixed
 * keys.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.LeidenBarController;
import com.draterel.leiden.controller.arrview.LeidenBarArrView;
import com.draterel.leiden.controller.utils.FontSizeUtils;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.yzq.zxinglibrary.encode.CodeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeidenBarControllerModel extends LeidenDataSourceControllerModel{

    public static final int SHOW_NO = 0;
    public static final int SHOW_LEFT = 0;
    public static final int SHOW_CENTER = 1;
    public static final int SHOW_RIGHT = 2;

    public static final int SHOW_TOP = 1;
    public static final int SHOW_BOTTOM = 2;
    public static final int SHOW_STRETCH = 3;


    /**
     * Encoded modules, one entry per module; a true entry is counted as a bar by countBlack. Stays
     * null until the first successful encode.
     */
    boolean[] contents = null;
    private String text;
    /**
     * The text as CodeManager.handTextByType adapted it for currentType; this, not text, is what
     * gets encoded.
     */
    private String generateText;
    private String currentType = ControllerCons.defaultBarType;

    private CodeManager codeManager = CodeManager.getInstance();

    private int showHorPositionType = SHOW_STRETCH;
    private int showVerPositionType = SHOW_BOTTOM;

    /**
     * Number of separate runs of true entries in contents, refreshed by countBlack whenever a new
     * array is set.
     */
    private int blackNum = 0;
    /**
     * Scaled pixel width per module from countBoolToPx; starts at 1 until contents and the
     * selection size are known.
     */
    private int boolToPx = 1;


    /**
     * The current size in pounds, while textSizeIndex is its position in FontSizeUtils' table;
     * initDataByJSON resyncs the index from the pound value.
     */
    private float textSizePound;
    private int textSizeIndex;


    private List<Interfaces.LabelBarArrChangeListener> labelBarArrChangeListeners = new ArrayList<>();

    private LeidenBarController leidenBarController;

    public LeidenBarControllerModel(LeidenBarController leidenBarController, Context context) {
        super(context.getString(R.string.bar), context);
        this.leidenBarController = leidenBarController;

    }


    /**
     * Duplicate registrations are ignored. Once the label model is initialized, a new listener is
     * synchronously given the current alignment, size and type, so it needs no separate first
     * read.
     */
    public void addLabelBarArrChangeListener(Interfaces.LabelBarArrChangeListener listener){
        if(!labelBarArrChangeListeners.contains(listener)){
            labelBarArrChangeListeners.add(listener);
            if(leidenLabelModel.isInit()){
                listener.showHorPositionTypeChange(showHorPositionType);
                listener.showVerPositionTypeChange(showVerPositionType);
                listener.poundChange(textSizePound, FontSizeUtils.getFontSizeString(textSizePound));
                listener.barTypeChange(currentType);
            }
        }
    }

    public void removeLabelBarArrChangeListener(Interfaces.LabelBarArrChangeListener listener){
        labelBarArrChangeListeners.remove(listener);
    }


    @Override
    public void addLabelDataSourceChangeListener(Interfaces.LabelDataSourceArrChangeListener listener) {
        super.addLabelDataSourceChangeListener(listener);
    }


    /**
     * Steps the table index down by one and applies that size; returns false without changing
     * anything when the index is already 0.
     */
    public boolean addTextSize(){
        if(textSizeIndex - 1 < 0){
            return false;
        }
        return changeTextSize(FontSizeUtils.getPoundByIndex(--textSizeIndex));
    }


    /**
     * Steps the index up by one; returns false when that would pass FontSizeUtils.getMaxIndex().
     */
    public boolean lessTextSize(){
        if(textSizeIndex + 1 > FontSizeUtils.getMaxIndex()){
            return false;
        }
        return changeTextSize(FontSizeUtils.getPoundByIndex(++textSizeIndex));
    }


    /**
     * Returns true even when the size is unchanged, in which case the paint is not touched and no
     * listener is told. Listeners are notified later through HandleUtils.post, not inside this
     * call.
     */
    private boolean changeTextSize(final float pound){
        TextPaint textPaint = leidenBarController.getTextPaint();
        int px = FontSizeUtils.getFontSizePxByPound(leidenLabelModel.getRatio(), pound);
        if(pound == textSizePound){
            return true;
        }
        textPaint.setTextSize(px);
        textSizePound = pound;

        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                String str = FontSizeUtils.getFontSizeString(pound);
                for(int i = 0; i < labelBarArrChangeListeners.size(); i++){
                    labelBarArrChangeListeners.get(i).poundChange(pound, str);
                }
            }
        });
        return true;
    }

    public boolean changeShowVerPositionType(final int showVerPositionType){
        if(this.showVerPositionType == showVerPositionType){
            return true;
        }
        this.showVerPositionType = showVerPositionType;

        // The runnable reads the field when it runs rather than the argument, so two quick
        // changes, say 1 then 2, both report 2.
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < labelBarArrChangeListeners.size(); i++){
                    labelBarArrChangeListeners.get(i).showVerPositionTypeChange(LeidenBarControllerModel.this.showVerPositionType);
                }
            }
        });
        return true;
    }

    public boolean changeShowHorPositionType(final int showHorPositionType){
        if(this.showHorPositionType == showHorPositionType){
            return true;
        }
        this.showHorPositionType = showHorPositionType;

        // Same deferred pattern as the vertical case: listeners see the field's value at run time.
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < labelBarArrChangeListeners.size(); i++){
                    labelBarArrChangeListeners.get(i).showHorPositionTypeChange(LeidenBarControllerModel.this.showHorPositionType);
                }
            }
        });
        return true;
    }


    @Override
    public View createView() {
        return new LeidenBarArrView(context, this);
    }

    @Override
    public JSONObject save() throws JSONException {
        JSONObject json = super.save();
        json.put("text", text);
        json.put("currentType", currentType);
        json.put("showHorPositionType", showHorPositionType);
        json.put("showVerPositionType", showVerPositionType);
        json.put("textSizePound", textSizePound);
        return json;
    }

    @Override
    public void initDataByJSON(JSONObject json) throws JSONException {
        super.initDataByJSON(json);
        // changeText encodes with whatever currentType holds before the next line runs, and its
        // boolean result is not checked here.
        changeText(json.getString("text"));
        // Runs after the text is restored because changeType encodes the current text with the new
        // type.
        changeType(json.getString("currentType"));
        changeShowHorPositionType(json.getInt("showHorPositionType"));
        changeShowVerPositionType(json.getInt("showVerPositionType"));
        changeTextSize((float) json.getDouble("textSizePound"));

        // changeTextSize only sets the pound value, so the index is derived from it here to keep
        // addTextSize and lessTextSize stepping from the restored size.
        textSizeIndex = FontSizeUtils.getIndexByPound(textSizePound);
    }



    public int getBlackNum() {
        return blackNum;
    }


    public int getShowVerPositionType() {
        return showVerPositionType;
    }


    public int getShowHorPositionType() {
        return showHorPositionType;
    }

    public String getGenerateText() {
        return generateText;
    }

    public String getText() {
        return text;
    }

    public int getBoolToPx() {
        return boolToPx;
    }

    public boolean[] getContents() {
        return contents;
    }

    public String getCurrentType() {
        return currentType;
    }

    @Override
    public void setLeidenLabelModel(LeidenLabelModel leidenLabelModel) {
        super.setLeidenLabelModel(leidenLabelModel);
    }

    @Override
    public void initWHMM() {
        // Default box is four fifths of the label width and a third of its height; a 50 by 30 mm
        // label gives 40 by 10 mm.
        changeWHMM(leidenLabelModel.getWMM() / 5.0F * 4.0F, leidenLabelModel.getHMM() / 3.0F);
    }

    @Override
    public boolean changeContent(String text) {
        // Unlike changeText, this path shows a toast when encoding fails, then returns false with
        // text, generateText and contents unchanged.
        String generateText = CodeManager.handTextByType(text, currentType);
        boolean[] contents = codeManager.createBarCode(generateText, currentType);
        if(contents == null){
            ToastUtils.toast(context.getString(R.string.bar_content_error));
            return false;
        }
        this.text = text;
        this.generateText = generateText;
        setContents(contents);
        return true;
    }

    /**
     * Re-encodes the existing text with the candidate type; only a non-null result commits the
     * type and posts barTypeChange with the argument captured at call time.
     */
    public boolean changeType(final String type){
        String generateText = CodeManager.handTextByType(text, type);
        boolean[] contents = codeManager.createBarCode(generateText, type);
        if(contents == null){
            ToastUtils.toast(context.getString(R.string.bar_type_error));
            return false;
        }
        currentType = type;
        this.generateText = generateText;
        setContents(contents);

        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < labelBarArrChangeListeners.size(); i++) {
                    labelBarArrChangeListeners.get(i).barTypeChange(type);
                }
            }
        });
        return true;
    }


    /**
     * Silent variant used by initData, initDataByJSON and data-source updates: a failed encode
     * just returns false.
     */
    public boolean changeText(String text) {
        String str = CodeManager.handTextByType(text, currentType);
        boolean[] contents = codeManager.createBarCode(str, currentType);
        if(contents == null){
            return false;
        }
        this.text = text;
        this.generateText = str;
        setContents(contents);
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        float ratio = leidenLabelModel.getRatio();
        changeText(ControllerCons.defaultBarContent);
        // Minimum height scales with the label ratio, so it is in the same pixel space as the
        // label.
        minHPx = ControllerCons.barMinH * ratio;
        textSizeIndex = FontSizeUtils.getDefaultIndex();
        changeTextSize(FontSizeUtils.getPoundByIndex(textSizeIndex));
    }

    /**
     * Selection size changed, so the per-module width must be recomputed against the new
     * rectangle.
     */
    @Override
    public void whPositionChange() {
        countBoolToPx();
    }


    public void setContents(boolean[] contents) {

        // A null array or the same array instance is ignored, so the counts are recomputed only
        // for a new array.
        if (contents != null && this.contents != contents) {
            this.contents = contents;
            countBlack();
            countBoolToPx();
            // One pixel per module at least; a 95-entry array gives a minimum width of 95.
            minWPx = contents.length;
        }
    }


    private void countBoolToPx(){
        if(contents != null) {
            float width;
            // EAN/UPC reserve room beside the bars for the digits drawn outside them
            if(currentType.equals(CodeManager.EAN_13)){
                width = selectRectF.width() - leidenBarController.getTextPaint().measureText("0") * ControllerCons.BAR_MULTIPLE;
            }else if(currentType.equals(CodeManager.UPC_A) || currentType.equals(CodeManager.UPC_E)){
                width = selectRectF.width() - leidenBarController.getTextPaint().measureText("0") * ControllerCons.BAR_MULTIPLE * 2;
            }else{
                width = selectRectF.width();
            }
            // Integer cast truncates toward zero; the available width is spread evenly over
            // contents.length modules after scaling by barAccuracy.
            boolToPx = (int)(width * ControllerCons.barAccuracy / contents.length);
        }
    }


    /**
     * Counts runs of true, a run that ends the array included. For example, [T,T,F,T,T] gives 2.
     * This needs contents to be non-null with at least two entries.
     */
    private void countBlack(){
        blackNum = 0;
        for (int i = 0; i < contents.length - 1; i++) {
            if (contents[i] && !contents[i + 1]) {
                blackNum++;
            }
        }

        if (contents[contents.length - 1]) {
            blackNum++;
        }
    }

    @Override
    boolean dataSourceContentChange(String str) {
        return changeText(str);
    }

    @Override
    public String getCurrentContent() {
        return getText();
    }

    @Override
    public String getSaveNameKey() {
        return "LeidenBarController";
    }
}
