/*
 * Builds the data-type section of a label's settings panel: a three-option selector (manual input,
 * serial number, spreadsheet column), a step row and a column-name row. Taps on these rows call
 * the data-source controller model. When the model changes, it calls back the three listener
 * methods, and these run selectDataTypeView to show the matching rows, highlight the chosen option
 * and scroll the section into view. A LabelViewRefreshEvent goes out on EventBus after step or
 * column changes, but only when the model reports a change. setListener registers this view with
 * the model and removeListener unregisters it.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.XlsListShowActivity;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenDataSourceControllerModel;
import com.draterel.leiden.controller.model.XlsModel;
import com.draterel.leiden.controller.utils.ViewUtils;
import com.draterel.leiden.custom.view.LongPressTimeTextView;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.MyUtils;
import com.draterel.leiden.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 数据源设置操作类
 */
public class LeidenDataSourceArrArrView extends LeidenBaseArrView implements Interfaces.LabelDataSourceArrChangeListener {

    private LeidenDataSourceControllerModel leidenDataSourceControllerModel;

    public LeidenDataSourceArrArrView(Context context, LeidenBaseControllerModel leidenBaseControllerModel) {
        super(context, leidenBaseControllerModel);
        // The model passed in must be a LeidenDataSourceControllerModel; any other subclass fails
        // this cast with a ClassCastException.
        leidenDataSourceControllerModel = (LeidenDataSourceControllerModel) leidenBaseControllerModel;
    }

    @Override
    protected void initView(LinearLayout linearLayout) {
        // The data-source rows are added before the rows that the parent panel builds.
        initDataSourceView(linearLayout);
        super.initView(linearLayout);

    }

    @Override
    void setListener() {
        super.setListener();
        // After this call the model reports mode changes through dataSourceExcelModel,
        // dataSourceProgressiveModel and dateSourceNoModel.
        leidenDataSourceControllerModel.addLabelDataSourceChangeListener(this);
    }

    @Override
    void removeListener() {
        super.removeListener();
        leidenDataSourceControllerModel.removeLabelDataSourceChangeListener(this);
    }

    private View dataSourceRootView;
    /**
     * Holds the views returned by createThreeView. Index 0 is the section root and indexes 1 to 3
     * are the option text views, in the order manual input, serial number, data source.
     */
    private View[] dataViews = null;
    /**
     * This separator is shown only while the serial-number or spreadsheet mode is active.
     */
    private View lineDataSourceView;

    public void initDataSourceView(LinearLayout linearLayout) {
        View[] views = ViewUtils.createThreeView(context, linearLayout, context.getString(R.string.data_type)
                , -1, new String[]{context.getString(R.string.manual_input), context.getString(R.string.serial_number), context.getString(R.string.data_source)}, new ViewUtils.ClickIndexCallBackListener() {
                    @Override
                    public void click(int index) {
                        // The index follows the order of the option strings passed above, so 0 is
                        // manual input, 1 is serial number and 2 is data source.
                        if (index == 0) {
                            //手动输入
                            leidenDataSourceControllerModel.changeNoModel();
                        } else if (index == 1) {
                            //序列号
                            String currentContent = leidenDataSourceControllerModel.getCurrentContent();
                            // Serial numbering needs the current content to be numeric. Any other
                            // content only shows a toast.
                            if (MyUtils.isInteger(currentContent)) {
                                int contentNum = Integer.parseInt(currentContent);
                                char[] chars = currentContent.toCharArray();
                                // Finds the first non-zero character so that leading zeros can be
                                // kept as a text prefix. For "0042" the index becomes 2, giving
                                // prefix "00" and start number 42. For "0000" the loop never
                                // breaks, so the index stays 0, the prefix is "" and the start is
                                // 0.
                                int noZeroIndex = 0;
                                for (int i = 0; i < chars.length; i++) {
                                    if (chars[i] != '0') {
                                        //说明此处不为零
                                        noZeroIndex = i;
                                        break;
                                    }
                                }
                                String prefix = "";
                                if (noZeroIndex != 0) {
                                    //说明前面有零
                                    prefix = currentContent.substring(0, noZeroIndex);
                                }
                                // An effectively final copy, so the anonymous dialog callback can
                                // capture the prefix.
                                String finalPrefix = prefix;

                                DialogUtils.showInputDialog(context.getString(R.string.variation), "1", InputType.TYPE_CLASS_NUMBER, new DialogUtils.InputCallBackListener() {
                                    @Override
                                    public boolean callBack(String value) {
                                        // The dialog is limited to number input and starts at "1".
                                        // The step is applied together with the prefix and start
                                        // number read above. An empty step is refused.
                                        if (!MyUtils.isInteger(value)) {
                                            return false;
                                        }
                                        int variationNum = Integer.parseInt(value);
                                        leidenDataSourceControllerModel.changeProgressiveModel(finalPrefix, contentNum, variationNum);
                                        return true;
                                    }
                                });

                            } else {
                                ToastUtils.toast(context.getString(R.string.please_input_num));
                            }
                        } else if (index == 2) {
                            //选择表格中的列名
                            selectExcelColName();
                        }
                    }
                });
        // Used later as the scroll target when the model switches mode.
        dataSourceRootView = views[0];
        lineDataSourceView=ViewUtils.createLine(context,linearLayout);
        dataViews = views;
        // The step row's two long-press operations ask the model to raise or lower the step. The
        // label is refreshed only when the model returns true.
        View[] variationViews = ViewUtils.createFiveView(context, linearLayout, -1, context.getString(R.string.variation), "1", new LongPressTimeTextView.LongPressOperation() {
            @Override
            public void Operation() {
                if (leidenDataSourceControllerModel.addProgressiveNum()) {
                    EventBus.getDefault().post(new LabelViewRefreshEvent());
                }
            }
        }, new LongPressTimeTextView.LongPressOperation() {
            @Override
            public void Operation() {
                if (leidenDataSourceControllerModel.lessProgressiveNum()) {
                    EventBus.getDefault().post(new LabelViewRefreshEvent());
                }
            }
        });
        // Element 0 is the row whose visibility selectDataTypeView toggles, and element 1 shows
        // the step value.
        variationRootView = variationViews[0];
        variationTextView = (TextView) variationViews[1];

        //创建表格列名选择
        View[] oneView = ViewUtils.createOneView(context, linearLayout, -1, context.getString(R.string.excel_col_name), "", null);
        excelColRootView = oneView[0];
        excelColNameTextView = (TextView) oneView[1];
        ViewUtils.createLargeLine(context, linearLayout);

        // Starts in manual-input mode with no scroll. This call must come after the step, column
        // and line views are created, because selectDataTypeView dereferences them.
        selectDataTypeView(0, false);

        // Tapping the column-name row opens the same column picker as the third option.
        oneView[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectExcelColName();
            }
        });
    }

    /**
     * If the label has no spreadsheet yet, this opens the spreadsheet list with request code 101
     * and returns; that path needs the context to be an EditActivity. Otherwise it lists the
     * column names. The picked index selects both the name and getData()[index], so the data array
     * is taken to follow the same column order as getColumnNames.
     */
    private void selectExcelColName() {
        XlsModel xlsModel = leidenBaseControllerModel.getLeidenLabelModel().getXlsModel();
        if (xlsModel == null) {
            XlsListShowActivity.startActivity(((EditActivity) context), 101);
            return;
        }
        final String[] columnNames = xlsModel.getColumnNames().toArray(new String[0]);
        DialogUtils.showListDialog(columnNames, new DialogUtils.ClickIndexCallBackListener() {
            @Override
            public boolean callBack(int index) {
                List<String> strings = xlsModel.getData()[index];
                if (leidenDataSourceControllerModel.changeExcelModel(columnNames[index], strings)) {
                    EventBus.getDefault().post(new LabelViewRefreshEvent());
                }
                return true;
            }
        });
    }


    private View variationRootView, excelColRootView;
    private TextView variationTextView, excelColNameTextView;

    /**
     * 根据类型选择不同种类的数据
     *
     * @param type
     */
    private void selectDataTypeView(int type, boolean isScan) {
        // Type 0 hides the step row, the column row and the separator. Type 1 shows the step row
        // and type 2 shows the column row, each together with the separator.
        if (type == 0) {
            //手动输入
            variationRootView.setVisibility(View.GONE);
            excelColRootView.setVisibility(View.GONE);
            lineDataSourceView.setVisibility(View.GONE);

        } else if (type == 1) {
            //序列号
            variationRootView.setVisibility(View.VISIBLE);
            excelColRootView.setVisibility(View.GONE);
            lineDataSourceView.setVisibility(View.VISIBLE);

        } else if (type == 2) {
            //表格内容
            variationRootView.setVisibility(View.GONE);
            excelColRootView.setVisibility(View.VISIBLE);
            lineDataSourceView.setVisibility(View.VISIBLE);

        }

        // Resets every option to the unselected style. It starts at 1 to skip the section root at
        // index 0.
        for (int i = 1; i < dataViews.length; i++) {
            TextView textView = (TextView) dataViews[i];
            textView.setBackgroundResource(R.drawable.edit_tv_border);
            textView.setTextColor(context.getResources().getColor(R.color.title));
        }
        // The option view sits one slot after the type. For example, type 1 highlights
        // dataViews[2], the serial-number option.
        if (type == 0) {
            dataViews[1].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView) dataViews[1]).setTextColor(context.getResources().getColor(R.color.white));
        } else if (type == 1) {
            dataViews[2].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView) dataViews[2]).setTextColor(context.getResources().getColor(R.color.white));
        } else if (type == 2) {
            dataViews[3].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView) dataViews[3]).setTextColor(context.getResources().getColor(R.color.white));
        } else if (type == 3) {
            dataViews[4].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView) dataViews[4]).setTextColor(context.getResources().getColor(R.color.white));
        }
        if (isScan) {
            // post delays the scroll until queued layout work has run, so getTop reflects the rows
            // just shown or hidden.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0, dataSourceRootView.getTop());
                }
            });
        }
    }


    @Override
    public void dataSourceExcelModel(String excelName) {
        // The column row is made visible before its text is set to the chosen column name.
        selectDataTypeView(2, true);
        excelColNameTextView.setText(excelName);
    }

    @Override
    public void dataSourceProgressiveModel(String variationNum) {
        // Switches to serial-number mode and shows the step value the model passes in.
        selectDataTypeView(1, true);
        variationTextView.setText(variationNum);
    }

    @Override
    public void dateSourceNoModel() {
        selectDataTypeView(0, true);
    }

}
