/*
 * Adds date settings to the text panel: a date-format row, a time-format row and a switch for
 * printing the current time. Tapping a format row lists the model's formats, and the chosen index
 * goes back to the model; a refresh event is posted only if the model reports a change. The model
 * calls back totalFormatChange and printfIsUpdateTimeChange, which update the shown format texts
 * and the switch icon.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenDateControllerModel;
import com.draterel.leiden.controller.utils.ViewUtils;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.DialogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 日期数据的处理
 */
public class LeidenDateArrView extends LeidenTextArrView implements Interfaces.LabelDateArrChangeListener {
    private TextView timeFormatTextView;
    private TextView dateFormatTextView;
    private ImageView printfImageView;


    LeidenDateControllerModel leidenDateControllerModel = null;

    public LeidenDateArrView(Context context, LeidenBaseControllerModel leidenBaseControllerModel) {
        super(context, leidenBaseControllerModel);
        // The constructor requires a LeidenDateControllerModel; any other model fails this cast.
        leidenDateControllerModel = (LeidenDateControllerModel) leidenBaseControllerModel;
    }

    @Override
    protected void initView(LinearLayout linearLayout) {
        // The inherited text rows come first. Date format, time format and the print switch
        // follow, each separated by a line.
        super.initView(linearLayout);
        initDateArrView(linearLayout);
        ViewUtils.createLine(context,linearLayout);
        initTimeArrView(linearLayout);
        ViewUtils.createLine(context,linearLayout);
        initIsUpdatePrintfArrView(linearLayout);
        ViewUtils.createLargeLine(context, linearLayout);
    }

    private void initIsUpdatePrintfArrView(LinearLayout linearLayout) {
        // The switch starts off. Toggling it only informs the model and posts no refresh event;
        // the icon is updated through printfIsUpdateTimeChange.
        View[] views = ViewUtils.createTwoView(context, linearLayout, -1, context.getString(R.string.is_printf_new_time), false, new ViewUtils.OpenAndCloseChangeListener() {
            @Override
            public void change(boolean isOpen) {
                leidenDateControllerModel.changePrintfIsUpdateTime(isOpen);
            }
        });
        printfImageView = (ImageView) views[1];
    }

    private void initDateArrView(LinearLayout linearLayout) {
        View[] views = ViewUtils.createOneView(context, linearLayout, -1, context.getString(R.string.date_format), "", null);
        dateFormatTextView = (TextView) views[1];
        views[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is fetched on each tap, and the picked index is passed back as a
                // position in this same list.
                List<String> dateFormats = leidenDateControllerModel.getDateFormat();
                DialogUtils.showListDialog(dateFormats.toArray(new String[0]), new DialogUtils.ClickIndexCallBackListener() {
                    @Override
                    public boolean callBack(int index) {
                        // The label is redrawn only when the model accepts the new date format.
                        if (leidenDateControllerModel.changeCurrentDateFormat(index)) {
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                        return true;
                    }
                });


            }
        });
    }

    private void initTimeArrView(LinearLayout linearLayout) {
        View[] views = ViewUtils.createOneView(context, linearLayout, -1, context.getString(R.string.time_format), "", null);
        timeFormatTextView = (TextView) views[1];
        views[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is fetched on each tap, and the picked index is passed back as a
                // position in this same list.
                List<String> timeFormats = leidenDateControllerModel.getTimeFormat();
                DialogUtils.showListDialog(timeFormats.toArray(new String[0]), new DialogUtils.ClickIndexCallBackListener() {
                    @Override
                    public boolean callBack(int index) {
                        // The label is redrawn only when the model accepts the new time format.
                        if (leidenDateControllerModel.changeCurrentTimeFormat(index)) {
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                        return true;
                    }
                });


            }
        });
    }

    @Override
    void setListener() {
        super.setListener();
        leidenDateControllerModel.addLabelDateArrChangeListener(this);
    }

    @Override
    void removeListener() {
        super.removeListener();
        leidenDateControllerModel.removeLabelDateArrChangeListener(this);
    }

    @Override
    public void totalFormatChange() {
        // Any format change refreshes both texts together from the model's current date and time
        // formats.
        String dateFormat = leidenDateControllerModel.getCurrentDataFormat();
        String timeFormat = leidenDateControllerModel.getCurrentTimeFormat();
        dateFormatTextView.setText(dateFormat);
        timeFormatTextView.setText(timeFormat);
    }

    @Override
    public void printfIsUpdateTimeChange(boolean newTime) {
        // Shows the open icon when the printed time is updated, and the close icon otherwise.
        if (newTime) {
            printfImageView.setImageResource(R.drawable.open);
        } else {
            printfImageView.setImageResource(R.drawable.close);
        }
    }
}
