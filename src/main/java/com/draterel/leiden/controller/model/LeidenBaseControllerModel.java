/*
 * Holds the geometry and state of one element placed on a label: a pixel selection rectangle,
 * three small handle rectangles derived from it, a rotation direction with a pivot point, and a
 * stretch mode that decides which handles respond. Touches enter through clickDownHandleXY, which
 * maps them into the unrotated frame and lets clickDown pick a state by hit-testing. move then
 * routes each drag to a position or size change, clamped to the label's pixel bounds and a minimum
 * size. Each geometry change ends in whPositionBaseChange, which recomputes millimetre sizes,
 * calls the subclass hook and posts listener updates, followed by initSmallRectF to realign the
 * handles. setLeidenLabelModel must run before any geometry method, because it creates the
 * rectangles.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.arrview.LeidenBaseArrView;
import com.draterel.leiden.controller.utils.Utils;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.LogUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.log.module.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LeidenBaseControllerModel {
    /**
     * Stretch modes as tested in clickDown: RIGHT_BOTTOM_MODEL enables the right and bottom
     * handles, RIGHT_MODEL only the right handle, and RIGHT_BOTTOM_ANGLE only the corner handle.
     */
    public static final int RIGHT_BOTTOM_MODEL = 1;
    public static final int RIGHT_MODEL = 2;
    public static final int RIGHT_BOTTOM_ANGLE = 3;
    private String currentText = "基类";
    /**
     * Created lazily by getArrView and then reused for the life of this model.
     */
    private View arrView;
    LeidenLabelModel leidenLabelModel;
    Context context;
    //x margin mm
    float topMarginMM = 0f;
    /**
     * These margin fields are written only inside the runnable posted by whPositionBaseChange, so
     * right after a geometry change they still hold the previous layout until that runnable runs.
     */
    float leftMarginMM = 0f;
    float widthMM = 0f;
    float heightMM = 0f;
    //resize wh for mm
    private float wMM;
    /**
     * Set synchronously in whPositionBaseChange and changeWHMM; save writes these values, not the
     * posted margin fields.
     */
    private float hMM;
    //四个角对应的点
    PointF leftTop = new PointF();
    /**
     * Scratch corners for changePositionPx; when rotated they are replaced by the points returned
     * from Utils.getRotatePointF.
     */
    PointF leftBottom = new PointF();
    PointF rightTop = new PointF();
    PointF rightBottom = new PointF();

    /**
     * Reused for every rotated touch instead of allocating a new point.
     */
    PointF tempClickPoint = new PointF();

    /**
     * The rectangles do not exist yet; they are created when setLeidenLabelModel is called.
     */
    public LeidenBaseControllerModel(String currentText, Context context){
        this.currentText = currentText;
        this.context = context;
    }

    //列表
    List<Interfaces.LabelBaseArrChangeListener> labelBaseArrChangeListeners = new ArrayList<>();

    /**
     * 添加 界面变动事件
     * @param labelBaseArrChangeListener
     */
    public void addLabelBaseArrChangeListener(Interfaces.LabelBaseArrChangeListener labelBaseArrChangeListener){
        // A listener already present is ignored, so it is never notified twice; this also needs
        // leidenLabelModel to be set.
        if(!labelBaseArrChangeListeners.contains(labelBaseArrChangeListener)){
            labelBaseArrChangeListeners.add(labelBaseArrChangeListener);
            if(leidenLabelModel.isInit()) {
                // A new listener gets the current state at once only when the label is
                // initialised; otherwise it waits for the next posted update.
                labelBaseArrChangeListener.positionChange(topMarginMM, leftMarginMM, widthMM, heightMM);
                labelBaseArrChangeListener.rotateChange(getRotate());
                labelBaseArrChangeListener.stretchModelChange(stretchModel);
            }
        }
    }

    /**
     * 解除 界面事件监听
     * @param labelBaseArrChangeListener
     */
    public void removeLabelBaseArrChangeListener(Interfaces.LabelBaseArrChangeListener labelBaseArrChangeListener){
        labelBaseArrChangeListeners.remove(labelBaseArrChangeListener);
    }

    /**
     * 垂直居中
     * @return
     */
    public boolean verticalCenter(){
        // Keeps the height and places the box so its centre matches the label's: with a 400 px
        // label and a 100 px box, top becomes 150 and bottom 250. No bounds clamp is applied.
        float height = selectRectF.height();
        selectRectF.top = leidenLabelModel.getHPx() / 2 - height / 2;
        selectRectF.bottom = selectRectF.top + height;
        //重新设置四个角
        initSmallRectF();
        whPositionBaseChange();
        return true;
    }

    /**
     * 水平居中
     * @return
     */
    public boolean horizonCenter(){
        float width = selectRectF.width();
        // Same as verticalCenter on the x axis: a 300 px wide box on a 500 px label gets left 100
        // and right 400.
        selectRectF.left = leidenLabelModel.getWPx()/2 - width / 2;
        selectRectF.right = selectRectF.left + width;
        //重新设置四个角
        initSmallRectF();
        whPositionBaseChange();
        return true;
    }

    /**
     * Centre used for rotating drawing and touches; captured in changeRotate, shifted by
     * changePositionPx and restored by initDataByJSON.
     */
    protected PointF rotatePoint = new PointF();
    public PointF getRotatePoint() {
        return rotatePoint;
    }

    public int getStretchModel() {
        return stretchModel;
    }

    /**
     * Starts as RIGHT_BOTTOM_MODEL, so right and bottom handles are active.
     */
    int stretchModel = 1;

    /**
     * 旋转
     */
    int rotate = 1;
    /**
     * Direction codes 1 to 4 correspond to 0, 90, 180 and 270 degrees, per getRotateAgree.
     */
    public boolean changeRotate(int rotate){
        // An unchanged direction returns false and posts no notification.
        if(rotate == this.rotate){
            return false;
        }
        if(rotate != 1){
            // The pivot is captured only when leaving the unrotated state, so switching between
            // rotated directions turns around the same centre; for a box from (10,20) to (110,60)
            // it is (60,40).
            if(this.rotate == 1){//原始
                RectF selectRect = getSelectRectF();
                rotatePoint.x = (selectRect.left + selectRect.right)/2;
                rotatePoint.y = (selectRect.top + selectRect.bottom)/2;
            }
        }
        this.rotate = rotate;
        // Listeners read getRotate() when the runnable runs, so two quick changes both report the
        // latest direction.
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelBaseArrChangeListeners.size(); i++) {
                    labelBaseArrChangeListeners.get(i).rotateChange(getRotate());
                }
            }
        });
        return true;
    }

    public int getRotate() {
        return rotate;
    }


    /**
     * 旋转方向对应的角度
     * @return
     */
    public int getRotateAgree(){
        // Any code outside 1 to 4 is treated as unrotated.
        if (rotate == 1) {
            return 0;
        }else if(rotate == 2){
            return 90;
        }else if(rotate == 3){
            return 180;
        }else if(rotate == 4){
            return 270;
        }else {
            return 0;
        }
    }

    public String getCurrentText() {
        return currentText;
    }

    /**
     * 拉伸模式
     */
    public void changeStretchModel(int stretchModel){
        // Unlike changeRotate there is no equality check; each call posts, and each runnable
        // delivers the parameter it was called with.
        this.stretchModel = stretchModel;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelBaseArrChangeListeners.size(); i++) {
                    labelBaseArrChangeListeners.get(i).stretchModelChange(stretchModel);
                }
            }
        });
    }

    public void setLeidenLabelModel(LeidenLabelModel leidenLabelModel) {
        this.leidenLabelModel = leidenLabelModel;
        // Order matters: the rectangles must exist before the subclass sizes them in initWHMM, and
        // initData runs last. Calling this again replaces every rectangle with a new empty one.
        initRectF();
        initWHMM();
        initData();
    }

    /**
     * 初始化
     */
    public void initData(){

    };

    /**
     * Subclass hook that gives the element its starting size; it runs right after the rectangles
     * are created.
     */
    public abstract void initWHMM();

    public void whPositionBaseChange(){
        // The label ratio is pixels per millimetre, so a 240 px wide box at ratio 8 gives 30 mm.
        wMM = selectRectF.width() / leidenLabelModel.getRatio();
        hMM = selectRectF.height() / leidenLabelModel.getRatio();
        // The subclass hook runs synchronously, before listeners hear of the change.
        whPositionChange();
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                // Margins are computed from the rectangle as it is when the runnable runs, not
                // when it was posted.
                float ratio = leidenLabelModel.getRatio();
                RectF selectRect = getSelectRectF();
                topMarginMM = selectRect.top / ratio;
                leftMarginMM = selectRect.left / ratio;
                widthMM = selectRect.width() / ratio;
                heightMM = selectRect.height() / ratio;
                for (int i = 0; i < labelBaseArrChangeListeners.size(); i++) {
                    labelBaseArrChangeListeners.get(i).positionChange(topMarginMM, leftMarginMM, widthMM,heightMM);
                }
            }
        });
    }

    /**
     * Called from whPositionBaseChange after every size or position change, before the handles are
     * realigned.
     */
    public abstract void whPositionChange();

    public View getArrView() {
        if(arrView == null) {
            arrView = createView();
        }
        return arrView;
    }

    public View createView(){
        // Default view; subclasses can override to supply their own.
        return new LeidenBaseArrView(context,this);
    }

    //选区
    RectF selectRectF;
    RectF rightSmallRectF;
    RectF bottomSmallRectF;
    RectF rightBottomAngleRectF;

    /**
     * Each call creates new instances, so a RectF obtained earlier from a getter is no longer
     * updated.
     */
    public void initRectF() {
        selectRectF = new RectF();
        rightSmallRectF = new RectF();
        bottomSmallRectF = new RectF();
        rightBottomAngleRectF = new RectF();
    }

    //0正常状态 不具备任何选择能力 1:选中状态。可以拖动等操作 2：选中右边缩放 3 选中下边操作 4 选中右下角缩放
    public static  int NORMAL_STATE;
    public static int SELECT_STATE = 1;
    public static int SELECT_STATE_RIGHT = 2;
    public static int SELECT_STATE_BOTTOM = 3;
    public static int SELECT_STATE_RIGHT_BOTTOM = 4;

    /**
     * 当前状态
     */
    int state = SELECT_STATE;

    /**
     * 取消状态
     * @return
     */
    public boolean cancelSelect() {
        // move treats NORMAL_STATE the same as SELECT_STATE, so this alone does not stop a drag
        // from moving the element.
        state = NORMAL_STATE;
        return true;
    }

    /**
     * 选中状态
     * @return
     */
    public boolean select() {
        state = SELECT_STATE;
        return true;
    }

    /**
     * 处理上下左右的旋转的情况
     * @param x
     * @param y
     * @return
     */
    public boolean clickDownHandleXY(float x,float y){
        // Handle rectangles stay in the unrotated frame, so a rotated touch is turned back by the
        // negative angle around the pivot before hit-testing; at direction 2 it is rotated by -90
        // degrees.
        if(getRotate() != 1){
            tempClickPoint.x = x;
            tempClickPoint.y = y;
            PointF rotatePointF = Utils.getRotatePointF(getRotatePoint(), tempClickPoint, -getRotateAgree());
            x = rotatePointF.x;
            y = rotatePointF.y;
        }
        return clickDown(x,y);
    }

    /**
     * 按下判断是否选中拖動
     * @param x
     * @param y
     * @return
     */
    public boolean clickDown(float x, float y) {
        // Logs the touch point and the selection rectangle for every press.
        LogUtils.log("TAG","x:"+x+"y:"+y);
        LogUtils.log("TAG","selectRectF:"+selectRectF.toString());
        //取出右边拉伸
        if(stretchModel == RIGHT_BOTTOM_MODEL || stretchModel == RIGHT_MODEL){
            if(rightSmallRectF.contains(x,y)){
                state = SELECT_STATE_RIGHT;
                return true;
            }
        }

        if(stretchModel == RIGHT_BOTTOM_MODEL){
            //取出下边
            if(bottomSmallRectF.contains(x,y)){
                state = SELECT_STATE_BOTTOM;
                return true;
            }
        }


        // The corner handle is active only in RIGHT_BOTTOM_ANGLE mode.
        if(stretchModel == RIGHT_BOTTOM_ANGLE){
            if(rightBottomAngleRectF.contains(x,y)){
                state = SELECT_STATE_RIGHT_BOTTOM;
                return true;
            }
        }

        //取出选择区
        if(selectRectF.contains(x,y)){
            state = SELECT_STATE;
            return true;
        }
        // A miss leaves the current state as it was.
        return false;
    }

    /**
     * 仅仅改变宽高
     * @param wMM
     * @param hMM
     */
    public boolean changeWHMM(float wMM,float hMM){
        // Sizes larger than the label's whole-millimetre size are refused with a toast and no
        // change; if no label is set, only wMM and hMM are stored.
        if(leidenLabelModel != null) {
            int labelWMM = leidenLabelModel.getWMM();
            int labelHMM = leidenLabelModel.getHMM();
            if (wMM > labelWMM || hMM > labelHMM){
                ToastUtils.toast(
                        this.context.getString(R.string.change_label_tip));
                return false;
            }
        }
        this.wMM = wMM;
        this.hMM = hMM;
        if(leidenLabelModel != null) {
            float ratio = leidenLabelModel.getRatio();
            // Left and top stay fixed, so the box grows or shrinks toward the right and bottom,
            // with no pixel bounds clamp.
            selectRectF.right = selectRectF.left + wMM * ratio;
            selectRectF.bottom = selectRectF.top + hMM * ratio;
            // This recomputes wMM and hMM from the rectangle, so the stored values are the
            // pixel-rounded result.
            whPositionBaseChange();
            initSmallRectF();
        }
        return true;
    }

    public boolean move(float dx, float dy) {
        if(state == SELECT_STATE || state == NORMAL_STATE){
            // When the label model's select model is 2, drags go to the label model's own methods
            // rather than this element.
            if (leidenLabelModel.getSelectModel() == 2){
                return leidenLabelModel.changePositionPx(dx, dy);
            }
            return changePositionPx(dx,dy);
        }else if(state == SELECT_STATE_BOTTOM){
            if (leidenLabelModel.getSelectModel() == 2){
                // Edge handles take one delta, the value Utils.maxAsAbs picks from dx and dy.
                return leidenLabelModel.changeHPx(Utils.maxAsAbs(dx,dy));
            }
            return changeHPx(Utils.maxAsAbs(dx,dy));
        }else if(state == SELECT_STATE_RIGHT){
            if (leidenLabelModel.getSelectModel() == 2){
                return leidenLabelModel.changeWPx(Utils.maxAsAbs(dx,dy));
            }
            return changeWPx(Utils.maxAsAbs(dx,dy));
        }else if(state == SELECT_STATE_RIGHT_BOTTOM){
            //等比例变化
            return changeWHPx(dx,dy);
        }
        // Any other state ignores the drag.
        return false;
    }

    /**
     * 修改宽高 dx =dy
     * @param dx
     * @param dy
     * @return
     */
    float minWPx = SizeUtils.dp2px(10);
    /**
     * Floor of 10 dp for both sides, converted to pixels once; every resize method clamps to it.
     */
    float minHPx = SizeUtils.dp2px(10);
    /**
     * Only the larger axis of the drag counts, and one delta is added to both right and bottom;
     * whichever branch runs leaves the final delta in dx. A drag of dx 12, dy -3 grows both sides
     * by 12 before clamping.
     */
    public boolean changeWHPx(float dx, float dy) {
        boolean isHorizontal = Math.abs(dx) > Math.abs(dy);
        if (isHorizontal) {
            // Turned 90 or 270 degrees, the corner's screen x follows the element's height and its
            // y the width, so each axis flips where the other edge's handle does.
            if (getRotateAgree() > 45 && getRotateAgree() < 225) {
                dx = -dx;
            }
            // Shrinking stops at minWPx and growing stops at the label's right edge; a 50 px box
            // with minWPx 30 and dx -40 gets dx -20.
            if (selectRectF.right + dx - selectRectF.left < minWPx){
                dx = -(selectRectF.right - selectRectF.left - minWPx);
            } else if (selectRectF.right + dx > leidenLabelModel.getWPx()) {
                dx = leidenLabelModel.getWPx() - selectRectF.right;
            }
        } else {
            if (getRotateAgree() > 135 && getRotateAgree() < 315) {
                dy = -dy;
            }
            if (selectRectF.bottom + dy - selectRectF.top < minHPx){
                dx = -(selectRectF.bottom - selectRectF.top - minHPx);
            } else if (selectRectF.bottom + dy > leidenLabelModel.getHPx()) {
                dx = leidenLabelModel.getHPx() - selectRectF.bottom;
            } else {
                dx = dy;
            }
        }
        // The same delta on both edges changes width and height by equal pixels.
        selectRectF.right = selectRectF.right + dx;
        selectRectF.bottom = selectRectF.bottom + dx;
        whPositionBaseChange();
        initSmallRectF();
        return true;
    }

    public boolean changeWPx(float dx) {
        // Only a handle drag comes in screen terms; a size set from code is in the element's own.
        if (state == SELECT_STATE_RIGHT && getRotateAgree() > 135 && getRotateAgree() < 315) {
            dx = -dx;
        }
        // Clamped as in changeWHPx: with label width 400, right 380 and dx 50, dx becomes 20 and
        // right ends at 400.
        if (selectRectF.right + dx - selectRectF.left < minWPx){
            dx = -(selectRectF.right - selectRectF.left - minWPx);
        } else if (selectRectF.right + dx > leidenLabelModel.getWPx()) {
            dx = leidenLabelModel.getWPx() - selectRectF.right;
        }
        selectRectF.right = selectRectF.right + dx;
        whPositionBaseChange();
        initSmallRectF();
        return true;
    }

    public boolean changeHPx(float dy) {
        // For the bottom handle the delta flips at 90 and 180 degrees, the codes where the right
        // handle does not flip.
        if (state == SELECT_STATE_BOTTOM && getRotateAgree() > 45 && getRotateAgree() < 225) {
            dy = -dy;
        }
        // Shrinking stops at minHPx and growing stops at the label's bottom.
        if (selectRectF.bottom + dy - selectRectF.top < minHPx){
            dy = -(selectRectF.bottom - selectRectF.top - minHPx);
        } else if (selectRectF.bottom + dy > leidenLabelModel.getHPx()) {
            dy = leidenLabelModel.getHPx() - selectRectF.bottom;
        }
        selectRectF.bottom = selectRectF.bottom + dy;
        whPositionBaseChange();
        initSmallRectF();
        return true;
    }

    /**
     * 移动位置 Px
     * @param dx
     * @param dy
     * @return
     */
    public boolean changePositionPx(float dx, float dy) {
        // 获取label的边界值，以便判断边、
        float labelW = leidenLabelModel.getWPx();
        // Bounds are in pixels and the clamps below keep the rotated shape inside them.
        float labelH = leidenLabelModel.getHPx();

        RectF selectRect = getSelectRectF();
        // Corners are first taken from the unrotated rectangle.
        leftTop.x = selectRect.left;
        leftTop.y = selectRect.top;
        leftBottom.x = selectRect.left;
        leftBottom.y = selectRect.bottom;
        rightTop.x = selectRect.right;
        rightTop.y = selectRect.top;
        rightBottom.x = selectRect.right;
        rightBottom.y = selectRect.bottom;
        float rotateAgree = getRotateAgree();
        // When rotated, each corner is turned around the pivot and renamed by where it lands: at
        // 90 degrees the former left-bottom corner becomes leftTop.
        if (rotateAgree != 0) {
            PointF leftBottomTemp = Utils.getRotatePointF(rotatePoint, leftBottom, rotateAgree);
            PointF leftTopTemp = Utils.getRotatePointF(rotatePoint, leftTop, rotateAgree);
            PointF rightTopTemp = Utils.getRotatePointF(rotatePoint, rightTop, rotateAgree);
            PointF rightBottomTemp = Utils.getRotatePointF(rotatePoint, rightBottom, rotateAgree);
            if (rotateAgree == 90) {
                leftTop = leftBottomTemp;
                leftBottom = rightBottomTemp;
                rightBottom = rightTopTemp;
                rightTop = leftTopTemp;
            } else if (rotateAgree == 180) {
                leftTop = rightBottomTemp;
                leftBottom = rightTopTemp;
                rightTop = leftBottomTemp;
                rightBottom = leftTopTemp;
            } else if (rotateAgree == 270) {
                leftTop = rightTopTemp;
                leftBottom = leftTopTemp;
                rightBottom = leftBottomTemp;
                rightTop = rightBottomTemp;
            }
        }
        // Each axis is clamped by one corner per side: with labelW 400, rightBottom.x 390 and dx
        // 20, dx becomes 10.
        if (rightBottom.x + dx > labelW){
            dx = labelW - rightBottom.x;
        } else if (leftTop.x + dx < 0){
            dx = -leftTop.x;
        }
        if (leftBottom.y + dy > labelH){
            dy = labelH - leftBottom.y;
        } else if (leftTop.y + dy < 0){
            dy = -leftTop.y;
        }
        // The pivot moves with the box so later rotations still centre on it.
        rotatePoint.x += dx;
        rotatePoint.y += dy;
        // The unrotated rectangle is moved; the rotated view follows through the pivot.
        selectRect.offset(dx, dy);
        whPositionBaseChange();
        initSmallRectF();
        return true;
    }

    public LeidenLabelModel getLeidenLabelModel() {
        return leidenLabelModel;
    }

    /**
     * 绘画和点击区域拿出来修正
     */
    public void reInitRightSmallRectF() {
        // The handle starts CONTROLLER_SMALL_HALF_W_H inside the right edge, and its top is offset
        // from the vertical middle of the rect by the same amount.
        rightSmallRectF.left = selectRectF.right - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
        rightSmallRectF.right = rightSmallRectF.left + ControllerCons.CONTROLLER_SMALL_W_H;
        rightSmallRectF.top = selectRectF.top + selectRectF.height()/2 - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
        rightSmallRectF.bottom = rightSmallRectF.top + ControllerCons.CONTROLLER_SMALL_W_H;
    }

    /**
     * The bottom handle straddles the bottom edge: its top is CONTROLLER_SMALL_HALF_W_H above it,
     * and its left is that far from the horizontal middle.
     */
    public void reInitBottomSmallRectF() {
        bottomSmallRectF.left = selectRectF.left + selectRectF.width()/2 - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
        bottomSmallRectF.right = bottomSmallRectF.left + ControllerCons.CONTROLLER_SMALL_W_H;
        bottomSmallRectF.top = selectRectF.bottom - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
        bottomSmallRectF.bottom = bottomSmallRectF.top + ControllerCons.CONTROLLER_SMALL_W_H;
    }

    /**
     * Straddles the bottom-right corner, reaching CONTROLLER_SMALL_HALF_W_H inside both edges.
     */
    public void reInitRightBottomAngleRectF() {
        rightBottomAngleRectF.left = selectRectF.right - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
        rightBottomAngleRectF.right = rightBottomAngleRectF.left + ControllerCons.CONTROLLER_SMALL_W_H;
        rightBottomAngleRectF.top = selectRectF.bottom - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
        rightBottomAngleRectF.bottom = rightBottomAngleRectF.top + ControllerCons.CONTROLLER_SMALL_W_H;
    }

    /**
     * Handles derive from selectRectF, so this must follow any edit to it or hit-testing uses
     * stale areas.
     */
    public void initSmallRectF() {
        reInitRightSmallRectF();
        reInitBottomSmallRectF();
        reInitRightBottomAngleRectF();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the live rectangle; a caller that edits it must also call initSmallRectF and
     * whPositionBaseChange.
     */
    public RectF getSelectRectF() {
        return selectRectF;
    }

    public RectF getRightSmallRectF() {
        return rightSmallRectF;
    }

    /**
     * initSmallRectF writes into whichever instance was set here.
     */
    public void setRightSmallRectF(RectF rightSmallRectF) {
        this.rightSmallRectF = rightSmallRectF;
    }

    public RectF getBottomSmallRectF() {
        return bottomSmallRectF;
    }

    public RectF getRightBottomAngleRectF() {
        return rightBottomAngleRectF;
    }

    public void setBottomSmallRectF(RectF bottomSmallRectF) {
        this.bottomSmallRectF = bottomSmallRectF;
    }

    public float getwMM() {
        return wMM;
    }

    public float gethMM() {
        return hMM;
    }

    /**
     * Saves millimetres: at ratio 8 a box whose left is 80 px stores startXmm 10. wmm and hmm are
     * the last computed wMM and hMM.
     */
    public JSONObject save() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        float ratio = leidenLabelModel.getRatio();
        RectF selectRect = getSelectRectF();
        float startXmm = selectRect.left / ratio;
        float startYmm = selectRect.top / ratio;
        float pxWidth = selectRect.right - selectRect.left;
        // Logs the pixel width through LogManager on every save.
        LogManager.getInstance(context).log("save:" + pxWidth);
        jsonObject.put("controllerName",getSaveNameKey());
        jsonObject.put("wmm",getwMM());
        jsonObject.put("hmm",gethMM());
        jsonObject.put("startXmm",startXmm);
        jsonObject.put("startYmm",startYmm);
        jsonObject.put("stretchModel",stretchModel);
        // The pivot is saved only when rotated; initDataByJSON reads it only in that case.
        if(getRotate() != 1) {
            float mmX = rotatePoint.x/ratio;
            float mmY = rotatePoint.y /ratio;
            jsonObject.put("rotateXmm",mmX);
            jsonObject.put("rotateYmm",mmY);
        }
        jsonObject.put("rotateDire",getRotate());
        return jsonObject;
    }

    public abstract String getSaveNameKey();

    /**
     * Restores in order: stretch mode, size, pivot, direction, then position, so the position
     * clamp uses the restored rotation. The start is applied as an offset through
     * changePositionPx, so it lands at the saved spot only if the rectangle's top-left is at 0,0
     * beforehand.
     */
    public void initDataByJSON(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("stretchModel")) {
            int stretchModel = jsonObject.getInt("stretchModel");
            changeStretchModel(stretchModel);
        }
        float ratio = leidenLabelModel.getRatio();
        // If the saved size exceeds the label, changeWHMM refuses it and the previous size stays.
        changeWHMM((float) jsonObject.getDouble("wmm"), (float) jsonObject.getDouble("hmm"));
        float startXmm = (float)jsonObject.getDouble("startXmm");
        float startYmm = (float)jsonObject.getDouble("startYmm");
        int rotateDire = jsonObject.getInt("rotateDire");
        if(rotateDire != 1){
            if(jsonObject.has("rotateXmm")) {
                float mmX = (float)jsonObject.getDouble("rotateXmm");
                float mmY = (float)jsonObject.getDouble("rotateYmm");
                rotatePoint.x = mmX * ratio;
                rotatePoint.y = mmY * ratio;
            } else {
                // Without a saved pivot, half the rectangle's width and height are used as its
                // coordinates.
                rotatePoint.x = getSelectRectF().width()/2;
                rotatePoint.y = getSelectRectF().height()/2;
            }
        }
        changeRotate(rotateDire);
        changePositionPx(startXmm * ratio, startYmm * ratio);
        // A loaded element starts unselected.
        setState(NORMAL_STATE);
    }

    public float getTopMarginMM() {
        return topMarginMM;
    }

    public float getLeftMarginMM() {
        return leftMarginMM;
    }

    public float getWidthMM() {
        return widthMM;
    }

    public float getHeightMM() {
        return heightMM;
    }

    /**
     * The base model accepts no content change and returns false; subclasses can override.
     */
    public boolean changeContent(String content){
        //修改
        return false;
    }
}
