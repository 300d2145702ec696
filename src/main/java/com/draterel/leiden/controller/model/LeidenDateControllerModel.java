/*
 * Keeps a label's date text as a stored timestamp rendered through a combined date and time
 * pattern with TimeUtils.date2String and changeContent. initBaseData loads the choosable patterns
 * from string resources and picks defaults. The format setters rebuild the combined pattern
 * through initTotalFormat, which re-renders the text and queues listener callbacks through
 * HandleUtils.post. A print-time update flag decides whether re-rendering replaces the stored
 * timestamp with the current time. save and initDataByJSON persist the flag, both patterns and the
 * timestamp.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.controller.LeidenDateController;
import com.draterel.leiden.controller.arrview.LeidenDateArrView;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.HandleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeidenDateControllerModel extends LeidenTextControllerModel {
    //是否根据打印时间自动更新
    private boolean printfIsUpdateTime;
    /**
     * 当前日期格式
     */
    private String currentDataFormat = null;
    /**
     * 当前时间格式
     */
    private String currentTimeFormat = null;
    /**
     * 整体的日期时间格式 比如 yyyy-MM-dd HH:mm:ss
     */
    private String totalFormat = null;

    /**
     * 当前时间戳
     */
    private long currentLongTime = System.currentTimeMillis();
    /**
     * 支持的日期格式
     */
    private List<String> dateFormat = null;
    /**
     * 支持的时间格式
     */
    private List<String> timeFormat = null;
    /**
     * 日期属性改变的监听者们
     */
    List<Interfaces.LabelDateArrChangeListener> labelDateArrChangeListeners = new ArrayList<>();


    public LeidenDateControllerModel(LeidenDateController contentController, Context context) {
        super(contentController, context);
    }

    /**
     * Always takes the current time and re-renders with the existing combined pattern. No listener
     * is notified.
     */
    public void updateNewTime() {
        currentLongTime = System.currentTimeMillis();
        changeContent(TimeUtils.date2String(new Date(currentLongTime), totalFormat));
    }

    public String getCurrentDataFormat() {
        return currentDataFormat;
    }

    public String getCurrentTimeFormat() {
        return currentTimeFormat;
    }

    public boolean changePrintfIsUpdateTime(final boolean newPrintfIsUpdateTime) {
        // Returns false without notifying anyone when the value is unchanged. This also covers a
        // restore that carries the current value.
        if (newPrintfIsUpdateTime == printfIsUpdateTime) {
            return false;
        }
        printfIsUpdateTime = newPrintfIsUpdateTime;
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelDateArrChangeListeners.size(); i++) {
                    labelDateArrChangeListeners.get(i).printfIsUpdateTimeChange(newPrintfIsUpdateTime);
                }
            }
        });
        return true;
    }

    public boolean isPrintfIsUpdateTime() {
        return printfIsUpdateTime;
    }

    public List<String> getDateFormat() {
        return dateFormat;
    }

    public List<String> getTimeFormat() {
        return timeFormat;
    }

    public void addLabelDateArrChangeListener(Interfaces.LabelDateArrChangeListener labelDataChangeListener) {
        if (!labelDateArrChangeListeners.contains(labelDataChangeListener)) {
            labelDateArrChangeListeners.add(labelDataChangeListener);
            // A listener that is already registered is ignored. Once the label model is
            // initialised, a new listener immediately receives the flag and a format-change
            // callback.
            if (leidenLabelModel.isInit()) {
                labelDataChangeListener.printfIsUpdateTimeChange(isPrintfIsUpdateTime());
                labelDataChangeListener.totalFormatChange();
            }
        }
    }

    public void removeLabelDateArrChangeListener(Interfaces.LabelDateArrChangeListener labelDataChangeListener) {
        labelDateArrChangeListeners.remove(labelDataChangeListener);
    }

    private void initTotalFormat() {
        // The two patterns are joined by one space. With the empty time pattern chosen at index 0,
        // the result is the date pattern followed by a trailing space.
        totalFormat = currentDataFormat + " " + currentTimeFormat;
        // When the flag is off, the stored timestamp is kept, so a restored label shows its saved
        // time instead of now.
        if (isPrintfIsUpdateTime()) {
            currentLongTime = System.currentTimeMillis();
        }
        changeContent(TimeUtils.date2String(new Date(currentLongTime), totalFormat));
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labelDateArrChangeListeners.size(); i++) {
                    labelDateArrChangeListeners.get(i).totalFormatChange();
                }
            }
        });
    }

    /**
     * 改变日期格式
     */
    public boolean changeCurrentDateFormat(int dateIndex) {
        // The index must fall inside the list filled by initBaseData. Before that call the list is
        // null. Choosing the current pattern returns false and does not re-render.
        String changeCurrentDataFormat = dateFormat.get(dateIndex);
        if (changeCurrentDataFormat.equals(currentDataFormat)) {
            return false;
        }
        currentDataFormat = changeCurrentDataFormat;
        initTotalFormat();
        return true;
    }

    /**
     * 改变时间格式
     */
    public boolean changeCurrentTimeFormat(int timeIndex) {
        String changeCurrentTimeFormat = timeFormat.get(timeIndex);
        // Index 0 always stands for "no time": it is stored as "" whatever its resource text is.
        // Comparing against "" makes a repeated choice of 0 a no-op, while timeFormat.get still
        // bounds-checks the index.
        if ((timeIndex == 0 ? "" : changeCurrentTimeFormat).equals(currentTimeFormat)) {
            return false;
        }
        if (timeIndex == 0) {
            currentTimeFormat = "";
        } else {
            currentTimeFormat = changeCurrentTimeFormat;
        }
        initTotalFormat();
        return true;
    }


    @Override
    public String getSaveNameKey() {
        return "LeidenDateController";
    }

    @Override
    public void initData() {
        super.initData();
        // initBaseData ends by calling initTotalFormat, so a fresh label is rendered with the
        // default patterns as soon as its data is initialised.
        initBaseData();
    }

    @Override
    public View createView() {
        return new LeidenDateArrView(context, this);
    }

    protected void initBaseData() {
        dateFormat = new ArrayList<>();
        dateFormat.add(context.getString(R.string.year_month_day_1));
        dateFormat.add(context.getString(R.string.year_month_day_2));
        dateFormat.add(context.getString(R.string.year_month_day_3));
        dateFormat.add(context.getString(R.string.year_month_day_4));
        dateFormat.add(context.getString(R.string.year_month_day_5));
        dateFormat.add(context.getString(R.string.year_month_day_6));
        dateFormat.add(context.getString(R.string.year_month_day_7));
        dateFormat.add(context.getString(R.string.year_month_day_8));
        dateFormat.add(context.getString(R.string.year_month_day_9));
        dateFormat.add(context.getString(R.string.year_month_day_10));
        dateFormat.add(context.getString(R.string.year_month_day_11));
        timeFormat = new ArrayList<>();
        timeFormat.add(context.getString(R.string.hour_minute_second_0));
        timeFormat.add(context.getString(R.string.hour_minute_second_1));
        timeFormat.add(context.getString(R.string.hour_minute_second_2));
        timeFormat.add(context.getString(R.string.hour_minute_second_3));
        // The defaults are the fifth date entry and the second time entry, read from the same
        // resources the lists use.
        currentDataFormat = context.getString(R.string.year_month_day_4);
        currentTimeFormat = context.getString(R.string.hour_minute_second_1);
        initTotalFormat();
    }

    @Override
    public JSONObject save() throws JSONException {
        JSONObject jsonObject = super.save();
        // Stored as 1 or 0. On restore only the value 1 means true.
        jsonObject.put("printfIsUpdateTime", printfIsUpdateTime ? 1 : 0);
        jsonObject.put("currentDataFormat", currentDataFormat);
        jsonObject.put("currentTimeFormat", currentTimeFormat);
        jsonObject.put("currentLongTime", currentLongTime);
        return jsonObject;
    }

    @Override
    public void initDataByJSON(JSONObject jsonObject) throws JSONException {
        super.initDataByJSON(jsonObject);
        if (jsonObject.has("printfIsUpdateTime")) {
            // The flag is restored before initTotalFormat runs, because it decides whether the
            // saved timestamp or the current time is rendered.
            changePrintfIsUpdateTime(jsonObject.getInt("printfIsUpdateTime") == 1);
        }
        if (jsonObject.has("currentDataFormat")) {
            // Restored patterns are used as they are and are not checked against the lists. A
            // missing key keeps the current value.
            currentDataFormat = jsonObject.getString("currentDataFormat");
        }
        if (jsonObject.has("currentTimeFormat")) {
            currentTimeFormat = jsonObject.getString("currentTimeFormat");
        }
        if (jsonObject.has("currentLongTime")) {
            currentLongTime = jsonObject.getLong("currentLongTime");
        }
        initTotalFormat();
    }
}
