/*
 * Holds a label's serial-number data source in one of three modes: none, a list of column values
 * with a cursor, or a counter with a prefix and a step. Each change method switches the mode,
 * resets the fields of the other modes, posts a ShowSerializeEvent and queues a callback to every
 * registered listener through HandleUtils.post. nextContent and lastContent move through the
 * active source and pass the resulting text to the subclass's dataSourceContentChange. save and
 * initDataByJSON write and restore only the fields of the active mode.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;

import com.draterel.leiden.eventbus.ShowSerializeEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.HandleUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LeidenDataSourceControllerModel extends LeidenContentControllerModel {
    public final static int NO_MODEL = 0;
    public final static int EXCEL_MODEL = 1;
    public final static int PROGRESSIVE_MODEL = 2;
    /**
     * Selects which of the mode-specific fields below are meaningful. Each change method resets
     * the fields that belong to the other modes.
     */
    private int currentSerializeModel = NO_MODEL;

    /**
     * 自增模式的前缀
     */
    private String prefix = "";
    /**
     * excel模式下当前的编号
     */
    private int index = 0;
    /**
     * 当前显示的编号 自增模式使用
     */
    private int currentNum = 0;

    /**
     * 自增模式每次的增量
     */
    private int progressiveNum;

    /**
     * 当前excel名字
     */
    private String excelColName;

    /**
     * excel内容
     */
    List<String> excelContents;

    /**
     * Source-retained marker with no members, so it is discarded at compile time and does not
     * restrict which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SerializeModel {
    }

    /**
     * 数据源改变的监听者们
     */
    List<Interfaces.LabelDataSourceArrChangeListener> labelDataSourceArrChangeListeners = new ArrayList<>();

    public LeidenDataSourceControllerModel(String name, Context context) {
        super(name, context);
    }

    @Override
    public JSONObject save() throws JSONException {
        JSONObject jsonObject = super.save();
        // In NO_MODEL only this key is written, so a restore of that mode keeps whatever counter
        // or column fields the object already holds.
        jsonObject.put("serializeModel", currentSerializeModel);
        if (currentSerializeModel == PROGRESSIVE_MODEL) {
            jsonObject.put("progressiveNum", progressiveNum);
            jsonObject.put("prefix", prefix);
            jsonObject.put("currentNum", currentNum);
        } else if (currentSerializeModel == EXCEL_MODEL) {
            jsonObject.put("excelColName", excelColName);
            jsonObject.put("excelIndex", index);
            // The column values are written as a JSON array, so a value may hold ",". initDataByJSON
            // still reads the older form, the values joined with "," into one string.
            jsonObject.put("excelContents", new JSONArray(excelContents));
        }
        return jsonObject;
    }

    @Override
    public void initDataByJSON(JSONObject jsonObject) throws JSONException {
        super.initDataByJSON(jsonObject);
        if (jsonObject.has("serializeModel")) {
            currentSerializeModel = jsonObject.getInt("serializeModel");
            if (currentSerializeModel == PROGRESSIVE_MODEL) {
                // Restoring goes through changeProgressiveModel, so listeners are notified and the
                // event is posted again. If "currentNum" is absent, the existing currentNum, 0 by
                // default, is passed along.
                progressiveNum = jsonObject.getInt("progressiveNum");
                prefix = jsonObject.getString("prefix");
                if (jsonObject.has("currentNum")) {
                    currentNum = jsonObject.getInt("currentNum");
                }
                changeProgressiveModel(prefix, currentNum, progressiveNum);
            } else if (currentSerializeModel == EXCEL_MODEL) {
                // Column mode is restored by setting the fields directly. No event is posted, no
                // listener is notified, and dataSourceContentChange is not called.
                if (jsonObject.has("excelColName"))
                    excelColName = jsonObject.getString("excelColName");
                if (jsonObject.has("excelIndex"))
                    index = jsonObject.getInt("excelIndex");
                if (jsonObject.has("excelContents")) {
                    JSONArray allContent = jsonObject.optJSONArray("excelContents");
                    excelContents = new ArrayList<>();
                    if (allContent == null) {
                        // A limit of -1 keeps trailing empty values, so "a,,b," becomes four
                        // entries: a, empty, b, empty.
                        excelContents.addAll(Arrays.asList(jsonObject.getString("excelContents").split(",", -1)));
                    } else {
                        for (int i = 0; i < allContent.length(); i++) {
                            excelContents.add(allContent.getString(i));
                        }
                    }
                }
            }
        }
    }

    @Override
    public float getOriginWHRatio() {
        return 1;
    }

    public int getProgressiveNum() {
        return progressiveNum;
    }

    public int getCurrentSerializeModel() {
        return currentSerializeModel;
    }

    /**
     * Keeps the current number and prefix and only shifts the step. For example, a step of 1
     * becomes 0, and a step of 0 becomes -1, which makes nextContent count down. Listeners are
     * re-notified because the change goes through changeProgressiveModel.
     */
    public boolean lessProgressiveNum() {
        changeProgressiveModel(prefix, currentNum, progressiveNum - 1);
        return true;
    }

    public boolean addProgressiveNum() {
        changeProgressiveModel(prefix, currentNum, progressiveNum + 1);
        return true;
    }

    public abstract String getCurrentContent();

    /**
     * A listener that is already registered is ignored. A new listener gets the current mode
     * replayed at once, but only after the label model is initialised; before that it waits for
     * the next change.
     */
    public void addLabelDataSourceChangeListener(Interfaces.LabelDataSourceArrChangeListener labelDataSourceArrChangeListener) {
        if (!labelDataSourceArrChangeListeners.contains(labelDataSourceArrChangeListener)) {
            labelDataSourceArrChangeListeners.add(labelDataSourceArrChangeListener);
            if (leidenLabelModel.isInit()) {
                if (currentSerializeModel == NO_MODEL) {
                    labelDataSourceArrChangeListener.dateSourceNoModel();
                } else if (currentSerializeModel == EXCEL_MODEL) {
                    labelDataSourceArrChangeListener.dataSourceExcelModel(excelColName);
                } else if (currentSerializeModel == PROGRESSIVE_MODEL) {
                    labelDataSourceArrChangeListener.dataSourceProgressiveModel(String.valueOf(progressiveNum));
                }
            }
        }
    }

    public void removeLabelDataSourceChangeListener(Interfaces.LabelDataSourceArrChangeListener labelDataSourceArrChangeListener) {
        labelDataSourceArrChangeListeners.remove(labelDataSourceArrChangeListener);
    }


    public boolean setPrefix(String prefix) {
        this.prefix = prefix;
        return true;
    }

    // 下一个内容
    public boolean nextContent() {
        if (currentSerializeModel == NO_MODEL) {
            return false;
        }
        if (currentSerializeModel == EXCEL_MODEL) {
            // The cursor stops at the last entry. With 3 values and index 2, this returns false
            // and the index stays at 2.
            if (excelContents == null || index >= excelContents.size() - 1) {
                return false;
            } else {
                return dataSourceContentChange(excelContents.get(++index));
            }
        }
        if (currentSerializeModel == PROGRESSIVE_MODEL) {
            currentNum += progressiveNum;
            int negative = 0;
            if (currentNum < 0) {
                negative = 1;
            }
            // The minus sign goes before the prefix. With prefix "A", currentNum 1 and step -3,
            // the number becomes -2 and the text is "-A2". With step 2 from 5, the text is "A7".
            return dataSourceContentChange((negative == 1 ? "-" : "") + prefix + Math.abs(currentNum));
        }
        return false;
    }

    // 上一个内容
    public boolean lastContent() {
        if (currentSerializeModel == NO_MODEL) {
            return false;
        }
        if (currentSerializeModel == EXCEL_MODEL) {
            if (index > 0) {
                // The cursor is pre-decremented, so the entry before the current one is shown. At
                // index 0 the call returns false and nothing changes.
                return dataSourceContentChange(excelContents.get(--index));
            } else {
                return false;
            }
        }
        if (currentSerializeModel == PROGRESSIVE_MODEL) {
            // This undoes one step of nextContent. From 7 with step 2, the number becomes 5.
            currentNum -= progressiveNum;
            int negative = 0;
            if (currentNum < 0) {
                negative = 1;
            }
            return dataSourceContentChange((negative == 1 ? "-" : "") + prefix + Math.abs(currentNum));
        }
        return false;
    }

    // 切换为单个
    public boolean changeNoModel() {
        excelContents = null;
        currentSerializeModel = NO_MODEL;
        progressiveNum = 0;
        excelColName = null;
        index = 0;
        currentNum = 0;
        setPrefix("");
        // The EventBus event is posted synchronously. The listener callbacks are wrapped in a
        // Runnable for HandleUtils.post, so they run outside this call.
        EventBus.getDefault().post(new ShowSerializeEvent());
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelDataSourceArrChangeListeners.size(); i++) {
                    labelDataSourceArrChangeListeners.get(i).dateSourceNoModel();
                }
            }
        });
        return true;
    }

    /**
     * 判断是否展示序列号
     */
    public boolean isShowSerialize() {
        return getCurrentSerializeModel() != NO_MODEL;
    }

    // 切换为excel模式
    public boolean changeExcelModel(final String requestExcelColName, List<String> contents) {
        excelColName = requestExcelColName;
        // The list is stored by reference and the cursor is reset to its first entry.
        excelContents = contents;
        currentSerializeModel = EXCEL_MODEL;
        progressiveNum = 0;
        index = 0;
        setPrefix("");
        EventBus.getDefault().post(new ShowSerializeEvent());
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelDataSourceArrChangeListeners.size(); i++) {
                    labelDataSourceArrChangeListeners.get(i).dataSourceExcelModel(requestExcelColName);
                }
            }
        });
        // The first value is shown straight away. An empty list switches the mode but leaves the
        // content unchanged and returns true.
        if (contents.size() > 0) {
            return dataSourceContentChange(contents.get(0));
        } else {
            return true;
        }
    }

    // 切换为渐进模式
    public boolean changeProgressiveModel(String currentPrefix, int requestCurrentNum, final int requestProgressiveNum) {
        excelColName = null;
        excelContents = null;
        currentSerializeModel = PROGRESSIVE_MODEL;
        progressiveNum = requestProgressiveNum;
        currentNum = requestCurrentNum;
        // The content is not updated here. The first text appears on the next nextContent or
        // lastContent call, which applies the step before formatting.
        setPrefix(currentPrefix);
        index = 0;
        EventBus.getDefault().post(new ShowSerializeEvent());
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelDataSourceArrChangeListeners.size(); i++) {
                    labelDataSourceArrChangeListeners.get(i).dataSourceProgressiveModel(String.valueOf(requestProgressiveNum));
                }
            }
        });
        return true;
    }

    /**
     * Receives each new serial text. Its return value is what the navigation and change methods
     * return.
     */
    abstract boolean dataSourceContentChange(String newContent);
}
