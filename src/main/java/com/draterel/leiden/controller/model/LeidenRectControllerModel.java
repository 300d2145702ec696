/*
 * Holds the state of a shape element: the outline thickness in millimetres and which shape is
 * drawn. Changes to either value are posted to registered listeners. A listener added after the
 * label is initialised gets both current values at once. The values round-trip through JSON and
 * are converted to pixels using the label's ratio.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;
import android.view.View;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.arrview.LeidenRectArrView;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.HandleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 矩形数据模型
 */
public class LeidenRectControllerModel extends LeidenBaseControllerModel {
    //边框高度 mm
    private float borderHeightMM = 1f;
    /**
     * Holds one of the constants below: 0 rectangle, 1 circle, 2 ellipse, 3 triangle.
     */
    private int rectState = rect;
    public static final int rect = 0;
    public static final int circular = 1;
    public static final int ellipse = 2;
    public static final int triangle = 3;
    private List<Interfaces.LabelRectArrChangeListener> labelRectArrChangeListeners = new ArrayList<>();

    public int getRectState() {
        return rectState;
    }

    public boolean changeRectState(final int rectState){
        // The value is stored without a range check, and listeners are notified even if it has not
        // changed.
        this.rectState = rectState;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelRectArrChangeListeners.size(); i++) {
                    labelRectArrChangeListeners.get(i).rectStateChange(rectState);
                }
            }
        });
        return true;
    }

    public void addLabelRectArrChangeListener(Interfaces.LabelRectArrChangeListener labelRectArrChangeListener){
        if(labelRectArrChangeListeners.contains(labelRectArrChangeListener)){
            return;
        }
        labelRectArrChangeListeners.add(labelRectArrChangeListener);
        // A late listener is brought up to date with the thickness first, then the shape.
        if(leidenLabelModel.isInit()){
            labelRectArrChangeListener.borderWChange(borderHeightMM);//发送监听
            labelRectArrChangeListener.rectStateChange(rectState);
        }
    }

    public void removeLabelRectArrChangeListener(Interfaces.LabelRectArrChangeListener labelRectArrChangeListener){
        this.labelRectArrChangeListeners.remove(labelRectArrChangeListener);
    }

    public LeidenRectControllerModel(Context context) {
        super(context.getString(R.string.rect),context);
    }

    @Override
    public View createView() {
        return new LeidenRectArrView(context, this);
    }

    @Override
    public JSONObject save() throws JSONException {
        JSONObject object =super.save();
        object.put("borderHeightMM",borderHeightMM);
        object.put("rectState",rectState);

        return object;
    }

    @Override
    public void initDataByJSON(JSONObject data) throws JSONException {
        super.initDataByJSON(data);
        // Each key is optional, so data saved without it keeps the current value.
        if(data.has("borderHeightMM"))
            changeBorderHeightMM((float) data.getDouble("borderHeightMM"));
        if(data.has("rectState")) {
            changeRectState(data.getInt("rectState"));
        }
    }

    public boolean changeBorderHeightMM(final float borderHeightMM) {
        //不能小于等于0
        if(borderHeightMM<=0){
            return false;
        }
        this.borderHeightMM = borderHeightMM;

        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelRectArrChangeListeners.size(); i++) {
                    labelRectArrChangeListeners.get(i).borderWChange(borderHeightMM);
                }
            }
        });
        return true;
    }

    public boolean addBorderHeight(){
        // Steps of 0.1 mm; a step that would reach zero or below is refused by
        // changeBorderHeightMM.
        return changeBorderHeightMM(borderHeightMM+0.1f);
    }

    public boolean lessBorderHeight(){
        return changeBorderHeightMM(borderHeightMM-0.1f);
    }

    public int getBorderHeightPx(){
        // Truncates to whole pixels, e.g. 0.3 mm at a ratio of 8 gives 2.4 and so 2 px.
        return (int) (borderHeightMM*leidenLabelModel.getRatio());
    }

    @Override
    public void initWHMM() {
        //标签w的5分之3
        float  wh = leidenLabelModel.getWMM()/5*3;
        // The default shape is a square with sides three fifths of the label width, e.g. 30 by 30
        // on a 50 wide label.
        changeWHMM(wh,wh);
        //边框改为 标签 最短边长的  百分之一
        borderHeightMM = Math.min(leidenLabelModel.getHMM(),leidenLabelModel.getWMM())/100f;
    }

    @Override
    public void whPositionChange() {

    }

    @Override
    public String getSaveNameKey() {
        return "LeidenRectController";
    }
}
