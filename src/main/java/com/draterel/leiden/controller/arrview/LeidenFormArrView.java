/*
 * Adds row-count and column-count steppers to a table's settings panel. Each stepper's long-press
 * operations ask the model to add or remove a row or column, and a LabelViewRefreshEvent is posted
 * only when the model returns true. The shown counts are not set here; they change when the model
 * calls rowChange or colChange after setListener has registered this view.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenFormControllerModel;
import com.draterel.leiden.controller.utils.ViewUtils;
import com.draterel.leiden.custom.view.LongPressTimeTextView;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;

import org.greenrobot.eventbus.EventBus;

/**
 * 表格的行数设置
 */
public class LeidenFormArrView extends LeidenBaseArrView implements Interfaces.LabelFormArrChangeListener {

    LeidenFormControllerModel leidenFormControllerModel;

    public LeidenFormArrView(Context context, LeidenBaseControllerModel leidenBaseControllerModel) {
        super(context, leidenBaseControllerModel);
        // The constructor requires a LeidenFormControllerModel; any other model fails this cast.
        leidenFormControllerModel = (LeidenFormControllerModel) leidenBaseControllerModel;
    }



    @Override
    protected void initView(LinearLayout linearLayout) {
        // The parent panel's rows come first, then the row stepper, then the column stepper.
        super.initView(linearLayout);
        initRowNumView(linearLayout);
        initColNumView(linearLayout);
    }

    /**
     * 设置表格的监听
     */
    @Override
    void setListener() {
        super.setListener();
        leidenFormControllerModel.addLabelFormArrChangeListener(this);
    }

    @Override
    void removeListener() {
        super.removeListener();
        leidenFormControllerModel.removeLabelFormArrChangeListener(this);
    }

    private TextView rowTextView = null;
    private TextView colTextView = null;
    private TextView lineWTextView = null;

    private void initLineWView(LinearLayout li) {
        lineWTextView = (TextView) ViewUtils.createFiveView(context, li, -1, context.getString(R.string.line_width), "1", new LongPressTimeTextView.LongPressOperation() {
            @Override
            public void Operation() {
            }
        }, new LongPressTimeTextView.LongPressOperation() {
            @Override
            public void Operation() {
            }
        })[1];
        ViewUtils.createLine(context, li);
    }

    private void initColNumView(LinearLayout linearLayout) {
        // Element 1 of the views returned by createFiveView is the value text, which colChange
        // overwrites later.
        colTextView = (TextView) ViewUtils.createFiveView(context, linearLayout, -1, context.getString(R.string.col_num), "1", new LongPressTimeTextView.LongPressOperation() {
            @Override
            public void Operation() {
                if (leidenFormControllerModel.addCol()) {
                    EventBus.getDefault().post(new LabelViewRefreshEvent());
                }
            }
        }, new LongPressTimeTextView.LongPressOperation() {
            @Override
            public void Operation() {
                if (leidenFormControllerModel.lessCol()) {
                    EventBus.getDefault().post(new LabelViewRefreshEvent());
                }
            }
        })[1];
        ViewUtils.createLine(context, linearLayout);
    }

    private void initRowNumView(LinearLayout linearLayout) {
        // The text starts at "1" until the model first reports a row count through rowChange.
        rowTextView = (TextView) ViewUtils.createFiveView(context, linearLayout, -1, context.getString(R.string.row_num), "1", new LongPressTimeTextView.LongPressOperation() {
            @Override
            public void Operation() {
                if (leidenFormControllerModel.addRow()) {
                    EventBus.getDefault().post(new LabelViewRefreshEvent());
                }
            }
        }, new LongPressTimeTextView.LongPressOperation() {
            @Override
            public void Operation() {
                if (leidenFormControllerModel.lessRow()) {
                    EventBus.getDefault().post(new LabelViewRefreshEvent());
                }
            }
        })[1];
        ViewUtils.createLine(context, linearLayout);
    }


    @Override
    public void rowChange(int rowNum) {
        // The count is followed by the localized row unit. For example, 3 is shown as "3" plus the
        // row string.
        rowTextView.setText((rowNum + context.getString(R.string.row)));
    }

    @Override
    public void colChange(int colNum) {
        // The count is followed by the localized column unit.
        colTextView.setText((colNum + context.getString(R.string.col)));
    }


}
