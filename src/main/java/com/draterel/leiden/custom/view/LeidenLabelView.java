/*
 * A white, clickable canvas view that draws and edits a label through one LeidenLabelModel, which
 * holds all label state. The view forwards touches, content edits, controllers, size changes and
 * Excel row steps to the model, and redraws when the model reports a change. init() registers the
 * view as a label-change listener and records the view's size as the model's maximum size.
 * Attaching adds the model's listeners, and detaching removes both. Saving writes the model's
 * serialized string to a file on a worker thread, and upload sends the same string to a server
 * path. Printing turns the model into APLPrinterModel lists for PrintfAPLManager.
 */
package com.draterel.leiden.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.LeidenBaseController;
import com.draterel.leiden.controller.model.LeidenLabelModel;
import com.draterel.leiden.controller.model.XlsModel;
import com.draterel.leiden.eventbus.SelectControllerChange;
import com.draterel.leiden.eventbus.ShowSerializeEvent;
import com.draterel.leiden.manager.NetManager;
import com.draterel.leiden.manager.TemplateManager;
import com.draterel.leiden.manager.ThreadManager;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.LogUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.PermissionModel;
import com.draterel.leiden.utils.ToastUtils;
import com.log.module.CrashManager;
import com.velnetec.interfaces.PrintfResultCallBack;
import com.velnetec.manager.PrintfAPLManager;
import com.velnetec.model.APLPrinterModel;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the LabelArrChangeListener methods, only whChange does anything. It resizes the view to the
 * label.
 */
public class LeidenLabelView extends View  implements Interfaces.LabelArrChangeListener{
    private Context context;
    private LeidenLabelModel leidenLabelModel;
    /**
     * The last touch point that was accepted. MOVE deltas are measured from it, and it is reset to
     * -1 on UP or CANCEL.
     */
    private float currentX = 0;
    private float currentY = 0;
    private GestureDetector gestureDetector;

    public LeidenLabelView(Context context) {
        this(context, null);
    }

    public LeidenLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeidenLabelView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Double taps go to the model with view coordinates. The detector only sees a gesture's
        // later events when ACTION_DOWN was accepted in onTouchEvent.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return leidenLabelModel.onDoubleTap(e.getX(), e.getY());
            }
        });
        this.context = context;
        leidenLabelModel = new LeidenLabelModel(context);
        setClickable(true);
        setBackgroundColor(Color.WHITE);
    }

    public LeidenLabelModel getLeidenLabelModel() {
        return leidenLabelModel;
    }

    /**
     * Logs every redraw request before passing it on.
     */
    @Override
    public void invalidate() {
        LogUtils.log("TAG", "invalidate");
        super.invalidate();
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    /**
     * Switches select model 2 to 1 and 1 to 2. Any other value is left unchanged.
     */
    public void changeSelectModel(){
        int selectModel = leidenLabelModel.getSelectModel();
        if(selectModel == 2){
            leidenLabelModel.changeSelectModel(1);
        }else if(selectModel == 1){
            leidenLabelModel.changeSelectModel(2);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        leidenLabelModel.addListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this view as the label-change listener added in init(), then the model's own
        // listeners added in onAttachedToWindow.
        leidenLabelModel.removeLabelChangeListener(this);
        leidenLabelModel.removeListener();
    }

    public View getArrView() {
        return leidenLabelModel.getArrView();
    }

    /**
     * Modifying the content displayed, can be used to edit display content,
     *  suitable for a single unit edit, will check whether there is a legal single content.
     * @param   content Display content.
     */
    public void changeContent(String content){
        // Redraws only when the model accepts the content.
        if(leidenLabelModel.changeContent(content)){
            invalidate();
        }
    }

    /**
     * Remove the currently selected unit.
     */
    public boolean deleteCurrent() {
        // On success, two EventBus events are posted so subscribers can refresh the selected
        // controller and the serialize state. The view then redraws.
        if(leidenLabelModel.deleteCurrent()){
            EventBus.getDefault().post(new SelectControllerChange());
            EventBus.getDefault().post(new ShowSerializeEvent());
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Get the setting status of the view, true is initialized.
     */
    public boolean isInit() {
        return leidenLabelModel.isInit();
    }

    /**
     * Complete the initialization of the view.
     */
    public void init() {
        leidenLabelModel.setInit(true);
        // The maximum size is taken from the view only while maxH is 0. Before layout, getWidth
        // and getHeight return 0, so maxH stays 0 and a later init() sets it again.
        if (leidenLabelModel.getMaxH() == 0) {
            leidenLabelModel.setMaxW(getWidth());
            leidenLabelModel.setMaxH(getHeight());
        }
        // Monitor Label properties change.
        leidenLabelModel.addLabelChangeListener(this);
    }

    /**
     * Modify the size of the Label.
     */
    public void changeSize(int width, int height) {
        leidenLabelModel.changeSize(width, height);
    }

    /**
     * Modify the name of the Label.
     */
    public void changeLabelName(String labelName) {
        leidenLabelModel.changeLabelName(labelName);
    }

    /**
     * Modify the size of view to match the size of Label.
     */
    private void changeSizeByWH() {
        // Assumes the parent is a RelativeLayout, since the cast fails for any other LayoutParams
        // type. Width and height come from the model in pixels.
        RelativeLayout.LayoutParams layoutParamsR = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParamsR.width = (int) leidenLabelModel.getWPx();
        layoutParamsR.height = (int) leidenLabelModel.getHPx();
        this.setLayoutParams(layoutParamsR);
        this.requestLayout();
    }

    /**
     * save template.
     * @param folderPath Save Path.
     * @param saveLabelListener The result of the saving set the monitor.
     */
    public void save(String folderPath, Interfaces.SaveLabelListener saveLabelListener){
        save(false, folderPath, saveLabelListener);
    }

    /**
     * save template.
     * @param isSaveAs Whether it is saved in another name.
     * @param folderPath Save Path.
     * @param callBack The result of the saving set the monitor.
     */
    public void save(final boolean isSaveAs, final String folderPath, final Interfaces.SaveLabelListener callBack) {
        // The permission check runs on the calling thread, and in that case saveFail is called on
        // that thread before any worker starts.
        if (!PermissionModel.getInstance(context).checkWriterReadPermission()) {
            ToastUtils.toast(context.getString(R.string.no_storage));
            if (callBack != null) {
                callBack.saveFail();
            }
            return;
        }


        ThreadManager.getInstance().thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = leidenLabelModel.getCurrentFileName();
                    // A file that is already named keeps its name, so saving overwrites it. With
                    // no name, or on save-as, a new name is made: the 36-character UUID text minus
                    // its 4 hyphens, which leaves 32 characters.
                    if(fileName==null || isSaveAs) {
                        fileName = UUID.randomUUID().toString().replaceAll("-", "");
                        leidenLabelModel.setCurrentFileName(fileName);
                    }
                    String saveStr = leidenLabelModel.save(LeidenLabelView.this);
                    // The name has no extension, and the file sits directly in folderPath.
                    File templatePath = new File(folderPath + "/" + fileName);
                    LogUtils.log("TAG", "保存的地址："+templatePath.getAbsolutePath());
                    // Written in the platform default charset, which initDataByFilePath also uses
                    // to read it back.
                    FileUtils.writeStringToFile(templatePath, saveStr, Charset.defaultCharset());
                    // All callbacks from here run on the worker thread. saveSuccess and the stored
                    // path both also require TemplateManager.updateTemp() to return true; else
                    // saveFail is called.
                    if (!templatePath.exists()) {
                        if (callBack != null) {
                            callBack.saveFail();
                        }
                        return;
                    }
                    if(TemplateManager.getInstance().updateTemp()) {
                        leidenLabelModel.setCurrentFilePath(templatePath.getAbsolutePath());
                        if (callBack != null) {
                            callBack.saveSuccess();
                        }
                    } else if (callBack != null) {
                        callBack.saveFail();
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.saveFail();
                    }
                }
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        gestureDetector.onTouchEvent(event);

        boolean down = false;
        if(action == MotionEvent.ACTION_DOWN){
            // clickDown decides whether the touch hit something. Returning false on a miss means
            // the rest of that gesture is not delivered to this view.
            down = leidenLabelModel.clickDown(x, y);
            if(!down){
                invalidate();
                return false;
            }else{
                currentX = x;
                currentY = y;

                invalidate();
            }
        } else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
            leidenLabelModel.clickUp();
            // -1 marks that no gesture is active. A new gesture always starts with ACTION_DOWN,
            // which sets real values again.
            currentX = -1;
            currentY = -1;
        } else if(action == MotionEvent.ACTION_MOVE){

            // The point moves forward only when the model accepts a move, so rejected moves add up
            // into the next delta. For example: down at x=10, a rejected move to 12, then an
            // accepted move to 15 gives a delta of 5.
            if(leidenLabelModel.move(x - currentX,y - currentY)){
                invalidate();
                currentY = y;
                currentX = x;
            }
        }

        // Because the view is clickable, super handles the click and reports the event as
        // consumed.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.log("TAG", "onDraw");
        // All content is drawn by the model onto the white background.
        leidenLabelModel.draw(canvas);
    }

    public void addController(LeidenBaseController controller){
        addController(controller, true);
    }

    /**
     * Add Controller.
     * 
     * @param controller Object of Controller.
     */
    public void addController(LeidenBaseController controller, boolean invalidate) {
        // Redraws only when the model accepted the controller and invalidate is true. Passing
        // false lets a caller add several controllers and then redraw once.
        if(leidenLabelModel.addController(controller)) {
            if(invalidate){
                invalidate();
            }
        }
    }

    @Override
    public void whChange(int width, int height) {
        // The arguments are not used. The new size is read from the model in pixels.
        changeSizeByWH();
    }

    /**
     * Serial printing.
     */
    public void serializePrintf(int number){
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                int firstNumber = number;
                int lastNumber = 0;
                ToastUtils.toast(context.getString(R.string.begin_printf));
                // In column mode, the count is split into full rows and a remainder. For example,
                // 7 labels with 3 columns give firstNumber 2 and lastNumber 1. Outside column
                // mode, the whole count stays in firstNumber.
                if(leidenLabelModel.getEditModel() == LeidenLabelModel.M_COL_MODEL){
                    firstNumber = number / leidenLabelModel.getCol();
                    lastNumber = number % leidenLabelModel.getCol();
                }

                // The model builds the serialized print jobs from both counts.
                List<APLPrinterModel> aplPrinterSerializeModels = leidenLabelModel.getAPLPrinterSerializeModels(LeidenLabelView.this, firstNumber, lastNumber);
                PrintfAPLManager.getInstance(context).printfAPLLabels(aplPrinterSerializeModels, new PrintfResultCallBack() {
                    @Override
                    public void callBack(int result) {
                        printfResultToast(result);
                    }

                    @Override
                    public void progress(int now, int total) {

                    }
                });
            }
        }, 200);
    }

    /**
     * Normal printing.
     */
    public void printf(int number) {
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toast(context.getString(R.string.begin_printf));
                int firstNumber = number;
                int lastNumber = 0;
                if(leidenLabelModel.getEditModel() == LeidenLabelModel.M_COL_MODEL){
                    firstNumber = number / leidenLabelModel.getCol();
                    lastNumber = number % leidenLabelModel.getCol();
                }

                List<APLPrinterModel> models = new ArrayList<>();
                // Full rows use the model for column index col-1, that is all columns, with its
                // number set to firstNumber. A partial row uses index lastNumber-1, added without
                // setting a number. For example, 7 labels with 3 columns give index 2 with number
                // 2, plus index 0. A count of 0 leaves the list empty.
                if(firstNumber != 0){
                    APLPrinterModel aplPrinterModel = leidenLabelModel.getAPLPrinterModel(LeidenLabelView.this, leidenLabelModel.getCol() - 1, false);
                    aplPrinterModel.setNumber(firstNumber);
                    models.add(aplPrinterModel);
                }
                if(lastNumber != 0){
                    models.add(leidenLabelModel.getAPLPrinterModel(LeidenLabelView.this, lastNumber - 1, false));
                }

                PrintfAPLManager.getInstance(context).printfAPLLabels(models, new PrintfResultCallBack() {
                    @Override
                    public void callBack(int result) {
                        printfResultToast(result);
                    }

                    @Override
                    public void progress(int now, int total) {

                    }
                });
            }
        }, 200);

    }

    /**
     * Result 1 means success and 3 means interrupted. Any other value shows the failure message.
     */
    private void printfResultToast(int result) {
        String msg = null;
        if (result == 1) {
            msg = context.getString(R.string.printf_success);
        } else if(result == 3){
            msg = context.getString(R.string.printf_interrupt);
        } else {
            msg = context.getString(R.string.printf_fail);
        }
        DialogUtils.showTipsDialog(msg, null);
    }

    public void initDataByFilePath(String filePath) {
        File file = new File(filePath);
        try {
            String str = FileUtils.readFileToString(file, Charset.defaultCharset());
            // The name is set before parsing, so if parsing throws, the name stays set and the
            // catch below reports the error.
            leidenLabelModel.setCurrentFileName(file.getName());
            leidenLabelModel.initDataByFilePath(str);
            // A label made from a server template (tapped or scanned) gets a name of its own on
            // save, so it does not overwrite another label made from the same template.
            if (file.getAbsolutePath().startsWith(new File(Path.systemLabelPath).getAbsolutePath())) {
                leidenLabelModel.setCurrentFileName(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is written to a crash file, and a toast is shown.
            CrashManager.getInstance().saveCrashInfo2File(context, e);
            ToastUtils.toast("打开模板错误");
        }
    }

    /**
     * Whether or not it is determined that the current template is available for serialisation.
     */
    public boolean isShowSerialize() {
        return leidenLabelModel.isShowSerialize();
    }

    public String isCanCopy() {
        return leidenLabelModel.isCanCopy();
    }

    public boolean copy() {
        return leidenLabelModel.copy();
    }

    /**
     * Update the Excel data and update the Label data based on the new Excel data.
     */
    public boolean changeExcel(String checkExcelPath, XlsModel xlsModel) {
        return leidenLabelModel.changeExcel(checkExcelPath, xlsModel);
    }

    public void addListener(Interfaces.LabelArrChangeListener labelChangeListener){
        leidenLabelModel.addLabelChangeListener(labelChangeListener);
    }

    /**
     * Set the data displayed in Label to the previous row in Excel.
     */
    public void lastContent() {
        leidenLabelModel.lastContent();
    }

    /**
     * Set the data displayed in Label to the next row in Excel.
     */
    public void nextContent() {
        leidenLabelModel.nextContent();
    }

    /**
     * Upload the label template to the server.
     */
    public void upload(){

        // The loading dialog is shown before the worker starts. It is dismissed by the request's
        // complete callback, or in the catch below when building the JSON fails.
        final Dialog dialog = DialogUtils.showLoading(context.getString(R.string.uploading));

        dialog.show();

        ThreadManager.getInstance().thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String template = leidenLabelModel.save(LeidenLabelView.this);
                    JSONObject json = new JSONObject();
                    json.put("template", template);
                    // The server path is fixed. A JSON body with code 200 counts as success;
                    // otherwise the server's message text is shown.
                    NetManager.getInstance().net("/leidenLabelTemplate/updateTemplate", json, new NetManager.RequestInterface() {
                        @Override
                        public void callBack(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if(object.getInt("code") == 200){
                                    ToastUtils.toast(context.getString(R.string.upload_success));
                                }else{
                                    ToastUtils.toast(object.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.toast(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure() {
                            ToastUtils.toast(context.getString(R.string.upload_fail));
                        }

                        @Override
                        public void complete() {
                            dialog.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    // Only a JSONException from building the request is caught here. The dialog is
                    // closed only if it is still showing.
                    e.printStackTrace();
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * This and the label-change callbacks below are left empty. The view reacts only to whChange.
     */
    @Override
    public void editModelChange(int editModel) {

    }

    @Override
    public void colChange(int col) {

    }

    @Override
    public void colSerializeChange(boolean isColSerialize) {

    }

    @Override
    public void isSerialPrintfAfterBackChange(boolean isSerialPrintfAfterBack) {

    }

    @Override
    public void isWholePrintfChange(boolean isWholePrintf) {

    }

    @Override
    public void excelChange(String excelPath, XlsModel xlsModel) {

    }

    @Override
    public void labelNameChange(String labelName) {

    }

    @Override
    public void colWMMChange(int colWMM) {

    }

    @Override
    public void mirrorModelChange(boolean isMirror) {

    }

    @Override
    public void mirrorDireChange(int mirrorDire) {

    }

    @Override
    public void printfDireChange(int printfDire) {

    }

    @Override
    public void mirrorLengthChange(float mirrorLength) {

    }

    @Override
    public void powerChange(String powerMM, float powerPx) {

    }

    @Override
    public void backBitmapChange(String backBitmapPath, Bitmap backBitmap) {

    }
}
