/*
 * Holds the shared behaviour of an editable element on a label canvas. Selection state, moving,
 * saving and loading go to a model that subclasses supply through getModel, and drawing is split
 * between this class and each subclass's drawChildContent. model and basePaint are assigned in
 * setLeidenLabelModel, so it must run before the methods that use them. draw renders the element
 * with its rotation and selection frame, then adds a transformed second copy in mirror mode.
 * getPrintfAPLModel renders the content alone into a white bitmap and converts its position, size
 * and rotation into label units for printing.
 */
package com.draterel.leiden.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenLabelModel;
import com.velnetec.model.APLSmallBitmapModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LeidenBaseController {

    public Context context;
    public LeidenBaseControllerModel model;

    /**
     * Stroke paint for the selection frame and handles, also used by subclasses for their content;
     * it is null until initPaint runs.
     */
    Paint basePaint;

    public LeidenBaseController(Context context) {
        this.context = context;
    }


    public LeidenBaseControllerModel getBaseModel() {
        return model;
    }

    /**
     * Releasing a press always moves the element to the selected state and reports the event as
     * handled.
     */
    public boolean clickUp() {
        model.setState(LeidenBaseControllerModel.SELECT_STATE);
        return true;
    }

    public abstract LeidenBaseControllerModel getModel();

    public JSONObject save() throws JSONException {
        return model.save();
    }

    /**
     * Any state other than normal counts as selected.
     */
    public boolean isSelect() {
        return model.getState() != LeidenBaseControllerModel.NORMAL_STATE;
    }

    public boolean changeContent(String content) {
        return model.changeContent(content);
    }

    /**
     * Order matters: getModel supplies the subclass model, paints are created before the model
     * receives the label, and initData runs last so subclasses can use both.
     */
    public void setLeidenLabelModel(LeidenLabelModel leidenLabelModel) {
        model = getModel();
        initPaint();
        model.setLeidenLabelModel(leidenLabelModel);
        initData();
    }

    void initData() {
    }

    public View getArrView() {
        return model.getArrView();
    }

    void initPaint() {
        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setStrokeWidth(SizeUtils.dp2px(0.5f));
        basePaint.setStyle(Paint.Style.STROKE);
    }


    public boolean cancelDown() {
        return model.cancelSelect();
    }

    public boolean select() {
        return model.select();
    }

    /**
     * By default a double tap is not handled.
     */
    public boolean onDoubleTap() {
        return false;
    }

    public boolean move(float xOff, float yOff) {
        return model.move(xOff, yOff);
    }

    public boolean clickDown(float x, float y) {
        return model.clickDownHandleXY(x, y);
    }

    /**
     * Rotate value 1 means no rotation. Any other value turns the canvas by getRotateAgree degrees
     * around the rotation point for the content and the selection frame, then restores it.
     */
    public void draw(Canvas canvas) {
        final int rotate = model.getRotate();
        int rotateAgree = model.getRotateAgree();
        final PointF rotatePoint = model.getRotatePoint();
        if (rotate != 1) {//旋转
            canvas.save();
            canvas.rotate(rotateAgree, rotatePoint.x, rotatePoint.y);
        }


        drawChildContent(canvas);
        // The frame and the handle bitmaps that match the stretch model appear only while the
        // element is not in the normal state.
        if (model.getState() != LeidenBaseControllerModel.NORMAL_STATE) {
            canvas.drawRect(model.getSelectRectF(), basePaint);
            final int stretchModel = model.getStretchModel();
            if (stretchModel == LeidenBaseControllerModel.RIGHT_MODEL) {
                canvas.drawBitmap(ControllerCons.rightSmallBitmap, null, model.getRightSmallRectF(), basePaint);
            } else if (stretchModel == LeidenBaseControllerModel.RIGHT_BOTTOM_MODEL) {
                canvas.drawBitmap(ControllerCons.rightSmallBitmap, null, model.getRightSmallRectF(), basePaint);
                canvas.drawBitmap(ControllerCons.bottomSmallBitmap, null, model.getBottomSmallRectF(), basePaint);
            } else if (stretchModel == LeidenBaseControllerModel.RIGHT_BOTTOM_ANGLE) {
                canvas.drawBitmap(ControllerCons.rightBottomAngleBitmap, null, model.getRightBottomAngleRectF(), basePaint);
            }
        }


        if (rotate != 1)
            canvas.restore();


        LeidenLabelModel leidenLabelModel = model.getLeidenLabelModel();

        // Mirror mode draws a second copy of the content only, with no frame, about a centre whose
        // x comes from the label's HPx and whose y comes from WPx. That centre shifts by half the
        // deviation length toward the chosen direction: HPx 400 with deviation 40 toward
        // DIRE_BOTTOM gives centerX (400 + 40) / 2 = 220.
        if (leidenLabelModel.isMirrorModel()) {//是否镜像
            canvas.save();

            float centerX = leidenLabelModel.getHPx() / 2.0f;
            float centerY = leidenLabelModel.getWPx() / 2.0f;
            float pxLength = leidenLabelModel.getDeviationLengthPx();

            int mirrorDeviationDire = leidenLabelModel.getMirrorDeviationDire();
            if (mirrorDeviationDire == LeidenLabelModel.DIRE_BOTTOM) {
                centerX = (leidenLabelModel.getHPx() + pxLength) / 2.0f;
            } else if (mirrorDeviationDire == LeidenLabelModel.DIRE_TOP) {
                centerX = (leidenLabelModel.getHPx() - pxLength) / 2.0f;
            } else if (mirrorDeviationDire == LeidenLabelModel.DIRE_LEFT) {
                centerY = (leidenLabelModel.getWPx() - pxLength) / 2.0f;

            } else if (mirrorDeviationDire == LeidenLabelModel.DIRE_RIGHT) {
                centerY = (leidenLabelModel.getWPx() + pxLength) / 2.0f;

            }

            final RectF selectRectF = model.getSelectRectF();


            final float selectRectFCenterX = (selectRectF.left + selectRectF.right) / 2;
            final float selectRectFCenterY = (selectRectF.top + selectRectF.bottom) / 2;

            // In each branch the rotation and translation move the selection centre (sx, sy) to
            // (2*centerY - sx, 2*centerX - sy). Value 1 turns the copy 180°, 2 by 270° and 4 by
            // 90°, while 3 only moves it; with sx 100 and centerY 250 the copy lands at x 400.
            // Other rotate values draw the copy untransformed.
            if (rotate == 1) {//镜像旋转
                canvas.rotate(180f, selectRectFCenterX, selectRectFCenterY);
                canvas.translate((selectRectFCenterX - centerY) * 2, (selectRectFCenterY - centerX) * 2);
            } else if (rotate == 2) {//镜像旋转
                canvas.rotate(270f, selectRectFCenterX, selectRectFCenterY);
                canvas.translate((selectRectFCenterY - centerX) * 2, -((selectRectFCenterX - centerY) * 2));
            } else if (rotate == 3) {//镜像另一面
                canvas.translate(-((selectRectFCenterX - centerY) * 2), -((selectRectFCenterY - centerX) * 2));
            } else if (rotate == 4) {//镜像旋转
                canvas.rotate(90f, selectRectFCenterX, selectRectFCenterY);
                canvas.translate(-((selectRectFCenterY - centerX) * 2), (selectRectFCenterX - centerY) * 2);

            }
            drawChildContent(canvas);
            canvas.restore();
        }
    }

    public void drawChildContent(Canvas canvas) {
    }

    /**
     * Shifts the select rectangle so its top-left is the origin and lets the model recompute
     * positions. It then renders the content into a bitmap one pixel larger than the truncated
     * size (99.6 px wide gives 100). Last, it shifts the rectangle back and recomputes again, so
     * the on-screen layout ends as it began.
     */
    private Bitmap getCurrentBitmap() {
        RectF selectRectF = model.getSelectRectF();
        RectF dupRectF = new RectF(selectRectF);
        selectRectF.offset(-dupRectF.left, -dupRectF.top);
        model.whPositionChange();
        Bitmap bitmap = Bitmap.createBitmap((int) model.getSelectRectF().width() + 1,
                (int) model.getSelectRectF().height() + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        final int white = context.getResources().getColor(R.color.white);
        canvas.drawColor(white);//先填充白色背景
        drawChildContent(canvas);
        selectRectF.offset(dupRectF.left, dupRectF.top);
        model.whPositionChange();
        return bitmap;
    }

    public APLSmallBitmapModel getPrintfAPLModel() {
        APLSmallBitmapModel aplSmallBitmapModel = new APLSmallBitmapModel();

        RectF selectRectF = model.getSelectRectF();
        aplSmallBitmapModel.setBitmap(getCurrentBitmap());

        // Sizes and positions are divided by the label ratio and truncated: with ratio 8, a
        // rectangle 160 px wide at left 80 becomes width 20 at x 10.
        aplSmallBitmapModel.setWD((int) (selectRectF.width() / model.getLeidenLabelModel().getRatio()));


        aplSmallBitmapModel.setHT((int) (selectRectF.height() / model.getLeidenLabelModel().getRatio()));

        float x = selectRectF.left / model.getLeidenLabelModel().getRatio();
        float y = selectRectF.top / model.getLeidenLabelModel().getRatio();
        aplSmallBitmapModel.setX((int) x);
        aplSmallBitmapModel.setY((int) y);

        // Rotate values 1 to 4 map to 0°, 90°, 180° and 270°; any other value leaves the print
        // model's rotation unset.
        int rotate = model.getRotate();
        if (rotate == 1) {
            aplSmallBitmapModel.setRotate(APLSmallBitmapModel.Rotate.ZERO_ANGLE);
        } else if (rotate == 2) {
            aplSmallBitmapModel.setRotate(APLSmallBitmapModel.Rotate.NINETY_ANGLE);
        } else if (rotate == 3) {
            aplSmallBitmapModel.setRotate(APLSmallBitmapModel.Rotate.ONE_HUNDRED_EIGHTY);
        } else if (rotate == 4) {
            aplSmallBitmapModel.setRotate(APLSmallBitmapModel.Rotate.TOW_HUNDRED_SEVENTY);
        }
        PointF rotatePoint = model.getRotatePoint();
        PointF pointF = new PointF();
        pointF.x = rotatePoint.x / model.getLeidenLabelModel().getRatio();
        pointF.y = rotatePoint.y / model.getLeidenLabelModel().getRatio();
        aplSmallBitmapModel.setRotatePoint(pointF);
        aplSmallBitmapModel.setThreshold(128);

        return aplSmallBitmapModel;
    }


    public void initDataByJSON(JSONObject jsonObject) throws JSONException {
        model.initDataByJSON(jsonObject);
    }
}
