/*
 * Keeps a table element on a label as a grid of cells, with one cell controller per cell stored
 * row by row in contentListList. Touches first hit the drag handles between columns or rows, then
 * the cells, and the selected cell then takes content edits, double taps and the attribute panel.
 * Row and column changes, loading and handle drags all rebuild cell rectangles and handle
 * positions through whPositionChange, which scales cells into selectRectF. Removed rows and
 * columns are cached by their "row,col" position, so adding them back restores their cells.
 */
package com.draterel.leiden.controller.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.activity.InputContentActivity;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.LeidenDateSourceController;
import com.draterel.leiden.controller.arrview.LeidenFormArrView;
import com.draterel.leiden.controller.arrview.LeidenFormChildArrView;
import com.draterel.leiden.eventbus.SelectControllerChange;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeidenFormControllerModel extends LeidenDataSourceControllerModel {
    /**
     * Pool of handle rectangles reused by whPositionChange, so that rebuilding the handles does
     * not allocate a new RectF for each one every time.
     */
    private LinkedList<RectF> rectFQueue = new LinkedList<>();
    /**
     * Stroke width of the grid lines, 3 dp in pixels; the grid starts half of it in from the edge
     * so that the outer stroke is not clipped.
     */
    private final int paintW = SizeUtils.dp2px(3);
    int row = 3;
    int col = 3;
    float startXG = paintW / 2.0F;
    float startYG = paintW / 2.0F;
    /**
     * Cells removed by lessRow or lessCol, keyed by getCacheKey of the row and column they held,
     * so that addRow and addCol can bring them back with their content.
     */
    Map<String, FormChildController> formModelMap = new HashMap<>();

    /**
     * Rows of cells: there are row lists, and each of them holds col cells in column order, which
     * the handle index maths in move depends on.
     */
    List<List<FormChildController>> contentListList = new ArrayList<>();

    /**
     * The cell picked by the last clickDown; null means the form as a whole is being edited.
     */
    private FormChildController currentSelectFormChildController = null;

    List<RectF> horizontalRectFs = new ArrayList<>(); //水平方向的拉力控制器点
    List<RectF> verticalRectFs = new ArrayList<>(); //垂直方向的拉力控制器点
    String defaultContent;
    /**
     * Notified of the new row or column count after each add or remove.
     */
    List<Interfaces.LabelFormArrChangeListener> labelFormArrChangeListeners = new ArrayList<>();

    public int getPaintW() {
        return paintW;
    }

    public LeidenFormControllerModel(Context context) {
        super(context.getString(R.string.form), context);
    }

    /**
     * Duplicate registrations are ignored; once the label model is initialised, a new listener
     * gets the current row and column counts at once.
     */
    public void addLabelFormArrChangeListener(Interfaces.LabelFormArrChangeListener labelFormArrChangeListener) {
        if (labelFormArrChangeListeners.contains(labelFormArrChangeListener))
            return;
        labelFormArrChangeListeners.add(labelFormArrChangeListener);
        if (leidenLabelModel.isInit()) {
            labelFormArrChangeListener.rowChange(row);
            labelFormArrChangeListener.colChange(col);
        }
    }

    public void removeLabelFormArrChangeListener(Interfaces.LabelFormArrChangeListener labelFormArrChangeListener) {
        labelFormArrChangeListeners.remove(labelFormArrChangeListener);
    }

    /**
     * True as soon as any single cell shows a serial number; otherwise the form's own setting
     * decides.
     */
    @Override
    public boolean isShowSerialize() {
        for (int i = 0; i < contentListList.size(); i++) {
            List<FormChildController> formChildControllerList = contentListList.get(i);
            for (int j = 0; j < formChildControllerList.size(); j++) {
                FormChildController formChildController = formChildControllerList.get(j);
                if (formChildController.isShowSerialize())
                    return true;
            }
        }
        return super.isShowSerialize();
    }

    //当双击的时候
    public boolean onDoubleTap() {
        if (currentSelectFormChildController != null) {
            InputContentActivity.startActivity((Activity) context, currentSelectFormChildController.getContent());
            return true;
        }
        return false;
    }

    /**
     * Steps every cell to its next data value before the form itself, so that all cells keep
     * moving together.
     */
    @Override
    public boolean nextContent() {
        for (int i = 0; i < contentListList.size(); i++) {
            List<FormChildController> formChildControllerList = contentListList.get(i);
            for (FormChildController formChildController : formChildControllerList
            ) {
                formChildController.nextContent();
            }
        }
        return super.nextContent();
    }

    /**
     * Steps every cell back one data value, then the form itself, like nextContent.
     */
    @Override
    public boolean lastContent() {
        for (int i = 0; i < contentListList.size(); i++) {
            List<FormChildController> formChildControllerList = contentListList.get(i);
            for (FormChildController formChildController : formChildControllerList
            ) {
                formChildController.lastContent();
            }
        }
        return super.lastContent();
    }

    @Override
    public boolean changeContent(String content) {
        if (currentSelectFormChildController != null) {
            currentSelectFormChildController.setContent(content);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean cancelSelect() {
        if (currentSelectFormChildController != null) {
            currentSelectFormChildController.cancelClick();
            currentSelectFormChildController = null;
        }
        return super.cancelSelect();
    }

    /**
     * Key format for formModelMap; for example, row 2 and column 0 give "2,0".
     */
    private String getCacheKey(int row, int col) {
        return row + "," + col;
    }

    /**
     * Rebuilds the grid as two rows: the column names, then the first value of each data list, ""
     * for a column with no values. The second row is indexed up to colData.size(), so it needs at
     * least that many lists. A null model is ignored.
     */
    public void bindExcelData(XlsModel xlsModel) {
        if (xlsModel == null)
            return;
        List<String> colData = xlsModel.getColumnNames();

        List<String> rowData = new ArrayList<>();

        List<String>[] xlsDataAll = xlsModel.getData();
        for (int i = 0; i < xlsDataAll.length; i++) {
            List<String> colDataL = xlsDataAll[i];
            if (colDataL != null && colDataL.size() > 0) {

                rowData.add(colDataL.get(0));
            } else {
                rowData.add("");
            }
        }
        List<List<String>> xlsData = new ArrayList<>();
        xlsData.add(colData);
        xlsData.add(rowData);

        col = colData.size();
        row = 2;

        float itemH = (selectRectF.height() - paintW) / col;
        float itemW = (selectRectF.width() - paintW) / row;
        float tempy = startYG;
        contentListList.clear();
        for (int rIndex = 0; rIndex < row; rIndex++) {
            float tempx = startXG;
            List<FormChildController> formChildControllers = new ArrayList<>();
            for (int cIndex = 0; cIndex < col; cIndex++) {
                RectF rectF = new RectF();
                rectF.left = tempx;
                rectF.top = tempy;
                rectF.right = rectF.left + itemW;
                rectF.bottom = rectF.top + itemH;
                FormChildController formChildController = new FormChildController(leidenLabelModel, context, xlsData.get(rIndex).get(cIndex), rectF);
                formChildControllers.add(formChildController);
                tempx += itemW;
            }
            tempy += itemH;
            contentListList.add(formChildControllers);
        }
        changeWHMM(leidenLabelModel.getWMM() * 4 / 5, leidenLabelModel.getHMM() * 4 / 5);
    }

    /**
     * Hit order: column handles, row handles, cells, then the base class. A handle hit stores 100
     * plus its index for a column boundary or 200 plus its index for a row boundary. move later
     * decodes that index.
     */
    @Override
    public boolean clickDown(float currentMoveX, float currentMoveY) {
        for (int i = 0; i < horizontalRectFs.size(); i++) {
            RectF rectF = horizontalRectFs.get(i);
            if (rectF.contains(currentMoveX, currentMoveY)) {
                setState(100 + i);
                return true;
            }
        }
        for (int i = 0; i < verticalRectFs.size(); i++) {
            RectF rectF = verticalRectFs.get(i);
            if (rectF.contains(currentMoveX, currentMoveY)) {
                setState(200 + i);
                return true;
            }
        }
        // Cells are only hit-tested while the form is already selected, so the first tap selects
        // the whole form and a later tap picks a cell.
        if (state == SELECT_STATE) {
            for (int i = 0; i < contentListList.size(); i++) {
                List<FormChildController> formChildControllerList = contentListList.get(i);
                for (int j = 0; j < formChildControllerList.size(); j++) {
                    FormChildController formChildController = formChildControllerList.get(j);
                    if (formChildController.clickDown(currentMoveX, currentMoveY)) {
                        // Tapping the cell that is already selected keeps it selected and posts no
                        // event.
                        if (formChildController == currentSelectFormChildController)
                            return true;
                        if (currentSelectFormChildController != null) {
                            currentSelectFormChildController.cancelClick();
                        }
                        currentSelectFormChildController = formChildController;
                        // The change event is posted only when the selected cell changes.
                        EventBus.getDefault().post(new SelectControllerChange());
                        return true;
                    }
                }
            }
        }
        return super.clickDown(currentMoveX, currentMoveY);
    }

    @Override
    public boolean move(float moveX, float moveY) {
        // This local value shadows the state field; the value from setState in clickDown picks
        // which kind of drag this is.
        int state = getState();
        if (state >= 100 && state < 200) {
            // Each row adds col-1 column handles, so the index modulo col-1 gives the boundary;
            // with col 3, handle 3 gives 3 % 2 = 1, the edge between columns 1 and 2.
            int colIndex = (state - 100) % (col - 1);
            LogUtils.log("TAG", "index:" + colIndex + " dx:" + moveX);
            FormChildController preFormChildController = contentListList.get(0).get(colIndex);
            FormChildController nextFormChildController = contentListList.get(0).get(colIndex + 1);
            // The drag is allowed only while the left cell keeps right > left and the right cell
            // keeps left < right, so neither cell reaches zero width; row 0 stands in for every
            // row.
            if (preFormChildController.getRectF().right + moveX > preFormChildController.getRectF().left && nextFormChildController.getRectF().left + moveX < nextFormChildController.getRectF().right) {
                // The same shift goes to every row, so column edges stay lined up down the whole
                // grid.
                for (int j = 0; j < row; j++) {
                    contentListList.get(j).get(colIndex).getRectF().right += moveX;
                    contentListList.get(j).get(colIndex + 1).getRectF().left += moveX;
                }
                whPositionChange();
                return true;
            }
            return false;
        } else if (state >= 200) {
            // Each row except the last adds col row handles, so dividing by col gives the row;
            // with col 3, handle 4 gives 4 / 3 = 1, the edge between rows 1 and 2.
            int rowIndex = (state - 200) / (col);
            FormChildController preFormChildController = contentListList.get(rowIndex).get(0);
            FormChildController nextFormChildController = contentListList.get(rowIndex + 1).get(0);
            // As for columns, the drag is refused once either row would close up; column 0 is
            // checked, then all columns move.
            if (preFormChildController.getRectF().bottom + moveY > preFormChildController.getRectF().top && nextFormChildController.getRectF().top + moveY < nextFormChildController.getRectF().bottom) {
                for (int j = 0; j < col; j++) {
                    contentListList.get(rowIndex).get(j).getRectF().bottom += moveY;
                    contentListList.get(rowIndex + 1).get(j).getRectF().top += moveY;
                }
                whPositionChange();
                return true;
            }
            return false;
        }
        return super.move(moveX, moveY);
    }

    @Override
    public JSONObject save() throws JSONException {
        JSONObject root = super.save();
        root.put("row", row);
        root.put("col", col);
        JSONArray formChild = new JSONArray();
        for (int i = 0; i < contentListList.size(); i++) {
            List<FormChildController> formChildControllerList = contentListList.get(i);
            JSONArray data = new JSONArray();
            for (int j = 0; j < formChildControllerList.size(); j++) {
                data.put(formChildControllerList.get(j).save(leidenLabelModel));
            }
            formChild.put(data);
        }
        root.put("formChild", formChild);
        return root;
    }

    @Override
    public void initDataByJSON(JSONObject root) throws JSONException {
        super.initDataByJSON(root);
        row = root.getInt("row");
        col = root.getInt("col");
        contentListList.clear();
        JSONArray formChild = root.getJSONArray("formChild");
        for (int i = 0; i < formChild.length(); i++) {
            List<FormChildController> formChildControllerList = new ArrayList<>();
            JSONArray data = formChild.getJSONArray(i);
            for (int j = 0; j < data.length(); j++) {
                JSONObject formChildJson = data.getJSONObject(j);
                FormChildController formChildController = new FormChildController(leidenLabelModel, context, defaultContent, new RectF());
                formChildController.initDataByJSON(formChildJson, leidenLabelModel);
                formChildControllerList.add(formChildController);
            }
            contentListList.add(formChildControllerList);
        }
        whPositionChange();
    }

    /**
     * The new row is sized at the average row height; for example, a height of 90 px over 3 rows
     * gives 30, so the form's bottom plus 30 must stay within the label's maximum height.
     */
    public boolean addRow() {
        int rowIndex = row;
        float itemH = selectRectF.height() / rowIndex;
        float tempy = selectRectF.bottom + itemH;
        if (tempy <= this.leidenLabelModel.getMaxH()) {
            row++;
        } else {
            ToastUtils.showLong("无法增加行数，已经超过标签的高度");
            return false;
        }
        float itemW = selectRectF.width() / col;
        // The new row starts at the bottom of the current last row, and its cells get the average
        // column width.
        float tempX = startXG;
        tempy = contentListList.get(contentListList.size() - 1).get(0).getRectF().bottom;
        List<FormChildController> formModelList = new ArrayList<>();
        for (int colIndex = 0; colIndex < col; colIndex++) {
            // After the increment, row - 1 is the new row's index, the same key lessRow used when
            // it cached that row.
            String cacheKey = getCacheKey(row - 1, colIndex);
            FormChildController formModel = formModelMap.get(cacheKey);
            if (formModel == null) {
                LogUtils.log("TAG", "formModel == null");
                formModel = new FormChildController(leidenLabelModel, context, defaultContent, new RectF());
            }
            RectF formModelRectF = formModel.getRectF();
            formModelRectF.left = tempX;
            formModelRectF.top = tempy;
            formModelRectF.right = formModelRectF.left + itemW;
            formModelRectF.bottom = formModelRectF.top + itemH;
            formModelList.add(formModel);
        }
        contentListList.add(formModelList);
        // The form grows by the new row's height, so the rows that were already there keep their
        // size.
        changeHPx(itemH);
        // Listeners hear the new count through HandleUtils.post, not inline.
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelFormArrChangeListeners.size(); i++) {
                    labelFormArrChangeListeners.get(i).rowChange(row);
                }
            }
        });
        return true;
    }

    /**
     * At least one row must remain.
     */
    public boolean lessRow() {
        if (row <= 1) {
            ToastUtils.showLong("行数小于等于1 无法减少");
            return false;
        }
        row -= 1;
        List<FormChildController> deleteFormModelList = contentListList.remove(contentListList.size() - 1);
        for (int colIndex = 0; colIndex < col; colIndex++) {
            // The size after removal equals the removed row's index, which matches the key addRow
            // will look up.
            String key = getCacheKey(contentListList.size(), colIndex);
            formModelMap.put(key, deleteFormModelList.get(colIndex));
        }

        // The form shrinks by the height of the row removed.
        changeHPx(-deleteFormModelList.get(0).getRectF().height());
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelFormArrChangeListeners.size(); i++) {
                    labelFormArrChangeListeners.get(i).rowChange(row);
                }
            }
        });
        return true;
    }

    /**
     * Width check like addRow's: the right edge plus one average column width must fit within the
     * label's maximum width.
     */
    public boolean addCol() {
        float itemW = selectRectF.width() / col;
        float tempX = selectRectF.right + itemW;
        if (tempX <= this.leidenLabelModel.getMaxW()) {
            col++;
        } else {
            ToastUtils.showLong("无法增加列数，已经超过标签的宽度");
            return false;
        }
        float itemH = selectRectF.height() / row;
        List<FormChildController> lastRowList = contentListList.get(0);
        // The new column starts at the right edge of row 0's last cell, and each row gets a cell
        // at startYG stacked by average row height.
        tempX = lastRowList.get(lastRowList.size() - 1).getRectF().right;
        float tempy = startYG;
        for (int rowIndex = 0; rowIndex < row; rowIndex++) {
            // After the increment, col - 1 is the new column's index, the key lessCol used for
            // that column's cells.
            String cacheKey = getCacheKey(rowIndex, col - 1);
            FormChildController formModel = formModelMap.get(cacheKey);
            if (formModel == null) {
                LogUtils.log("TAG", "formModel == null");
                formModel = new FormChildController(leidenLabelModel, context, defaultContent, new RectF());
            }
            RectF formModelRectF = formModel.getRectF();
            formModelRectF.left = tempX;
            formModelRectF.top = tempy;
            formModelRectF.right = formModelRectF.left + itemW;
            formModelRectF.bottom = formModelRectF.top + itemH;
            contentListList.get(rowIndex).add(formModel);
        }
        changeWPx(itemW);
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelFormArrChangeListeners.size(); i++) {
                    labelFormArrChangeListeners.get(i).colChange(col);
                }
            }
        });
        return true;
    }

    /**
     * At least one column must remain; the last column's cell is taken out of every row and cached
     * under its "row,col" key.
     */
    public boolean lessCol() {
        if (col <= 1) {
            ToastUtils.showLong("列数小于等于1 无法减少");
            return false;
        }
        col -= 1;
        FormChildController formModel = null;
        for (int i = 0; i < row; i++) {
            formModel = contentListList.get(i).remove(col);
            String key = getCacheKey(i, col);
            formModelMap.put(key, formModel);
        }
        // The form narrows by the width of the last cell removed, from the bottom row.
        if (formModel != null)
            changeWPx(-formModel.getRectF().width());
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelFormArrChangeListeners.size(); i++) {
                    labelFormArrChangeListeners.get(i).colChange(col);
                }
            }
        });
        return true;
    }

    public List<RectF> getHorizontalRectFs() {
        return horizontalRectFs;
    }

    public List<RectF> getVerticalRectFs() {
        return verticalRectFs;
    }

    public List<List<FormChildController>> getContentListList() {
        return contentListList;
    }

    @Override
    public void initData() {
        super.initData();
        startXG = paintW / 2.0F;
        startYG = paintW / 2.0F;
        Activity top = ActivityUtils.getTopActivity();
        float itemH = (selectRectF.height() - paintW) / col;
        float itemW = (selectRectF.width() - paintW) / row;
        float tempy = startYG;
        defaultContent = top.getString(R.string.content);
        for (int rIndex = 0; rIndex < row; rIndex++) {
            float tempx = startXG;
            List<FormChildController> formChildControllers = new ArrayList<>();
            for (int cIndex = 0; cIndex < col; cIndex++) {
                RectF rectF = new RectF();
                rectF.left = tempx;
                rectF.top = tempy;
                rectF.right = rectF.left + itemW;
                rectF.bottom = rectF.top + itemH;
                FormChildController formChildController = new FormChildController(leidenLabelModel, context, defaultContent, rectF);
                formChildControllers.add(formChildController);
                tempx += itemW;
            }
            tempy += itemH;
            contentListList.add(formChildControllers);
        }
    }

    @Override
    public void initWHMM() {
        // A new form starts at four fifths of the label's width and height.
        changeWHMM(leidenLabelModel.getWMM() * 4 / 5f, leidenLabelModel.getHMM() * 4 / 5f);
    }

    @Override
    public View getArrView() {
        if (currentSelectFormChildController != null)
            return currentSelectFormChildController.getArrView();
        return super.getArrView();
    }

    @Override
    public View createView() {
        return new LeidenFormArrView(context, this);
    }

    @Override
    public void whPositionChange() {
        // An empty grid has no totals to divide by, so the layout is left unchanged.
        if (contentListList.size() == 0 || contentListList.get(0).size() == 0)
            return;
        float oldH = 0;
        float oldW = 0;
        for (int i = 0; i < contentListList.size(); i++) {
            oldH += contentListList.get(i).get(0).getRectF().height();
        }
        for (int i = 0; i < contentListList.get(0).size(); i++) {
            oldW += contentListList.get(0).get(i).getRectF().width();
        }
        float modelW = selectRectF.width();
        float modelH = selectRectF.height();

        float tempY = selectRectF.top;

        // Last pass's handles go back into the pool before both lists are rebuilt.
        rectFQueue.addAll(horizontalRectFs);
        rectFQueue.addAll(verticalRectFs);
        horizontalRectFs.clear();
        verticalRectFs.clear();
        for (int i = 0; i < contentListList.size(); i++) {
            float tempX = selectRectF.left;

            List<FormChildController> formChildControllerRowList = contentListList.get(i);
            for (int j = 0; j < formChildControllerRowList.size(); j++) {
                FormChildController formChildController = formChildControllerRowList.get(j);
                RectF formRectF = formChildController.getRectF();
                float itemOldW = formRectF.width();
                float itemOldH = formRectF.height();
                float percentageW = itemOldW / oldW;
                float percentageH = itemOldH / oldH;

                float formRectFNewW = modelW * percentageW;
                formRectF.left = tempX;
                formRectF.top = tempY;
                formRectF.right = formRectF.left + formRectFNewW;
                formRectF.bottom = formRectF.top + (modelH * percentageH);
                tempX += formRectFNewW;

                // A column handle sits on each cell's right edge, halfway down, except in the last
                // column; a row handle sits on each cell's bottom edge, halfway across, except in
                // the last row.
                if (j != col - 1) {
                    RectF rectF = rectFQueue.poll();
                    if (rectF == null)
                        rectF = new RectF();
                    rectF.left = formRectF.right - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
                    rectF.right = rectF.left + ControllerCons.CONTROLLER_SMALL_W_H;
                    rectF.top = formRectF.top + formRectF.height() / 2 - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
                    rectF.bottom = rectF.top + ControllerCons.CONTROLLER_SMALL_W_H;
                    horizontalRectFs.add(rectF);
                }
                if (i != row - 1) {
                    RectF rectF = rectFQueue.poll();
                    if (rectF == null)
                        rectF = new RectF();
                    rectF.top = formRectF.bottom - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
                    rectF.bottom = rectF.top + ControllerCons.CONTROLLER_SMALL_W_H;
                    rectF.left = formRectF.left + formRectF.width() / 2 - ControllerCons.CONTROLLER_SMALL_HALF_W_H;
                    rectF.right = rectF.left + ControllerCons.CONTROLLER_SMALL_W_H;
                    verticalRectFs.add(rectF);
                }
            }
            tempY += formChildControllerRowList.get(0).getRectF().height();
        }
    }

    @Override
    public String getSaveNameKey() {
        return "LeidenFormController";
    }

    @Override
    boolean dataSourceContentChange(String content) {
        if (currentSelectFormChildController != null) {
            return currentSelectFormChildController.leidenDataSourceControllerModel.dataSourceContentChange(content);
        }
        return false;
    }

    @Override
    public String getCurrentContent() {
        if (currentSelectFormChildController == null)
            return "";
        return currentSelectFormChildController.leidenDataSourceControllerModel.getCurrentContent();
    }

    /**
     * One grid cell: its rectangle is in pixels and lives in the parent's layout, its text is its
     * content, and it has its own small data source model for editing.
     */
    public static class FormChildController extends LeidenDateSourceController {
        public LeidenDataSourceControllerModel leidenDataSourceControllerModel;
        String content;
        RectF rectF;
        boolean isSelect = false;

        public FormChildController(LeidenLabelModel leidenLabelModel, Context context, String content, RectF rectF) {
            super(context);
            this.content = content;
            this.rectF = rectF;
            setLeidenLabelModel(leidenLabelModel);
        }

        @Override
        public View getArrView() {
            return model.getArrView();
        }

        public JSONObject save(LeidenLabelModel leidenLabelModel) throws JSONException {
            // Pixels are turned into millimetres by the label ratio; for example, with a ratio of
            // 8 px/mm, left = 40 px is saved as startXMM = 5.
            JSONObject root = new JSONObject();
            float ratio = leidenLabelModel.getRatio();
            float startXMM = rectF.left / ratio;
            float startYMM = rectF.top / ratio;
            float widthMM = rectF.width() / ratio;
            float heightMM = rectF.height() / ratio;
            root.put("startXMM", startXMM);
            root.put("startYMM", startYMM);
            root.put("widthMM", widthMM);
            root.put("heightMM", heightMM);
            root.put("content", content);
            return root;
        }

        public void initDataByJSON(JSONObject formChildJson, LeidenLabelModel leidenLabelModel) throws JSONException {
            // Reverses save: millimetres are multiplied by the ratio back into pixels and written
            // into the existing rectangle object.
            float ratio = leidenLabelModel.getRatio();
            float startXPx = (float) formChildJson.getDouble("startXMM") * ratio;
            float startYPx = (float) formChildJson.getDouble("startYMM") * ratio;
            float widthPx = (float) formChildJson.getDouble("widthMM") * ratio;
            float heightPx = (float) formChildJson.getDouble("heightMM") * ratio;
            rectF.left = startXPx;
            rectF.right = rectF.left + widthPx;
            rectF.top = startYPx;
            rectF.bottom = rectF.top + heightPx;
            content = formChildJson.getString("content");
        }

        @Override
        public boolean isSelect() {
            return isSelect;
        }

        @Override
        public LeidenBaseControllerModel getModel() {
            leidenDataSourceControllerModel = new LeidenDataSourceControllerModel(context.getString(R.string.form_small), context) {
                @Override
                public void initWHMM() {
                }

                @Override
                boolean dataSourceContentChange(String content) {
                    FormChildController.this.setContent(content);
                    return true;
                }

                @Override
                public String getCurrentContent() {
                    return FormChildController.this.content;
                }

                @Override
                public View createView() {
                    return new LeidenFormChildArrView(context, this);
                }

                @Override
                public String getSaveNameKey() {
                    return "";
                }
            };
            return leidenDataSourceControllerModel;
        }

        @Override
        public boolean clickDown(float currentMoveX, float currentMoveY) {
            if (rectF.contains(currentMoveX, currentMoveY)) {
                isSelect = true;
                return true;
            }
            return false;
        }

        public boolean cancelClick() {
            isSelect = false;
            return true;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public RectF getRectF() {
            return rectF;
        }
    }
}
