/*
 * Keeps the state of one label being edited: its size in millimetres and the on-screen pixel scale
 * derived from it, the list of placed controllers and which one is current, and print settings
 * such as dot density, direction, mirroring and multi-column layout. Most setters store a value
 * and then hand a runnable to HandleUtils.post that tells every registered LabelArrChangeListener,
 * while selection changes go out through EventBus. Touch handlers hit-test the controller list to
 * select or move controllers, and draw paints the background and the controllers onto a canvas.
 * save and initDataByFilePath turn the whole state into JSON and back. getAPLPrinterModel and
 * getAPLPrinterSerializeModels turn the same state into printer models measured in dots, stepping
 * data-source controllers through their content as copies are made. setMaxW and setMaxH must be
 * called before any size change, because the pixel scale is fitted into that box.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.LeidenBarController;
import com.draterel.leiden.controller.LeidenBaseController;
import com.draterel.leiden.controller.LeidenDateController;
import com.draterel.leiden.controller.LeidenDateSourceController;
import com.draterel.leiden.controller.LeidenFormController;
import com.draterel.leiden.controller.LeidenImageController;
import com.draterel.leiden.controller.LeidenLineController;
import com.draterel.leiden.controller.LeidenQrController;
import com.draterel.leiden.controller.LeidenRectController;
import com.draterel.leiden.controller.LeidenTextController;
import com.draterel.leiden.controller.arrview.LeidenArrView;
import com.draterel.leiden.controller.utils.ImageUtils;
import com.draterel.leiden.custom.view.LeidenLabelView;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.eventbus.SelectControllerChange;
import com.draterel.leiden.eventbus.SelectModelChange;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.LogUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.velnetec.manager.PrintfAPLManager;
import com.velnetec.model.APLPrinterModel;
import com.velnetec.model.APLSmallBitmapModel;
import com.velnetec.model.LeidenPrinterModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeidenLabelModel {


    /**
     * Values NORMAL_MODEL and M_COL_MODEL; in M_COL_MODEL the label is repeated col times across
     * the printed width, with a gap of colWMM millimetres between copies.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditModel {
    }

    public static final int NORMAL_MODEL = 0;
    public static final int M_COL_MODEL = 1;

    /**
     * Print direction codes 1 to 4, which getAPLPrinterModel maps one to one onto the printer's 0,
     * 90, 180 and 270 degree directions.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Dire {
    }

    public static final int DIRE_ZERO = 1;
    public static final int DIRE_NINETY = 2;
    public static final int DIRE_ONE_HUNDRED_EIGHTY = 3;
    public static final int DIRE_TWO_HUNDRED_SEVENTY = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Dire1 {
    }

    public static final int DIRE_TOP = 1;
    public static final int DIRE_BOTTOM = 2;
    public static final int DIRE_LEFT = 3;
    public static final int DIRE_RIGHT = 4;
    /**
     * In SELECT_MODEL_SINGLE, picking a controller deselects the previous one; switching to
     * SELECT_MODEL_DOUBLE selects every controller at once, and switching back deselects them all.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectModel {
    }

    public static final int SELECT_MODEL_SINGLE = 1;
    public static final int SELECT_MODEL_DOUBLE = 2;

    private Context context;
    /**
     * Printer dots per millimetre: 8 for 200 dpi and 11.8 for 300 dpi, set by changePower or by
     * the printer accuracy listener; every printed size is a millimetre value multiplied by this.
     */
    private float power = 8;
    private String currentFileName = null;
    private String currentFilePath = null;
    private LeidenArrView leidenArrView;
    /**
     * addLabelChangeListener replays the current state to a new listener only while this is true.
     */
    private boolean isInit = false;
    private int wMM;
    private int hMM;
    /**
     * On-screen label size, which is wMM and hMM times ratio; only changeSize recomputes it.
     */
    private float wPx;
    private float hPx;
    /**
     * Pixel box the on-screen label is fitted into. With the default 0 for both, the aspect test
     * compares against NaN and fails, so ratio comes out as 0 and the label gets no on-screen
     * size.
     */
    private int maxW = 0;
    private int maxH = 0;
    /**
     * Screen pixels per millimetre, chosen in initRatio.
     */
    private float ratio;
    private String labelName = "新建标签";
    /**
     * getAPLPrinterModel turns this off while it snapshots the view, so the background image is
     * left out of the printed bitmap.
     */
    private boolean isDrawBack = true;
    private boolean isWholePrintf = false;
    private List<Interfaces.LabelArrChangeListener> labelArrChangeListeners = new ArrayList<>();
    /**
     * draw walks this list from the last index to index 0, so index 0 is painted last. Rectangle
     * and form controllers are inserted at index 0 and all others are appended.
     */
    private List<LeidenBaseController> leidenBaseControllers = new ArrayList<>();
    /**
     * The controller that receives move, content and delete commands; null when nothing is picked.
     */
    private LeidenBaseController currentController = null;
    private boolean isMirrorModel = false;//是否镜像
    private boolean isSerialPrintfAfterBack = false;//背面序列化打印
    private float mirrorDeviationLengthMM = 0;//镜像偏移量mm
    private int mirrorDeviationDire = DIRE_ZERO;//镜像偏移象限 方向
    private int selectModel = SELECT_MODEL_SINGLE;
    private int editModel = NORMAL_MODEL;//编辑模式 默认普通模式
    /**
     * Number of copies across the label in M_COL_MODEL; changeCol keeps it between 2 and
     * label_edit_max_col.
     */
    private int col = 2;
    private int colWMM = 2;//列间距
    private boolean isColSerialize = false;//多联标签序列化
    private int printfDire = DIRE_ZERO;//打印方向
    private Bitmap backBitmap = null;//背景图
    private String backBitmapName = null;//背景图名称
    private String excelName;
    private XlsModel xlsModel;
    /**
     * Reused destination rectangle for the background. Only right and bottom are ever set, so left
     * and top stay at 0.
     */
    private RectF rectF = new RectF();

    public void setDrawBack(boolean drawBack) {
        isDrawBack = drawBack;
    }

    /**
     * Returns a message to show when copying is impossible, or null when a controller is current
     * and copy can go ahead.
     */
    public String isCanCopy() {
        if (currentController == null) {
            return context.getString(R.string.please_select_control);
        }
        return null;
    }

    /**
     * When true, isWholeBitmapPrintf prints the whole label as one bitmap. Listeners are told even
     * when the value has not changed.
     */
    public boolean changeIsWholePrintf(final boolean isWholePrintf) {
        this.isWholePrintf = isWholePrintf;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).isWholePrintfChange(isWholePrintf);
                }
            }
        });
        return true;
    }

    public boolean isSerialPrintfAfterBack() {
        return isSerialPrintfAfterBack;
    }

    /**
     * When on, getAPLPrinterSerializeModels rewinds data-source content after it has built its
     * rows.
     */
    public boolean changeSerialPrintfAfterBack(final boolean isSerialPrintfAfterBack) {
        this.isSerialPrintfAfterBack = isSerialPrintfAfterBack;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).isSerialPrintfAfterBackChange(isSerialPrintfAfterBack);
                }
            }
        });
        return true;
    }

    /**
     * Returns false and tells no listener when the value is unchanged. When on, each extra column
     * copy in getAPLPrinterModel advances data-source content, so the copies in one row carry
     * successive records.
     */
    public boolean changeColSerialize(final boolean isColSerialize) {
        if (isColSerialize == this.isColSerialize) return false;
        this.isColSerialize = isColSerialize;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).colSerializeChange(isColSerialize);
                }
            }
        });
        return true;
    }


    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public void setCurrentFilePath(String currentFilePath) {
        this.currentFilePath = currentFilePath;
    }

    /**
     * True as soon as any data-source controller reports that it shows serialized content; false
     * for an empty list.
     */
    public boolean isShowSerialize() {
        for (int i = 0; i < leidenBaseControllers.size(); i++) {
            LeidenBaseController controller = leidenBaseControllers.get(i);
            if (controller instanceof LeidenDateSourceController) {
                LeidenDateSourceController dateSourceController = (LeidenDateSourceController) controller;
                if (dateSourceController.isShowSerialize()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Steps every data-source controller back one record; getAPLPrinterSerializeModels uses it to
     * rewind after printing.
     */
    public void lastContent() {
        for (int i = 0; i < leidenBaseControllers.size(); i++) {
            LeidenBaseController controller = leidenBaseControllers.get(i);
            if (controller instanceof LeidenDateSourceController) {
                LeidenDateSourceController dateSourceController = (LeidenDateSourceController) controller;
                dateSourceController.lastContent();
            }
        }
    }

    /**
     * Steps every data-source controller forward one record; other controller types are skipped.
     */
    public void nextContent() {
        for (int i = 0; i < leidenBaseControllers.size(); i++) {
            LeidenBaseController controller = leidenBaseControllers.get(i);
            if (controller instanceof LeidenDateSourceController) {
                LeidenDateSourceController dateSourceController = (LeidenDateSourceController) controller;
                dateSourceController.nextContent();
            }
        }
    }

    public boolean clearExcel() {
        return changeExcel(null, null);
    }

    /**
     * A null name and a null model, as clearExcel passes, clear the sheet. The listener call reads
     * the name from the field when the runnable runs, but it takes the model from the argument.
     */
    public boolean changeExcel(String excelName, final XlsModel xlsModel) {
        this.excelName = excelName;
        this.xlsModel = xlsModel;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).excelChange(LeidenLabelModel.this.excelName, xlsModel);
                }
            }
        });
        return true;
    }

    /**
     * Clones the current controller by saving it to JSON and rebuilding it through the same
     * factory that loads files. The copy therefore carries every saved property and already points
     * back at this model, and addControllerCopy then places it with the cascading offset. Returns
     * false when nothing is current or the JSON step throws.
     */
    public boolean copy() {
        if (currentController == null) {
            return false;
        }
        try {
            JSONObject jsonObject = currentController.save();
            LeidenBaseController controller = getLeidenBaseController(jsonObject);
            return addControllerCopy(controller);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null bitmap removes the background: draw skips it and save writes no backBitmapString.
     */
    public boolean changeBitmap(final String name, final Bitmap bitmap) {
        backBitmapName = name;
        backBitmap = bitmap;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).backBitmapChange(name, bitmap);
                }
            }
        });
        return true;
    }

    public String getCurrentFileName() {
        return currentFileName;
    }

    public void setCurrentFileName(String currentFileName) {
        this.currentFileName = currentFileName;
    }

    public boolean changeLabelName(String labelName) {
        this.labelName = labelName;
        return true;
    }

    /**
     * Restores a label from the JSON that save writes. wMM, hMM, labelName and leidenControllers
     * must be present, or a JSONException ends the load part way through; the other keys are
     * optional. Controllers are added to the existing list without clearing it.
     */
    public void initDataByFilePath(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        wMM = jsonObject.getInt("wMM");
        hMM = jsonObject.getInt("hMM");
        if (jsonObject.has("isSerialPrintfAfterBack")) {
            isSerialPrintfAfterBack = jsonObject.getInt("isSerialPrintfAfterBack") == 1;
        }
        if (jsonObject.has("currentFileName")) {
            setCurrentFileName(jsonObject.getString("currentFileName"));
        }
        // Needs maxW and maxH already set, since changeSize recomputes ratio and the pixel size.
        changeSize(wMM, hMM);
        changeLabelName(jsonObject.getString("labelName"));
        // Stored as the code 1 or 2 that save writes, which changePower turns back into 8 or 11.8
        // dots per millimetre.
        if (jsonObject.has("power")) {
            changePower(jsonObject.getInt("power"));
        }


        if (jsonObject.has("isMirrorModel")) {
            changeMirrorModel(jsonObject.getInt("isMirrorModel") == 1);
        }
        // The direction is read only when a length is present; save always writes both.
        if (jsonObject.has("mirrorDeviationLengthMM")) {
            changeMirrorDeviationLengthMM((float) jsonObject.getDouble("mirrorDeviationLengthMM"));
            changeMirrorDeviationDire(jsonObject.getInt("mirrorDeviationDire"));
        }
        if (jsonObject.has("selectModel")) {
            changeSelectModel(jsonObject.getInt("selectModel"));
        }
        if (jsonObject.has("editModel")) {
            changeEditModel(jsonObject.getInt("editModel"));
        }
        // Columns are restored only when the saved edit mode is multi-column, which matches save:
        // it writes col, colWMM and colSerialize only in that mode.
        if (editModel == M_COL_MODEL) {
            if (jsonObject.has("col")) {
                // The gap goes first, so col is checked against the saved gap, not the default.
                changeColWMM(jsonObject.getInt("colWMM"));
                changeCol(jsonObject.getInt("col"));
                if (jsonObject.has("colSerialize")) {
                    changeColSerialize(jsonObject.getInt("colSerialize") == 1);
                }
            }
        }
        if (jsonObject.has("printfDire")) {
            changePrintfDire(jsonObject.getInt("printfDire"));
        }
        if (jsonObject.has("backBitmapString")) {
            Bitmap backBitmap = ImageUtils.string2Bitmap(jsonObject.getString("backBitmapString"));
            changeBitmap(jsonObject.getString("backBitmapName"), backBitmap);
        }

        // Rectangle and form controllers go to index 0, as in addController, so those types load
        // in the reverse of their saved order; for example, saved rectangles A then B load as B,
        // A.
        JSONArray jsonArray = jsonObject.getJSONArray("leidenControllers");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject controllerJsonObject = jsonArray.getJSONObject(i);
            LeidenBaseController controller = getLeidenBaseController(controllerJsonObject);
            if (isAddHead(controller)) {
                leidenBaseControllers.add(0, controller);
            } else {
                leidenBaseControllers.add(controller);
            }
        }
    }

    /**
     * Builds a controller from the class name stored under controllerName, binds it to this model,
     * then lets it read its own fields from the JSON. The image controller's bitmap is decoded
     * first because its constructor takes it. An unrecognised name returns null.
     */
    private LeidenBaseController getLeidenBaseController(JSONObject controllerJsonObject) throws JSONException {
        LeidenBaseController controller = null;
        String controllerName = controllerJsonObject.getString("controllerName");
        if (controllerName.equals("LeidenBarController")) {
            controller = new LeidenBarController(context);
        } else if (controllerName.equals("LeidenFormController")) {
            controller = new LeidenFormController(context);
        } else if (controllerName.equals("LeidenImageController")) {
            Bitmap image = ImageUtils.string2Bitmap(controllerJsonObject.getString("bitmap"));
            controller = new LeidenImageController(context, image);
        } else if (controllerName.equals("LeidenLineController")) {
            controller = new LeidenLineController(context);
        } else if (controllerName.equals("LeidenQrController")) {
            controller = new LeidenQrController(context);
        } else if (controllerName.equals("LeidenRectController")) {
            controller = new LeidenRectController(context);
        } else if (controllerName.equals("LeidenTextController")) {
            controller = new LeidenTextController(context);
        } else if (controllerName.equals("LeidenDateController")) {
            controller = new LeidenDateController(context);
        }
        if (controller != null) {
            controller.setLeidenLabelModel(this);
            controller.initDataByJSON(controllerJsonObject);
        }
        return controller;
    }

    /**
     * Serializes the label for a file. power is written as the code 1 when it is 8 and 2
     * otherwise, the background as a string, and column settings only in multi-column mode. Each
     * controller is deselected before it saves, and a snapshot of labelView is stored under bitmap
     * next to the controller array.
     */
    public String save(View labelView) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("wMM", wMM);
        jsonObject.put("hMM", hMM);
        jsonObject.put("labelName", labelName);
        jsonObject.put("isMirrorModel", isMirrorModel ? 1 : 0);
        jsonObject.put("mirrorDeviationLengthMM", mirrorDeviationLengthMM);
        jsonObject.put("mirrorDeviationDire", mirrorDeviationDire);
        jsonObject.put("selectModel", selectModel);
        jsonObject.put("editModel", editModel);

        jsonObject.put("power", power == 8 ? 1 : 2);
        jsonObject.put("isSerialPrintfAfterBack", isSerialPrintfAfterBack ? 1 : 0);
        jsonObject.put("currentFileName", currentFileName);
        if (backBitmap != null) {
            jsonObject.put("backBitmapString", ImageUtils.bitmap2String(backBitmap));
            jsonObject.put("backBitmapName", backBitmapName);
        }

        if (editModel == M_COL_MODEL) {
            jsonObject.put("col", col);
            jsonObject.put("colWMM", colWMM);
            jsonObject.put("colSerialize", isColSerialize ? 1 : 0);
        }

        jsonObject.put("printfDire", printfDire);
        JSONArray dataJsonArray = new JSONArray();
        for (int i = 0; i < leidenBaseControllers.size(); i++) {
            LeidenBaseController baseController = leidenBaseControllers.get(i);
            baseController.cancelDown();
            JSONObject dataJsonObject = baseController.save();
            dataJsonArray.put(dataJsonObject);
        }
        Bitmap bitmap = ImageUtils.getBitmapByView(labelView, false);
        jsonObject.put("bitmap", ImageUtils.bitmap2String(bitmap));
        jsonObject.put("leidenControllers", dataJsonArray);
        return jsonObject.toString();
    }

    /**
     * Always notifies, even when the length has not changed. getDeviationLengthPx scales this
     * length by ratio for the screen.
     */
    public boolean changeMirrorDeviationLengthMM(final float lengthMM) {
        mirrorDeviationLengthMM = lengthMM;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).mirrorLengthChange(lengthMM);//镜像长度  MM
                }
            }
        });
        return true;
    }

    public float getMirrorDeviationLengthMM() {
        return this.mirrorDeviationLengthMM;
    }

    /**
     * Returns false without notifying when the direction is unchanged.
     */
    public boolean changeMirrorDeviationDire(final int dire) {
        if (dire == mirrorDeviationDire) return false;
        mirrorDeviationDire = dire;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).mirrorDireChange(dire);//镜像方向
                }
            }
        });
        return true;
    }

    /**
     * Returns false when the mode is unchanged. Otherwise SelectModelChange is posted first, then
     * every controller is selected in double mode or deselected in single mode, and a
     * LabelViewRefreshEvent asks for a redraw.
     */
    public boolean changeSelectModel(@SelectModel int model) {
        if (model == selectModel) return false;
        selectModel = model;
        EventBus.getDefault().post(new SelectModelChange(model));//选择模式改变
        if (selectModel == SELECT_MODEL_DOUBLE) {
            for (int i = 0; i < leidenBaseControllers.size(); i++) {
                leidenBaseControllers.get(i).select();
            }
        } else {
            for (int i = 0; i < leidenBaseControllers.size(); i++) {
                leidenBaseControllers.get(i).cancelDown();
            }
        }
        EventBus.getDefault().post(new LabelViewRefreshEvent());
        return true;
    }

    public int getMirrorDeviationDire() {
        return mirrorDeviationDire;
    }

    /**
     * Example: a 2 mm offset at ratio 16 gives 32 pixels.
     */
    public float getDeviationLengthPx() {
        return mirrorDeviationLengthMM * getRatio();
    }


    /**
     * Only the accuracy callback does anything: it keeps power in step with the printer's
     * resolution. The listener is active from addListener until removeListener.
     */
    private LeidenPrinterModel.LeidenPrinterModelListener leidenPrinterModelListener = new LeidenPrinterModel.LeidenPrinterModelListener() {
        @Override
        public void beStrippedModelChange(int mode) {

        }

        @Override
        public void beStrippedFeedVolumeChange(int v) {

        }

        @Override
        public void standardFeedVolumeChange(int value) {

        }

        @Override
        public void topDeviationChange(int value) {

        }

        @Override
        public void cutNumberChange(int value) {
        }

        @Override
        public void cutterFeedVolumeChange(int value) {
        }

        @Override
        public void printfModelChange(int p) {

        }

        @Override
        public void printfSpeedChange(int p) {

        }

        @Override
        public void printfMediumChange(int p) {

        }

        @Override
        public void printerAccuracyChange(int p) {
            // 1: 200dpi, 2: 300dpi
            if (p == 1) {
                power = 8;
            } else if (p == 2) {
                power = 11.8f;
            }
        }

        @Override
        public void labelTypeChange(int v) {
        }

        @Override
        public void printfPotencyChange(int potency) {
        }
    };

    public void addListener() {
        PrintfAPLManager.getInstance(context).getLeidenPrinterModel()
                .addLeidenPrinterModelListener(leidenPrinterModelListener);
    }

    public void removeListener() {
        PrintfAPLManager.getInstance(context).getLeidenPrinterModel()
                .removeLeidenPrinterModelListener(leidenPrinterModelListener);
    }

    public int getSelectModel() {
        return selectModel;
    }

    /**
     * Shifts every selected controller by the pixel delta, not just the current one, so in double
     * mode all controllers move together. Always returns true.
     */
    boolean changePositionPx(float dx, float dy) {
        for (int i = 0; i < leidenBaseControllers.size(); i++) {
            LeidenBaseController baseController = leidenBaseControllers.get(i);
            if (baseController.isSelect()) {
                baseController.getBaseModel().changePositionPx(dx, dy);
            }
        }
        return true;
    }

    /**
     * Adds dh pixels to the height of every selected controller.
     */
    boolean changeHPx(float dh) {
        for (int i = 0; i < leidenBaseControllers.size(); i++) {
            LeidenBaseController baseController = leidenBaseControllers.get(i);
            if (baseController.isSelect()) {
                baseController.getBaseModel().changeHPx(dh);
            }
        }
        return true;
    }

    /**
     * Adds dw pixels to the width of every selected controller.
     */
    boolean changeWPx(float dw) {
        for (int i = 0; i < leidenBaseControllers.size(); i++) {
            LeidenBaseController baseController = leidenBaseControllers.get(i);
            if (baseController.isSelect()) {
                baseController.getBaseModel().changeWPx(dw);
            }
        }
        return true;
    }

    /**
     * With nothing current, the first controller in the list becomes current and receives the
     * text. Returns false only when the list is empty; otherwise it returns whatever the
     * controller's changeContent reports.
     */
    public boolean changeContent(String s) {
        if (currentController == null) {
            if (leidenBaseControllers.size() > 0) {
                currentController = leidenBaseControllers.get(0);
            }
        }
        if (currentController == null) return false;
        return currentController.changeContent(s);
    }

    /**
     * A double tap on a controller makes it current, deselecting a different previous one, and
     * forwards the tap to it. A tap on empty space deselects and clears the current controller.
     * Unlike changeCurrentController, this posts no SelectControllerChange event.
     */
    public boolean onDoubleTap(float x, float y) {
        LeidenBaseController controller = getClickController(x, y);
        if (controller != null) {
            if (currentController != null) {
                if (currentController != controller) {
                    currentController.cancelDown();//之前选择的 如果和现在的相同 就不会取消选中
                    currentController = null;
                }
            }
            currentController = controller;
            return controller.onDoubleTap();
        } else {
            if (currentController != null) {
                currentController.cancelDown();
                currentController = null;
            }
        }

        return false;
    }

    public boolean changePrintfDire(final int dire) {
        printfDire = dire;//打印方向
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).printfDireChange(dire);
                }
            }
        });
        return true;
    }

    /**
     * Mirror mode makes isWholeBitmapPrintf print the label as one bitmap.
     */
    public boolean changeMirrorModel(final boolean b) {
        isMirrorModel = b;//是否镜像模式
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).mirrorModelChange(b);
                }
            }
        });
        return true;
    }

    /**
     * Always notifies. save and getAPLPrinterModel read editModel to decide whether the column
     * settings apply.
     */
    public boolean changeEditModel(final int model) {
        editModel = model; //编辑模式
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).editModelChange(model);
                }
            }
        });
        return true;
    }

    /**
     * Rejects a gap outside 1 to label_edit_col_w_mm_max with a toast and false. It also rejects a
     * gap that would make (col - 1) * gap + col * wMM exceed labelMaxW; for example, wMM 40, col 2
     * and gap 2 give 82 mm.
     */
    public boolean changeColWMM(final int colWMM) {
        if (colWMM < 1 || colWMM > ControllerCons.label_edit_col_w_mm_max) {
            ToastUtils.toast(String.format(context.getString(R.string.colWMM_range), 1, ControllerCons.label_edit_col_w_mm_max));
            return false;
        }
        if (((col - 1) * colWMM + col * wMM) > ControllerCons.labelMaxW) {
            ToastUtils.toast(context.getString(R.string.label_max_width_tip, ControllerCons.labelMaxW));
            return false;
        }
        this.colWMM = colWMM;//间距
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).colWMMChange(colWMM);
                }
            }
        });
        return true;
    }

    /**
     * Accepts 2 to label_edit_max_col copies. The width check uses the current gap; for example,
     * col 3, gap 2 and wMM 40 need 124 mm within labelMaxW.
     */
    public boolean changeCol(final int col) {
        if (col <= 1 || col > ControllerCons.label_edit_max_col) {
            ToastUtils.toast(String.format(context.getString(R.string.col_range), 2, ControllerCons.label_edit_max_col));
            return false;
        }
        if ((colWMM * (col - 1) + wMM * col) > ControllerCons.labelMaxW) {
            ToastUtils.toast(context.getString(R.string.label_max_width_tip, ControllerCons.labelMaxW));
            return false;
        }
        this.col = col;//联数
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).colChange(col);
                }
            }
        });
        return true;
    }

    /**
     * A listener that is already present is ignored. When the model is initialised, the new
     * listener first receives the whole current state through direct calls, not posted ones, and
     * only then joins the list.
     */
    public void addLabelChangeListener(final Interfaces.LabelArrChangeListener labelArrChangeListener) {
        if (labelArrChangeListeners.contains(labelArrChangeListener)) {
            return;
        }
        if (isInit()) {
            labelArrChangeListener.whChange(getWMM(), getHMM());
            labelArrChangeListener.labelNameChange(getLabelName());
            labelArrChangeListener.colChange(getCol());
            labelArrChangeListener.colWMMChange(getColWMM());
            labelArrChangeListener.editModelChange(getEditModel());
            labelArrChangeListener.printfDireChange(getPrintfDire());
            labelArrChangeListener.mirrorModelChange(isMirrorModel());
            labelArrChangeListener.mirrorDireChange(getMirrorDeviationDire());
            labelArrChangeListener.mirrorLengthChange(getMirrorDeviationLengthMM());
            labelArrChangeListener.backBitmapChange(backBitmapName, backBitmap);
            labelArrChangeListener.excelChange(excelName, xlsModel);

            // Any power other than exactly 11.8 is reported as 200 dpi.
            labelArrChangeListener.powerChange(this.power == 11.80f ? "300Dip" : "200Dip", this.power);
            labelArrChangeListener.isSerialPrintfAfterBackChange(isSerialPrintfAfterBack());
        }
        labelArrChangeListeners.add(labelArrChangeListener);
    }

    public void removeLabelChangeListener(Interfaces.LabelArrChangeListener labelArrChangeListener) {
        labelArrChangeListeners.remove(labelArrChangeListener);
    }

    /**
     * Unlike changeLabelName, which stores the name silently, this ignores blank or unchanged
     * names and notifies listeners on a real change.
     */
    public void setLabelName(final String labelName) {
        if (StringUtils.isTrimEmpty(labelName)) {
            return;
        }
        if (this.labelName.equals(labelName)) {
            return;
        }
        this.labelName = labelName;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).labelNameChange(labelName);
                }
            }
        });
    }

    public String getLabelName() {
        return labelName;
    }

    /**
     * The current controller supplies its own arrow view. With no controller current, one shared
     * LeidenArrView for the whole label is built on first use and then reused.
     */
    public View getArrView() {
        if (currentController != null) {
            return currentController.getArrView();
        }
        if (leidenArrView != null) {
            return leidenArrView;
        }
        leidenArrView = new LeidenArrView(context, this);
        return leidenArrView;
    }

    public LeidenLabelModel(Context context) {
        this.context = context;
    }


    /**
     * Removes the current controller or, with none current, the last one in the list. Returns
     * false only when nothing is current and the list is empty. No selection event is posted.
     */
    public boolean deleteCurrent() {
        if (currentController != null) {
            leidenBaseControllers.remove(currentController);
            currentController = null;
            return true;
        } else {
            if (leidenBaseControllers.size() != 0) {
                leidenBaseControllers.remove(leidenBaseControllers.size() - 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Rectangle and form controllers go to index 0, so draw paints them after everything else.
     */
    private boolean isAddHead(LeidenBaseController baseController) {
        return baseController instanceof LeidenRectController ||
                baseController instanceof LeidenFormController;
    }

    /**
     * For controllers already bound to this model, as copy produces them; duplicates return false.
     * Each added controller is moved by the shared offset in ControllerCons, which then grows by 3
     * dp on both axes, so successive additions land in a diagonal cascade. The new controller then
     * becomes current.
     */
    public boolean addControllerCopy(LeidenBaseController baseController) {
        if (leidenBaseControllers.contains(baseController)) return false;
        if (isAddHead(baseController)) {
            leidenBaseControllers.add(0, baseController);
        } else {
            leidenBaseControllers.add(baseController);
        }
        baseController.move(ControllerCons.dx, ControllerCons.dy);
        ControllerCons.dx += SizeUtils.dp2px(3);
        ControllerCons.dy += SizeUtils.dp2px(3);
        changeCurrentController(baseController);
        return true;
    }


    /**
     * Works like addControllerCopy, but first binds the controller to this model.
     */
    public boolean addController(LeidenBaseController baseController) {
        if (leidenBaseControllers.contains(baseController)) return false;
        if (isAddHead(baseController)) {
            leidenBaseControllers.add(0, baseController);
        } else {
            leidenBaseControllers.add(baseController);
        }
        baseController.setLeidenLabelModel(this);
        baseController.move(ControllerCons.dx, ControllerCons.dy);
        ControllerCons.dx += SizeUtils.dp2px(3);
        ControllerCons.dy += SizeUtils.dp2px(3);
        changeCurrentController(baseController);
        return true;
    }

    /**
     * Picks the scale that fits the whole label inside maxW by maxH: width decides when the label
     * is relatively wider than the box, otherwise height decides. Example: in an 800 by 600 box, a
     * 50 by 20 mm label gives 2.5 > 1.33, so ratio is 16 and the label is 800 by 320 pixels; a 40
     * by 30 label gives ratio 20.
     */
    private void initRatio() {
        if ((float) wMM / hMM > (float) maxW / maxH) {
            ratio = (float) maxW / wMM;
        } else {
            ratio = (float) maxH / hMM;
        }
        LogUtils.log("TAG", "ratio:" + ratio);
    }

    public void changeWMM(int wMM) {
        changeSize(wMM, hMM);
    }

    public void changeHMM(int hMM) {
        changeSize(wMM, hMM);
    }

    /**
     * Sets both sizes, recomputes ratio and the pixel size from them, and always notifies
     * listeners through whChange.
     */
    public void changeSize(int wMM, int hMM) {
        this.wMM = wMM;
        this.hMM = hMM;
        initRatio();
        wPx = wMM * ratio;
        hPx = hMM * ratio;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelArrChangeListeners.size(); i++) {
                    labelArrChangeListeners.get(i).whChange(getWMM(), getHMM());
                }
            }
        });
    }

    public float getRatio() {
        return ratio;
    }

    public int getMaxW() {
        return maxW;
    }

    public void setMaxW(int maxW) {
        this.maxW = maxW;
    }

    public int getMaxH() {
        return maxH;
    }

    public void setMaxH(int maxH) {
        this.maxH = maxH;
    }

    public int getWMM() {
        return wMM;
    }

    public int getHMM() {
        return hMM;
    }

    public float getWPx() {
        return wPx;
    }

    public float getHPx() {
        return hPx;
    }

    public int getCol() {
        return col;
    }

    public int getColWMM() {
        return colWMM;
    }

    public int getEditModel() {
        return editModel;
    }

    public boolean isMirrorModel() {
        return isMirrorModel;
    }

    /**
     * The background is stretched to the label's pixel size. Controllers are then painted from the
     * last index to index 0, so earlier entries cover later ones.
     */
    public void draw(Canvas canvas) {
        if (backBitmap != null && isDrawBack) {
            rectF.right = getWPx();
            rectF.bottom = getHPx();
            canvas.drawBitmap(backBitmap, null, rectF, null);
        }
        for (int i = leidenBaseControllers.size() - 1; i >= 0; i--) {
            leidenBaseControllers.get(i).draw(canvas);
        }
    }

    /**
     * Moves only the current controller, unlike changePositionPx, which moves every selected one.
     */
    public boolean move(float dx, float dy) {
        if (currentController != null) {
            currentController.move(dx, dy);
            return true;
        }
        return false;
    }

    public boolean clickUp() {
        if (currentController != null) {
            currentController.clickUp();
        }
        return true;
    }

    /**
     * Hit-tests the pixel point and makes the hit controller current; a miss deselects everything.
     * Returns whether a controller is now current.
     */
    public boolean clickDown(float x, float y) {
        LeidenBaseController controller = getClickController(x, y);
        changeCurrentController(controller);
        return currentController != null;
    }

    /**
     * A null argument deselects every controller and clears the current one. Picking the current
     * controller again does nothing and posts no event. In single mode the previous controller is
     * deselected, while in double mode it keeps its selection. Both changing branches post
     * SelectControllerChange.
     */
    private void changeCurrentController(LeidenBaseController newController) {
        if (newController == null) {
            for (int i = 0; i < leidenBaseControllers.size(); i++) {
                LeidenBaseController controller = leidenBaseControllers.get(i);
                controller.cancelDown();
            }
            currentController = null;
            EventBus.getDefault().post(new SelectControllerChange());//选择控制器改变
        } else {
            if (currentController == newController) {
                return;
            }
            if (currentController != null && getSelectModel() == SELECT_MODEL_SINGLE) {
                currentController.cancelDown();
            }
            currentController = newController;
            EventBus.getDefault().post(new SelectControllerChange());//选择控制器改变
        }
    }

    /**
     * Builds labelNumber full rows, each with col - 1 extra copies, and advances every data source
     * once after each row; when leave is not 0, it adds one last row with leave - 1 extra copies.
     * With back serial printing on, it then takes the same number of steps back. Example in
     * multi-column mode with column serializing, labelNumber 3, col 2, leave 0: each row advances
     * 1 inside getAPLPrinterModel plus 1 after it, 6 in all, and the rewind takes 3 × (1 + 1) = 6
     * steps.
     */
    public List<APLPrinterModel> getAPLPrinterSerializeModels(LeidenLabelView leidenLabelView, int labelNumber, int leave) {
        List<APLPrinterModel> copyAPLPrinterModels = new ArrayList<>();
        for (int i = 0; i < labelNumber; i++) {
            APLPrinterModel printerModel = getAPLPrinterModel(leidenLabelView, col - 1, true);
            copyAPLPrinterModels.add(printerModel);
            nextContent();
        }

        if (leave != 0) {
            APLPrinterModel printerModel = getAPLPrinterModel(leidenLabelView, leave - 1, true);
            copyAPLPrinterModels.add(printerModel);
        }
        if (isSerialPrintfAfterBack()) {//背面序列化打印
            for (int i = 0; i < labelNumber; i++) {
                if (editModel != LeidenLabelModel.NORMAL_MODEL) {
                    if (isColSerialize) {
                        for (int j = 0; j < col - 1; j++) {
                            lastContent();
                        }
                    }
                }
                lastContent();
            }
            // The final partial row advanced leave - 1 times inside getAPLPrinterModel and is not
            // followed by nextContent, so only those steps are undone.
            if (editModel != LeidenLabelModel.NORMAL_MODEL) {
                if (leave != 0 && isColSerialize) {
                    for (int i = 0; i < leave - 1; i++) {
                        lastContent();
                    }
                }
            }
        }
        return copyAPLPrinterModels;
    }

    /**
     * Builds one printer row. multiples is the number of extra column copies placed to the right
     * of the first one; isNext lets those copies advance data-source content when column
     * serializing is on. Every controller is deselected first, so the captured state shows no
     * selection.
     */
    public APLPrinterModel getAPLPrinterModel(LeidenLabelView leidenLabelView, int multiples, boolean isNext) {
        for (LeidenBaseController baseController : leidenBaseControllers) {
            baseController.cancelDown();
        }
        APLPrinterModel printerModel = null;
        // The label width in dots covers all copies and gaps: wMM 40, col 3 and gap 2 at power 8
        // give (120 + 4) × 8 = 992. The height is hMM × power in both modes.
        if (editModel == M_COL_MODEL) {
            int col = getCol();
            int colWMM = getColWMM();
            printerModel = new APLPrinterModel();
            printerModel.setMM_TO_PX(power);
            printerModel.setLabelH((int) (getHMM() * power));
            printerModel.setLabelW((int) ((getWMM() * col + colWMM * (col - 1)) * power));
        } else {
            printerModel = new APLPrinterModel();
            printerModel.setMM_TO_PX(power);
            printerModel.setLabelH((int) (getHMM() * power));
            printerModel.setLabelW((int) (getWMM() * power));
        }
        int printfDire = getPrintfDire();
        if (printfDire == LeidenLabelModel.DIRE_ZERO) {
            printerModel.setPrintfDirection(APLPrinterModel.DirectionAngle.ZERO_ANGLE);
        } else if (printfDire == LeidenLabelModel.DIRE_NINETY) {
            printerModel.setPrintfDirection(APLPrinterModel.DirectionAngle.NINETY_ANGLE);
        } else if (printfDire == LeidenLabelModel.DIRE_ONE_HUNDRED_EIGHTY) {
            printerModel.setPrintfDirection(APLPrinterModel.DirectionAngle.ONE_HUNDRED_EIGHTY);
        } else if (printfDire == LeidenLabelModel.DIRE_TWO_HUNDRED_SEVENTY) {
            printerModel.setPrintfDirection(APLPrinterModel.DirectionAngle.TOW_HUNDRED_SEVENTY);
        }
        printerModel.setNumber(1);
        // Whole-bitmap path: the view is captured with the background hidden, placed at 0,0 with
        // its size in dots, and thresholded at 128.
        if (isWholeBitmapPrintf()) {
            APLSmallBitmapModel smallBitmapModel = new APLSmallBitmapModel();
            leidenLabelView.getLeidenLabelModel().setDrawBack(false);
            Bitmap labelBitmap = ImageUtils.getBitmapByView(leidenLabelView, false);//获取bitmap
            leidenLabelView.getLeidenLabelModel().setDrawBack(true);
            smallBitmapModel.setBitmap(labelBitmap);
            smallBitmapModel.setWD((int) (getWMM() * power));
            smallBitmapModel.setHT((int) (getHMM() * power));
            smallBitmapModel.setX(0);
            smallBitmapModel.setY(0);
            smallBitmapModel.setRotate(printerModel.getPrintfDirection());
            smallBitmapModel.setThreshold(128);
            printerModel.addAPLSmallBitmapModel(smallBitmapModel);
            // Each extra copy is a fresh capture of the view, taken after any content advance, at
            // x = (i + 1) × (wMM + gap) millimetres; for example, wMM 40 and gap 2 give x 42 and
            // 84. Copies are given millimetre values and converted with changeReal, while the
            // first bitmap was given dots directly.
            if (this.editModel == M_COL_MODEL) {
                for (int i = 0; i < multiples; i++) {
                    int x = getWMM() * (i + 1) + colWMM * (i + 1);
                    if (isNext) {
                        if (isColSerialize) {
                            for (LeidenBaseController baseController : leidenBaseControllers) {
                                if (baseController instanceof LeidenDateSourceController) {
                                    LeidenDateSourceController dateSourceController = (LeidenDateSourceController) baseController;
                                    dateSourceController.nextContent();
                                }
                            }
                        }
                    }
                    APLSmallBitmapModel copySmallBitmapModel = new APLSmallBitmapModel();
                    labelBitmap = ImageUtils.getBitmapByView(leidenLabelView, false);//获取bitmap
                    copySmallBitmapModel.setBitmap(labelBitmap);
                    copySmallBitmapModel.setWD(getWMM());
                    copySmallBitmapModel.setHT(getHMM());
                    copySmallBitmapModel.setX(x);
                    copySmallBitmapModel.setY(0);
                    copySmallBitmapModel.setRotate(printerModel.getPrintfDirection());
                    copySmallBitmapModel.setThreshold(128);
                    copySmallBitmapModel.changeReal(this.power);
                    printerModel.addAPLSmallBitmapModel(copySmallBitmapModel);
                }
            }
        } else {
            // Per-controller path: each controller supplies its own model, converted to dots. In
            // multi-column mode it supplies a further model per copy, shifted by the same x before
            // conversion. With isNext and column serializing on, data-source controllers advance
            // before each copy, so each copy shows the next record.
            List<APLSmallBitmapModel> copyPrintfAPLModels = new ArrayList<>();
            for (int j = 0; j < leidenBaseControllers.size(); j++) {
                LeidenBaseController leidenController = leidenBaseControllers.get(j);
                APLSmallBitmapModel printfAPLModel = leidenController.getPrintfAPLModel();
                copyPrintfAPLModels.add(printfAPLModel);
                printfAPLModel.changeReal(this.power);

                if (editModel == M_COL_MODEL) {
                    for (int i = 0; i < multiples; i++) {
                        int x = getWMM() * (i + 1) + colWMM * (i + 1);
                        if (isNext) {
                            if (isColSerialize) {
                                if (leidenController instanceof LeidenDateSourceController) {
                                    LeidenDateSourceController dateSourceController = (LeidenDateSourceController) leidenController;
                                    dateSourceController.nextContent();
                                }
                            }
                        }
                        APLSmallBitmapModel smallBitmapModel = leidenController.getPrintfAPLModel();
                        smallBitmapModel.move(x);
                        smallBitmapModel.changeReal(this.power);
                        copyPrintfAPLModels.add(smallBitmapModel);
                    }
                }
            }
            printerModel.addAllAPLSmallBitmapModel(copyPrintfAPLModels);
        }
        return printerModel;
    }

    /**
     * Prints the whole label as one bitmap when mirroring is on, when isWholePrintf forces it,
     * when any form or triangle rectangle is present, or when the controllers' areas add up to
     * more than the label's area. Example: a 40 by 30 mm label (area 1200) with controllers of 30
     * by 20 and 25 by 25 (total 1225) prints as one bitmap.
     */
    private boolean isWholeBitmapPrintf() {
        if (isMirrorModel()) {
            return true;
        }
        if (isWholePrintf) {
            return true;
        }
        float totalArea = 0;
        for (LeidenBaseController baseController : leidenBaseControllers) {
            totalArea += baseController.getBaseModel().gethMM() * baseController.getBaseModel().getwMM();
            if (baseController instanceof LeidenRectController) {
                LeidenRectController rectController = (LeidenRectController) baseController;
                if (rectController.getRectState() == LeidenRectControllerModel.triangle) {
                    return true;
                }
            } else if (baseController instanceof LeidenFormController) {
                return true;
            }
        }
        if (totalArea > getWMM() * getHMM()) {
            return true;
        }
        return false;
    }

    /**
     * Tests from the last index down and returns the first controller whose clickDown accepts the
     * point, or null when none does.
     */
    private LeidenBaseController getClickController(float x, float y) {
        for (int i = leidenBaseControllers.size() - 1; i >= 0; i--) {
            if (leidenBaseControllers.get(i).clickDown(x, y)) {
                return leidenBaseControllers.get(i);
            }
        }
        return null;
    }

    public XlsModel getXlsModel() {
        return xlsModel;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public int getPrintfDire() {
        return printfDire;
    }

    /**
     * Codes other than 1 and 2 leave power unchanged.
     */
    public void changePower(int power) {
        // 1: 200dpi, 2: 300dpi
        if (power == 1) {
            this.power = 8;
        } else if (power == 2) {
            this.power = 11.8f;
        }
    }

}
