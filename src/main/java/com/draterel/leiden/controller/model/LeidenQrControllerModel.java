/*
 * Holds the state of a QR code element on a label: its text, its code type and a bitmap rendered
 * from them. Content and type changes first try to render a new bitmap at the current selection
 * width and keep the new value only if rendering succeeds. Type changes are pushed to registered
 * listeners. Saving and restoring go through JSON on top of the data-source base model.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.arrview.LeidenQrArrView;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.yzq.zxinglibrary.encode.CodeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码数据模型
 */
public class LeidenQrControllerModel extends LeidenDataSourceControllerModel {
    private String text = ControllerCons.defaultQrContent;
    private String currentType = CodeManager.QR_CODE;
    private CodeManager codeManager = CodeManager.getInstance();
    private Bitmap bitmap;
    /**
     * Error-correction level used for every render; nothing in this class changes it.
     */
    private int errorCorrection = CodeManager.STRONG;

    //监听改变 type
    List<Interfaces.LabelQrArrChangeListener> labelQrArrChangeListeners = new ArrayList<>();

    /**
     * 构造函数 type中文名字
     */
    public LeidenQrControllerModel(Context context) {
        super(context.getString(R.string.qr),context);
        changeStretchModel(RIGHT_BOTTOM_ANGLE);
    }

    public String getText() {
        return text;
    }

    /**
     * 改变内容
     */
    @Override
    public boolean changeContent(String text) {

        //判断能不能生成二维码，不能生成有问题
        Bitmap bitmap =codeManager.createQrCode((int)selectRectF.width(),  text,errorCorrection,currentType);
        // A null bitmap means the text cannot be encoded, so the old text and bitmap are kept and
        // the caller gets false.
        if(bitmap==null){
            ToastUtils.toast(context.getString(R.string.qr_content_error));
            return false;
        }
        //执行赋值
        this.text = text;
        // Listeners are not told about content changes, only about type changes.
        this.bitmap = bitmap;
        return true;
    }

    /**
     * 改变二维码类型
     */
    public boolean changeType(final String type){
        // Asking for the current type again does nothing and notifies no one.
        if(this.currentType.equals(type)){
            return true;
        }
        //判断能不能生成二维码，不能生成有问题
        Bitmap bitmap =codeManager.createQrCode((int)selectRectF.width(),  text,errorCorrection,type);
        if(bitmap==null){
            ToastUtils.toast(context.getString(R.string.qr_type_error));
            return false;
        }
        //执行赋值
        this.currentType = type;

        this.bitmap = bitmap;
        // Listeners are notified in a posted task, so they run after this method has returned and
        // see the type already stored.
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelQrArrChangeListeners.size(); i++) {
                    labelQrArrChangeListeners.get(i).qrTypeChange(type);
                }
            }
        });
        return true;
    }

    /**
     * 添加监听
     */
    public void addLabelQrArrChangeListener(Interfaces.LabelQrArrChangeListener labelQrArrChangeListener){
        if(labelQrArrChangeListeners.contains(labelQrArrChangeListener)){
            return;
        }
        labelQrArrChangeListeners.add(labelQrArrChangeListener);
        // A listener added after the label model is initialised gets the current type at once; one
        // added earlier waits for the next change.
        if(leidenLabelModel.isInit()){
            labelQrArrChangeListener.qrTypeChange(currentType);//发送监听
        }
    }

    /**
     * 移除监听
     */
    public void removeLabelQrArrChangeListener(Interfaces.LabelQrArrChangeListener labelQrArrChangeListener){
        this.labelQrArrChangeListeners.remove(labelQrArrChangeListener);
    }

    @Override
    boolean dataSourceContentChange(String content) {
        // Content coming from the data source follows the same validation as a manual edit.
        return changeContent(content);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public View createView() {
        return new LeidenQrArrView(context,this);
    }

    @Override
    public JSONObject save() throws JSONException {
        JSONObject object =super.save();
        object.put("text",text);//内容
        object.put("currentType",currentType);//type
        return object;
    }

    @Override
    public void initDataByJSON(JSONObject data) throws JSONException {
        super.initDataByJSON(data);

        // Content is restored before the type so that changeType renders the saved text and not
        // the default one; a failed step leaves that field at its previous value.
        changeContent(data.getString("text"));//改变内容
        changeType(data.getString("currentType"));//type
    }

    @Override
    public void initWHMM() {
        //标签w的3分之1
        float  wh = leidenLabelModel.getWMM()/3;
        //防止高宽高出标签
        if(wh>leidenLabelModel.getHMM()){
            // If a third of the width exceeds the label height, the side becomes the height minus
            // 2, e.g. a 90 by 20 label gives 18 by 18 rather than 30 by 30.
            wh = leidenLabelModel.getHMM()-2;
        }
        changeWHMM(wh,wh);
    }

    @Override
    public void initData() {
        super.initData();
        float ratio = leidenLabelModel.getRatio();
        // The bitmap is rendered again at the current selection width after the base class has set
        // up the layout.
        bitmap =codeManager.createQrCode((int)selectRectF.width(),  text,errorCorrection,currentType);
        // The minimum size in pixels is the millimetre minimum times the label's ratio; width and
        // height share it, keeping the code square.
        minWPx = ControllerCons.qrMinMM*ratio;
        minHPx = minWPx;
    }

    @Override
    public String getCurrentContent() {
        return getText();
    }

    @Override
    public float getOriginWHRatio() {
        // A ratio of 1 keeps the width and height equal.
        return 1;
    }

    @Override
    public String getSaveNameKey() {
        return "LeidenQrController";
    }
}
