/*
 * Lets the user view and change a connected label printer's settings, with each setting shown as
 * one ParameterSelectView row. Every edit (a list pick, a typed number, or the plus, minus or
 * default button) changes the local myLeidenPrinterModel and then calls setParameter. setParameter
 * sends the whole model through PrintfAPLManager.setCurrentEnviron and, on result 0, shows a
 * loading dialog and posts a timeout. The activity also listens to the manager's own
 * LeidenPrinterModel: each change callback copies the reported value into the local model,
 * rewrites the row text and calls hideDialog, which ends the wait with a success toast and cancels
 * the timeout. If no callback comes first, the timeout runnable closes the dialog and reports
 * failure, so the dialog field and that runnable are the state all these paths share.
 */
package com.draterel.leiden.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.custom.view.ParameterSelectView;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.StringUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.velnetec.interfaces.ConnectResultCallBack;
import com.velnetec.manager.PrintfAPLManager;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.model.LeidenPrinterModel;
import com.velnetec.model.MyDevice;
import com.velnetec.utils.ParameterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LeidenPrinterModelListener so the printer-side model can push each setting back.
 * Those callbacks are the only place in this class where row values are written with changeData.
 */
public class ParameterSetActivity extends BaseActivity implements LeidenPrinterModel.LeidenPrinterModelListener {
    /**
     * Bound in initView. Every button listener below compares the clicked view by reference
     * against these fields, so they must be assigned before any click or listener setup.
     */
    ParameterSelectView psv_printf_accuracy;
    ParameterSelectView psv_printf_speed;
    ParameterSelectView psv_printf_potency;
    ParameterSelectView psv_printf_top_deviation;
    ParameterSelectView psv_printf_printf_medium;
    ParameterSelectView psv_printf_label_type;
    ParameterSelectView psv_printf_printf_model;
    ParameterSelectView psv_printf_be_stripped_model;
    ParameterSelectView psv_printf_paper_feed_volume;
    ParameterSelectView psv_printf_cut_number;
    /**
     * Working copy that the UI edits and that is sent whole to setCurrentEnviron. It is separate
     * from the model held by PrintfAPLManager; the change callbacks copy reported values back
     * here, so later plus and minus steps start from what the printer reported.
     */
    LeidenPrinterModel myLeidenPrinterModel = new LeidenPrinterModel();
    /**
     * Loading dialog of the pending read or write, or null when none is pending. showDialog sets
     * it and hideDialog clears it.
     */
    Dialog dialog = null;
    /**
     * Registered in setListener and removed in removeListener. Only close acts; success and fail
     * are left empty.
     */
    ConnectResultCallBack connectResultCallBack = new ConnectResultCallBack() {
        @Override
        public void success(MyDevice myDevice) {

        }

        @Override
        public void fail(MyDevice myDevice) {

        }

        @Override
        public void close(MyDevice myDevice) {
            // When setParameterModel is 1, losing the connection shows a toast and closes this
            // screen. Other values keep the screen open with no feedback.
            if (ParameterUtil.setParameterModel == 1) {
                ToastUtils.toast(context.getString(R.string.connect_no));
                finish();
            }
        }
    };

    @Override
    int getLayoutId() {
        return R.layout.activity_parameter_set;
    }

    /**
     * Entry point for other screens. It opens this activity when the device is connected, or
     * without a connection when setParameterModel is 2; otherwise it shows a toast and starts
     * nothing.
     */
    public static void startActivity(Activity context) {
        boolean isConnect = DeviceManager.getInstance(context).isConnect();
        if (!isConnect && ParameterUtil.setParameterModel != 2) {
            ToastUtils.toast(context.getString(R.string.no_connect));
        } else {
            context.startActivity(new Intent(context, ParameterSetActivity.class));
        }
    }

    /**
     * Wires every row and registers both listeners, dereferencing each row field, so initView must
     * have bound them first. List entries carry float values that the callbacks cast to int; for
     * example, picking 300DPI stores (int) 2.0F = 2 as the printer accuracy.
     */
    @Override
    void setListener() {
        super.setListener();
        DeviceManager.getInstance(context).addConnectResultCallBack(connectResultCallBack);
        List<ParameterSelectView.Model> accuracyList = new ArrayList<>();
        accuracyList.add(new ParameterSelectView.Model("200DPI", 1.0F));
        accuracyList.add(new ParameterSelectView.Model("300DPI", 2.0F));
        psv_printf_accuracy.addListShowData(accuracyList, new ParameterSelectView.ParameterOnListCallBackListener() {
            @Override
            public void call(ParameterSelectView.Model currentModel) {
                // Each list callback writes one field and sends the whole model right away, so a
                // pick starts a write even when the value is unchanged; setParameter then reports
                // result 2 as a toast.
                myLeidenPrinterModel.setPrinterAccuracy((int) currentModel.getValue());
                setParameter();
            }
        });
        // Speed codes 1 to 4 follow the order of the height_speed, standard, mid_speed and
        // low_speed strings. printfSpeedChange uses the same mapping to label the reported speed,
        // and the plus and minus buttons cycle through these four codes.
        List<ParameterSelectView.Model> speedList = new ArrayList<>();
        speedList.add(new ParameterSelectView.Model(context.getString(R.string.height_speed),
                1.0F));
        speedList.add(new ParameterSelectView.Model(context.getString(R.string.standard),
                2.0F));
        speedList.add(new ParameterSelectView.Model(context.getString(R.string.mid_speed),
                3.0F));
        speedList.add(new ParameterSelectView.Model(context.getString(R.string.low_speed),
                4.0F));
        psv_printf_speed.addListShowData(speedList, new ParameterSelectView.ParameterOnListCallBackListener() {
            @Override
            public void call(ParameterSelectView.Model currentModel) {
                myLeidenPrinterModel.setPrintfSpeed((int) currentModel.getValue());
                setParameter();
            }
        });

        // The three button listeners are shared by all ten rows; each one picks the setting to
        // change from the clicked view.
        psv_printf_accuracy.setAddOnClickListener(addOnClickListener);
        psv_printf_accuracy.setLessOnClickListener(lessOnClickListener);
        psv_printf_accuracy.setDefaultOnClickListener(defaultOnClickListener);

        psv_printf_speed.setAddOnClickListener(addOnClickListener);
        psv_printf_speed.setLessOnClickListener(lessOnClickListener);
        psv_printf_speed.setDefaultOnClickListener(defaultOnClickListener);

        psv_printf_potency.setAddOnClickListener(addOnClickListener);
        psv_printf_potency.setLessOnClickListener(lessOnClickListener);
        psv_printf_potency.setDefaultOnClickListener(defaultOnClickListener);
        List<ParameterSelectView.Model> potencyList = new ArrayList<>();
        // Potency choices run from 1 to 15, with each label equal to its value. The plus and minus
        // buttons wrap within the same range.
        for (int i = 1; i <= 15; i++) {
            potencyList.add(new ParameterSelectView.Model(String.valueOf(i), i));
        }
        psv_printf_potency.addListShowData(potencyList, new ParameterSelectView.ParameterOnListCallBackListener() {
            @Override
            public void call(ParameterSelectView.Model currentModel) {
                myLeidenPrinterModel.setPrintfPotency((int) currentModel.getValue());
                setParameter();
            }
        });

        psv_printf_top_deviation.setAddOnClickListener(addOnClickListener);
        psv_printf_top_deviation.setLessOnClickListener(lessOnClickListener);
        psv_printf_top_deviation.setDefaultOnClickListener(defaultOnClickListener);

        // The typed value is in millimetres and is stored in raw units, multiplied by
        // getRealPrinterAccuracy and truncated. With a factor of 8, 2.55 becomes (int) 20.4 = 20.
        // The initial text comes from the freshly built local model, before any device value has
        // arrived.
        psv_printf_top_deviation.addInputShowData(2,
                StringUtils.floatToString(myLeidenPrinterModel.getMMTopDeviation()),
                new ParameterSelectView.ParameterOnInputCallBackListener() {
                    @Override
                    public void call(float currentNum) {
                        // Reads the factor from the local model. That matches the printer only
                        // once printerAccuracyChange has copied the reported accuracy here.
                        float printerAccuracy = myLeidenPrinterModel.getRealPrinterAccuracy();
                        myLeidenPrinterModel.setTopDeviation((int) (currentNum * printerAccuracy));
                        setParameter();
                    }
                });

        psv_printf_printf_medium.setAddOnClickListener(addOnClickListener);
        psv_printf_printf_medium.setLessOnClickListener(lessOnClickListener);
        psv_printf_printf_medium.setDefaultOnClickListener(defaultOnClickListener);
        // Medium codes 1 and 2. Both the plus and minus buttons simply toggle between them.
        List<ParameterSelectView.Model> mediumList = new ArrayList<>();
        mediumList.add(new ParameterSelectView.Model(context.getString(R.string.heat_sensitivity),
                1.0F));
        mediumList.add(new ParameterSelectView.Model(context.getString(R.string.ribbon),
                2.0F));
        psv_printf_printf_medium.addListShowData(mediumList, new ParameterSelectView.ParameterOnListCallBackListener() {
            @Override
            public void call(ParameterSelectView.Model currentModel) {
                myLeidenPrinterModel.setPrintfMedium((int) currentModel.getValue());
                setParameter();
            }
        });

        psv_printf_label_type.setAddOnClickListener(addOnClickListener);
        psv_printf_label_type.setLessOnClickListener(lessOnClickListener);
        psv_printf_label_type.setDefaultOnClickListener(defaultOnClickListener);
        // Label type codes 1 to 3. The buttons wrap 3 to 1 going up and 1 to 3 going down.
        List<ParameterSelectView.Model> labelTypeList = new ArrayList<>();
        labelTypeList.add(new ParameterSelectView.Model(context.getString(R.string.black_label),
                1.0F));
        labelTypeList.add(new ParameterSelectView.Model(context.getString(R.string.die_cutting),
                2.0F));
        labelTypeList.add(new ParameterSelectView.Model(context.getString(R.string.continuity),
                3.0F));
        psv_printf_label_type.addListShowData(labelTypeList, new ParameterSelectView.ParameterOnListCallBackListener() {
            @Override
            public void call(ParameterSelectView.Model currentModel) {
                myLeidenPrinterModel.setLabelType((int) currentModel.getValue());
                setParameter();
            }
        });

        psv_printf_printf_model.setAddOnClickListener(addOnClickListener);
        psv_printf_printf_model.setLessOnClickListener(lessOnClickListener);
        psv_printf_printf_model.setDefaultOnClickListener(defaultOnClickListener);
        // Print model codes 1 to 4. The chosen model decides which feed-volume field the row edits
        // and, through showAndHide, which dependent rows are visible.
        List<ParameterSelectView.Model> printfModelList = new ArrayList<>();
        printfModelList.add(new ParameterSelectView.Model(context.getString(R.string.standard),
                1.0F));
        printfModelList.add(new ParameterSelectView.Model(context.getString(R.string.continuity),
                2.0F));
        printfModelList.add(new ParameterSelectView.Model(context.getString(R.string.be_stripped),
                3.0F));
        printfModelList.add(new ParameterSelectView.Model(context.getString(R.string.cutter),
                4.0F));
        psv_printf_printf_model.addListShowData(printfModelList, new ParameterSelectView.ParameterOnListCallBackListener() {
            @Override
            public void call(ParameterSelectView.Model currentModel) {
                myLeidenPrinterModel.setPrintfModel((int) currentModel.getValue());
                setParameter();
            }
        });

        psv_printf_be_stripped_model.setAddOnClickListener(addOnClickListener);
        psv_printf_be_stripped_model.setLessOnClickListener(lessOnClickListener);
        psv_printf_be_stripped_model.setDefaultOnClickListener(defaultOnClickListener);
        // Be-stripped model codes 1 and 2. Both buttons toggle between them.
        List<ParameterSelectView.Model> beStrippedModelList = new ArrayList<>();
        beStrippedModelList.add(new ParameterSelectView.Model(context.getString(R.string.sensor),
                1.0F));
        beStrippedModelList.add(new ParameterSelectView.Model(context.getString(R.string.key),
                2.0F));
        psv_printf_be_stripped_model.addListShowData(beStrippedModelList, new ParameterSelectView.ParameterOnListCallBackListener() {
            @Override
            public void call(ParameterSelectView.Model currentModel) {
                myLeidenPrinterModel.setBeStrippedModel((int) currentModel.getValue());
                setParameter();
            }
        });

        psv_printf_paper_feed_volume.setAddOnClickListener(addOnClickListener);
        psv_printf_paper_feed_volume.setLessOnClickListener(lessOnClickListener);
        psv_printf_paper_feed_volume.setDefaultOnClickListener(defaultOnClickListener);
        // Starts empty because the shown volume depends on the print model. The typed millimetre
        // value is scaled and truncated like the top deviation, then written only to the field of
        // the current print model.
        psv_printf_paper_feed_volume.addInputShowData(2,
                "",
                new ParameterSelectView.ParameterOnInputCallBackListener() {
                    @Override
                    public void call(float currentNum) {
                        int currentPrintfModel = myLeidenPrinterModel.getPrintfModel();
                        float printerAccuracy = myLeidenPrinterModel.getRealPrinterAccuracy();
                        // Print models 1, 3 and 4 each have their own feed volume. With model 2,
                        // or any other code, no field changes, yet setParameter still runs.
                        if (currentPrintfModel == 1) {
                            myLeidenPrinterModel.setStandardFeedVolume((int) (currentNum * printerAccuracy));
                        } else if (currentPrintfModel == 3) {
                            myLeidenPrinterModel.setBeStrippedFeedVolume((int) (currentNum * printerAccuracy));
                        } else if (currentPrintfModel == 4) {
                            myLeidenPrinterModel.setCutterFeedVolume((int) (currentNum * printerAccuracy));
                        }
                        setParameter();
                    }
                });

        psv_printf_cut_number.setAddOnClickListener(addOnClickListener);
        psv_printf_cut_number.setLessOnClickListener(lessOnClickListener);
        psv_printf_cut_number.setDefaultOnClickListener(defaultOnClickListener);
        psv_printf_cut_number.addInputShowData(2,
                String.valueOf(myLeidenPrinterModel.getCutNumber()),
                new ParameterSelectView.ParameterOnInputCallBackListener() {
                    @Override
                    public void call(float currentNum) {
                        // Input above 9999 is rejected with a toast and nothing is sent. That is
                        // the same cap the plus button keeps.
                        if (currentNum > 9999) {
                            ToastUtils.toast(context.getString(R.string.maximum_exceeded));
                            return;
                        }
                        // Truncates the typed number, so 12.7 becomes 12.
                        myLeidenPrinterModel.setCutNumber((int) currentNum);
                        setParameter();
                    }
                });

        // Subscribes to the manager's model so the change callbacks below reach this activity.
        // removeListener undoes this.
        PrintfAPLManager.getInstance(context).getLeidenPrinterModel().addLeidenPrinterModelListener(this);
    }

    /**
     * Posted through HandleUtils together with runnable each time showDialog runs. hideDialog
     * removes it again.
     */
    private static final int TIME_OUT = 10000;
    /**
     * Timeout path. It runs only if hideDialog has not removed it first, either directly or
     * through a change callback.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Dismissed first, so hideDialog shows no success toast before the failure.
            if (dialog != null) {
                dialog.dismiss();
            }
            // Clears the field and removes this runnable from HandleUtils.
            hideDialog();
            ToastUtils.toast(context.getString(R.string.set_fail_overtime));
        }
    };

    /**
     * Whenever a dialog that is still showing gets dismissed here, the success toast is shown;
     * the timeout dismisses it first. The pending timeout is removed even when no dialog exists.
     */
    private void hideDialog() {
        // The field is reset to null even when the dialog was already dismissed, so the next
        // showDialog builds a new one instead of returning early.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                ToastUtils.toast(context.getString(R.string.set_data_success));
            }
            dialog = null;
        }
        HandleUtils.remove(runnable);
    }

    /**
     * Maps the result of setCurrentEnviron: 1 shows the not-connected toast, 2 the
     * parameters-unchanged toast, and 0 starts the wait for the printer's change callback. Any
     * other code gives no feedback and starts no wait.
     */
    private void setParameter() {//设置参数
        int result = PrintfAPLManager.getInstance(context).setCurrentEnviron(myLeidenPrinterModel);
        if (result == 1) {
            ToastUtils.toast(context.getString(R.string.no_connect));
        } else if (result == 2) {
            ToastUtils.toast(context.getString(R.string.parameters_no_change));
        } else if (result == 0) {
            showDialog(this);
        }
    }

    /**
     * Uses the setting string as the message; this overload serves every write.
     */
    private void showDialog(Activity activity) {
        showDialog(activity, context.getString(R.string.setting));
    }

    private void showDialog(Activity activity, String message) {
        // Returns while a dialog is still showing, so a second edit during a pending write opens
        // no second dialog and posts no second timeout.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // If DialogUtils returns null, the timeout below is still posted, so the overtime toast
        // still follows.
        dialog = DialogUtils.showLoading(activity, message);
        if (dialog != null) {
            dialog.show();
        }
        HandleUtils.post(runnable, TIME_OUT);
    }

    /**
     * Resets the clicked row to a fixed value and sends it: accuracy 1, speed 3, potency 8, top
     * deviation 0, medium 2, label type 2, print model 1, be-stripped model 1 and cut number 0.
     * Feed volume is reset to 0 only for the current print model.
     */
    private ParameterSelectView.ParameterOnClickListener defaultOnClickListener = new ParameterSelectView.ParameterOnClickListener() {
        @Override
        public void click(View v, View v2) {
            // A view that matches no row still falls through to setParameter with the model
            // unchanged.
            if (v == psv_printf_accuracy) {
                myLeidenPrinterModel.setPrinterAccuracy(1);
            } else if (v == psv_printf_speed) {
                myLeidenPrinterModel.setPrintfSpeed(3);
            } else if (v == psv_printf_potency) {
                myLeidenPrinterModel.setPrintfPotency(8);
            } else if (v == psv_printf_top_deviation) {
                myLeidenPrinterModel.setTopDeviation(0);
            } else if (v == psv_printf_printf_medium) {
                myLeidenPrinterModel.setPrintfMedium(2);
            } else if (v == psv_printf_label_type) {
                myLeidenPrinterModel.setLabelType(2);
            } else if (v == psv_printf_printf_model) {
                myLeidenPrinterModel.setPrintfModel(1);
            } else if (v == psv_printf_be_stripped_model) {
                myLeidenPrinterModel.setBeStrippedModel(1);
            } else if (v == psv_printf_paper_feed_volume) {
                int currentPrintfModel = myLeidenPrinterModel.getPrintfModel();
                if (currentPrintfModel == 1) {
                    myLeidenPrinterModel.setStandardFeedVolume(0);
                } else if (currentPrintfModel == 3) {
                    myLeidenPrinterModel.setBeStrippedFeedVolume(0);
                } else if (currentPrintfModel == 4) {
                    myLeidenPrinterModel.setCutterFeedVolume(0);
                }
            } else if (v == psv_printf_cut_number) {
                myLeidenPrinterModel.setCutNumber(0);
            }
            setParameter();
        }
    };

    /**
     * Steps the clicked row down. Two-value settings (accuracy, medium, be-stripped model) toggle,
     * so minus and plus behave the same for them. Coded settings wrap around; for example, speed 1
     * goes to 4 and potency 1 goes to 15.
     */
    private ParameterSelectView.ParameterOnClickListener lessOnClickListener = new ParameterSelectView.ParameterOnClickListener() {
        @Override
        public void click(View v, View v2) {
            if (v == psv_printf_accuracy) {
                int currentAccuracy = myLeidenPrinterModel.getPrinterAccuracy();
                if (currentAccuracy == 1) {
                    myLeidenPrinterModel.setPrinterAccuracy(2);
                } else if (currentAccuracy == 2) {
                    myLeidenPrinterModel.setPrinterAccuracy(1);
                }
            } else if (v == psv_printf_speed) {
                // Speed steps down one code at a time: 4 to 3, 3 to 2, 2 to 1, then 1 wraps to 4.
                // A code outside 1 to 4 is left as it is.
                int currentSpeedModel = myLeidenPrinterModel.getPrintfSpeed();
                if (currentSpeedModel == 1) {
                    myLeidenPrinterModel.setPrintfSpeed(4);
                } else if (currentSpeedModel == 2) {
                    myLeidenPrinterModel.setPrintfSpeed(1);
                } else if (currentSpeedModel == 3) {
                    myLeidenPrinterModel.setPrintfSpeed(2);
                } else if (currentSpeedModel == 4) {
                    myLeidenPrinterModel.setPrintfSpeed(3);
                }
            } else if (v == psv_printf_potency) {
                int currentPrintfPotency = myLeidenPrinterModel.getPrintfPotency();
                if (currentPrintfPotency == 1) {
                    myLeidenPrinterModel.setPrintfPotency(15);
                } else {
                    myLeidenPrinterModel.setPrintfPotency(currentPrintfPotency - 1);
                }
            } else if (v == psv_printf_top_deviation) {
                // Moves by one raw unit per click, unlike the millimetre value typed into the same
                // row, which is first multiplied by the accuracy factor.
                int topDeviation = myLeidenPrinterModel.getTopDeviation();
                myLeidenPrinterModel.setTopDeviation(topDeviation - 1);
            } else if (v == psv_printf_printf_medium) {
                int medium = myLeidenPrinterModel.getPrintfMedium();
                if (medium == 1) {
                    myLeidenPrinterModel.setPrintfMedium(2);
                } else if (medium == 2) {
                    myLeidenPrinterModel.setPrintfMedium(1);
                }
            } else if (v == psv_printf_label_type) {
                int labelType = myLeidenPrinterModel.getLabelType();
                // Any value other than 1 is decremented, so 3 goes to 2 and 2 goes to 1.
                if (labelType == 1) {
                    myLeidenPrinterModel.setLabelType(3);
                } else {
                    myLeidenPrinterModel.setLabelType(labelType - 1);
                }
            } else if (v == psv_printf_printf_model) {
                int model = myLeidenPrinterModel.getPrintfModel();
                if (model == 1) {
                    myLeidenPrinterModel.setPrintfModel(4);
                } else {
                    myLeidenPrinterModel.setPrintfModel(model - 1);
                }
            } else if (v == psv_printf_be_stripped_model) {
                int model = myLeidenPrinterModel.getBeStrippedModel();
                if (model == 1) {
                    myLeidenPrinterModel.setBeStrippedModel(2);
                } else if (model == 2) {
                    myLeidenPrinterModel.setBeStrippedModel(1);
                }
            } else if (v == psv_printf_paper_feed_volume) {
                // Steps by 4 raw units in the field of the current print model. Print model 2
                // changes nothing here.
                int currentPrintfModel = myLeidenPrinterModel.getPrintfModel();
                if (currentPrintfModel == 1) {
                    int volume = myLeidenPrinterModel.getStandardFeedVolume();
                    myLeidenPrinterModel.setStandardFeedVolume(volume - 4);
                } else if (currentPrintfModel == 3) {
                    int volume = myLeidenPrinterModel.getBeStrippedFeedVolume();
                    myLeidenPrinterModel.setBeStrippedFeedVolume(volume - 4);
                } else if (currentPrintfModel == 4) {
                    int volume = myLeidenPrinterModel.getCutterFeedVolume();
                    myLeidenPrinterModel.setCutterFeedVolume(volume - 4);
                }
            } else if (v == psv_printf_cut_number) {
                int number = myLeidenPrinterModel.getCutNumber();
                // Stops at 0 and returns before setParameter, so no write, dialog or timeout
                // happens.
                if (number <= 0) {
                    return;
                }
                myLeidenPrinterModel.setCutNumber(number - 1);
            }
            setParameter();
        }
    };

    /**
     * Steps the clicked row up, mirroring lessOnClickListener: speed 4, potency 15, label type 3
     * and print model 4 each wrap back to 1. Feed volume grows by 4 raw units and top deviation by
     * 1.
     */
    private ParameterSelectView.ParameterOnClickListener addOnClickListener = new ParameterSelectView.ParameterOnClickListener() {
        @Override
        public void click(View v, View v2) {
            if (v == psv_printf_accuracy) {
                int currentAccuracy = myLeidenPrinterModel.getPrinterAccuracy();
                if (currentAccuracy == 1) {
                    myLeidenPrinterModel.setPrinterAccuracy(2);
                } else if (currentAccuracy == 2) {
                    myLeidenPrinterModel.setPrinterAccuracy(1);
                }
            } else if (v == psv_printf_speed) {
                int currentSpeedModel = myLeidenPrinterModel.getPrintfSpeed();
                if (currentSpeedModel == 1) {
                    myLeidenPrinterModel.setPrintfSpeed(2);
                } else if (currentSpeedModel == 2) {
                    myLeidenPrinterModel.setPrintfSpeed(3);
                } else if (currentSpeedModel == 3) {
                    myLeidenPrinterModel.setPrintfSpeed(4);
                } else if (currentSpeedModel == 4) {
                    myLeidenPrinterModel.setPrintfSpeed(1);
                }
            } else if (v == psv_printf_potency) {
                // At 15 the value wraps to 1; otherwise it increments, so 8 becomes 9.
                int currentPrintfPotency = myLeidenPrinterModel.getPrintfPotency();
                if (currentPrintfPotency == 15) {
                    myLeidenPrinterModel.setPrintfPotency(1);
                } else {
                    myLeidenPrinterModel.setPrintfPotency(currentPrintfPotency + 1);
                }
            } else if (v == psv_printf_top_deviation) {
                int topDeviation = myLeidenPrinterModel.getTopDeviation();
                myLeidenPrinterModel.setTopDeviation(topDeviation + 1);
            } else if (v == psv_printf_printf_medium) {
                int medium = myLeidenPrinterModel.getPrintfMedium();
                if (medium == 1) {
                    myLeidenPrinterModel.setPrintfMedium(2);
                } else if (medium == 2) {
                    myLeidenPrinterModel.setPrintfMedium(1);
                }
            } else if (v == psv_printf_label_type) {
                int labelType = myLeidenPrinterModel.getLabelType();
                if (labelType == 3) {
                    myLeidenPrinterModel.setLabelType(1);
                } else {
                    myLeidenPrinterModel.setLabelType(labelType + 1);
                }
            } else if (v == psv_printf_printf_model) {
                int model = myLeidenPrinterModel.getPrintfModel();
                if (model == 4) {
                    myLeidenPrinterModel.setPrintfModel(1);
                } else {
                    myLeidenPrinterModel.setPrintfModel(model + 1);
                }
            } else if (v == psv_printf_be_stripped_model) {
                int model = myLeidenPrinterModel.getBeStrippedModel();
                if (model == 1) {
                    myLeidenPrinterModel.setBeStrippedModel(2);
                } else if (model == 2) {
                    myLeidenPrinterModel.setBeStrippedModel(1);
                }
            } else if (v == psv_printf_paper_feed_volume) {
                int currentPrintfModel = myLeidenPrinterModel.getPrintfModel();
                if (currentPrintfModel == 1) {
                    int volume = myLeidenPrinterModel.getStandardFeedVolume();
                    myLeidenPrinterModel.setStandardFeedVolume(volume + 4);
                } else if (currentPrintfModel == 3) {
                    int volume = myLeidenPrinterModel.getBeStrippedFeedVolume();
                    myLeidenPrinterModel.setBeStrippedFeedVolume(volume + 4);
                } else if (currentPrintfModel == 4) {
                    int volume = myLeidenPrinterModel.getCutterFeedVolume();
                    myLeidenPrinterModel.setCutterFeedVolume(volume + 4);
                }
            } else if (v == psv_printf_cut_number) {
                int number = myLeidenPrinterModel.getCutNumber();
                // Capped at 9999, matching the typed-input limit. At the cap it returns without
                // sending anything.
                if (number >= 9999) {
                    return;
                }
                myLeidenPrinterModel.setCutNumber(number + 1);
            }
            setParameter();
        }
    };

    /**
     * Undoes both registrations made in setListener.
     */
    @Override
    void removeListener() {
        super.removeListener();
        DeviceManager.getInstance(context).removeConnectResultCallBack(connectResultCallBack);
        PrintfAPLManager.getInstance(context).getLeidenPrinterModel().removeLeidenPrinterModelListener(this);
    }

    /**
     * Sets only the row titles. Row values are filled later by the change callbacks.
     */
    @Override
    void initData() {
        super.initData();
        psv_printf_accuracy.changeTitle(context.getString(R.string.printf_accuracy));
        psv_printf_speed.changeTitle(context.getString(R.string.printf_speed));
        psv_printf_potency.changeTitle(context.getString(R.string.printf_potency));
        psv_printf_top_deviation.changeTitle(context.getString(R.string.top_deviation));
        psv_printf_printf_medium.changeTitle(context.getString(R.string.printf_medium));
        psv_printf_label_type.changeTitle(context.getString(R.string.label_type));
        psv_printf_printf_model.changeTitle(context.getString(R.string.printf_model));
        psv_printf_be_stripped_model.changeTitle(context.getString(R.string.beStripped_model));
        psv_printf_paper_feed_volume.changeTitle(context.getString(R.string.paper_feed_volume));
        psv_printf_cut_number.changeTitle(context.getString(R.string.cut_number));
    }

    /**
     * Reads the printer's current settings once the window is attached. The getting-data dialog
     * also posts the timeout, and either reply ends the wait through hideDialog before showing its
     * own toast. The json payload is not read here.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showDialog(this, context.getString(R.string.getting_data));
        PrintfAPLManager.getInstance(context).getCurrentEnviron(new PrintfAPLManager.GetCurrentEnvironCallBack() {
            @Override
            public void callBack(String json) {
                hideDialog();
                ToastUtils.toast(context.getString(R.string.get_data_success));
            }

            @Override
            public void error(String result) {
                hideDialog();
                ToastUtils.toast(context.getString(R.string.get_data_fail));
            }
        });

    }

    /**
     * Calls hideDialog before super so the pending timeout runnable is removed while the screen
     * shuts down.
     */
    @Override
    protected void onDestroy() {
        hideDialog();
        super.onDestroy();
    }

    /**
     * Binds the back button and all rows. setListener and every button listener rely on these
     * fields being non-null.
     */
    @Override
    void initView() {
        super.initView();
        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        psv_printf_accuracy = findViewById(R.id.psv_printf_accuracy);
        psv_printf_speed = findViewById(R.id.psv_printf_speed);
        psv_printf_potency = findViewById(R.id.psv_printf_potency);
        psv_printf_top_deviation = findViewById(R.id.psv_printf_top_deviation);
        psv_printf_printf_medium = findViewById(R.id.psv_printf_printf_medium);
        psv_printf_label_type = findViewById(R.id.psv_printf_label_type);
        psv_printf_printf_model = findViewById(R.id.psv_printf_printf_model);
        psv_printf_be_stripped_model = findViewById(R.id.psv_printf_be_stripped_model);
        psv_printf_paper_feed_volume = findViewById(R.id.psv_printf_paper_feed_volume);
        psv_printf_cut_number = findViewById(R.id.psv_printf_cut_number);
    }

    /**
     * Each change callback follows the same pattern: copy the reported value into the local model,
     * show its label (a fixed fallback text for an unknown code), then call hideDialog. Any
     * reported change therefore ends a pending wait with the success toast.
     */
    @Override
    public void printfSpeedChange(int speed) {
        myLeidenPrinterModel.setPrintfSpeed(speed);
        if (speed == 1) {
            psv_printf_speed.changeData(context.getString(R.string.height_speed));
        } else if (speed == 2) {
            psv_printf_speed.changeData(context.getString(R.string.standard));
        } else if (speed == 3) {
            psv_printf_speed.changeData(context.getString(R.string.mid_speed));
        } else if (speed == 4) {
            psv_printf_speed.changeData(context.getString(R.string.low_speed));
        } else {
            psv_printf_speed.changeData("格式出错");
        }
        hideDialog();
    }

    @Override
    public void printfPotencyChange(int potency) {
        myLeidenPrinterModel.setPrintfPotency(potency);
        // Potency is shown as the bare number, so no code is treated as invalid here.
        psv_printf_potency.changeData(String.valueOf(potency));
        hideDialog();
    }

    @Override
    public void printfMediumChange(int medium) {
        myLeidenPrinterModel.setPrintfMedium(medium);
        if (medium == 1) {
            psv_printf_printf_medium.changeData(context.getString(R.string.heat_sensitivity));
        } else if (medium == 2) {
            psv_printf_printf_medium.changeData(context.getString(R.string.ribbon));
        } else {
            psv_printf_printf_medium.changeData("格式出错");
        }
        hideDialog();
    }

    @Override
    public void labelTypeChange(int labelType) {
        myLeidenPrinterModel.setLabelType(labelType);
        if (labelType == 1) {
            psv_printf_label_type.changeData(context.getString(R.string.black_label));
        } else if (labelType == 2) {
            psv_printf_label_type.changeData(context.getString(R.string.die_cutting));
        } else if (labelType == 3) {
            psv_printf_label_type.changeData(context.getString(R.string.continuity));
        } else {
            psv_printf_label_type.changeData("格式出错");
        }
        hideDialog();
    }

    /**
     * Converts the raw value back to millimetres with the manager's accuracy factor; with a factor
     * of 8, 20 shows as 2.5 mm. The raw value is stored unchanged in the local model.
     */
    @Override
    public void topDeviationChange(int px) {
        float num = px / PrintfAPLManager.getInstance(context).getLeidenPrinterModel().getRealPrinterAccuracy();
        myLeidenPrinterModel.setTopDeviation(px);
        psv_printf_top_deviation.changeData(StringUtils.floatToString(num) + " mm");
        hideDialog();
    }

    /**
     * Besides the label, this switches which dependent rows are visible through showAndHide.
     */
    @Override
    public void printfModelChange(int printfModel) {
        myLeidenPrinterModel.setPrintfModel(printfModel);
        if (printfModel == 1) {
            psv_printf_printf_model.changeData(context.getString(R.string.standard));
        } else if (printfModel == 2) {
            psv_printf_printf_model.changeData(context.getString(R.string.continuity));
        } else if (printfModel == 3) {
            psv_printf_printf_model.changeData(context.getString(R.string.be_stripped));
        } else if (printfModel == 4) {
            psv_printf_printf_model.changeData(context.getString(R.string.cutter));
        } else {
            psv_printf_printf_model.changeData("格式出错");
        }
        hideDialog();
        showAndHide(printfModel);
    }

    /**
     * An unknown code leaves the row text unchanged, unlike most other coded callbacks, which show
     * the fallback text.
     */
    @Override
    public void beStrippedModelChange(int model) {
        myLeidenPrinterModel.setBeStrippedModel(model);
        if (model == 1) {
            psv_printf_be_stripped_model.changeData(context.getString(R.string.sensor));
        } else if (model == 2) {
            psv_printf_be_stripped_model.changeData(context.getString(R.string.key));
        }
        hideDialog();
    }

    /**
     * Stores the value in every case but rewrites the row only when the manager's model is in
     * print model 3, because the single feed-volume row shows the active model's volume. For
     * example, 40 raw units with a factor of 8 show as 5 mm.
     */
    @Override
    public void beStrippedFeedVolumeChange(int volume) {
        myLeidenPrinterModel.setBeStrippedFeedVolume(volume);
        LeidenPrinterModel model = PrintfAPLManager.getInstance(context).getLeidenPrinterModel();
        if (model.getPrintfModel() == 3) {
            float paperFeed = volume / model.getRealPrinterAccuracy();
            psv_printf_paper_feed_volume.changeData(StringUtils.floatToString(paperFeed) + " mm");
        }
        hideDialog();
    }

    /**
     * A count of 0 shows the end_paper_cutting text instead of a number.
     */
    @Override
    public void cutNumberChange(int number) {
        myLeidenPrinterModel.setCutNumber(number);
        if (number == 0) {
            psv_printf_cut_number.changeData(context.getString(R.string.end_paper_cutting));
        } else {
            psv_printf_cut_number.changeData(String.valueOf(number));
        }
        hideDialog();
    }

    /**
     * Same as beStrippedFeedVolumeChange, with the row shown only for print model 4.
     */
    @Override
    public void cutterFeedVolumeChange(int volume) {
        myLeidenPrinterModel.setCutterFeedVolume(volume);
        LeidenPrinterModel model = PrintfAPLManager.getInstance(context).getLeidenPrinterModel();
        if (model.getPrintfModel() == 4) {
            float paperFeed = volume / model.getRealPrinterAccuracy();
            psv_printf_paper_feed_volume.changeData(StringUtils.floatToString(paperFeed) + " mm");
        }
        hideDialog();
    }

    /**
     * Same as beStrippedFeedVolumeChange, with the row shown only for print model 1.
     */
    @Override
    public void standardFeedVolumeChange(int volume) {
        myLeidenPrinterModel.setStandardFeedVolume(volume);
        LeidenPrinterModel model = PrintfAPLManager.getInstance(context).getLeidenPrinterModel();
        if (model.getPrintfModel() == 1) {
            float paperFeed = volume / model.getRealPrinterAccuracy();
            psv_printf_paper_feed_volume.changeData(StringUtils.floatToString(paperFeed) + " mm");
        }
        hideDialog();
    }

    /**
     * Also saves the reported accuracy in SPUtils under the key printerAccuracy, so it survives
     * this screen. Codes other than 1 and 2 leave the row text unchanged.
     */
    @Override
    public void printerAccuracyChange(int printerAccuracy) {
        SPUtils.getInstance().put("printerAccuracy",printerAccuracy);
        myLeidenPrinterModel.setPrinterAccuracy(printerAccuracy);
        if (printerAccuracy == 1) {
            psv_printf_accuracy.changeData("200DPI");
        } else if (printerAccuracy == 2) {
            psv_printf_accuracy.changeData("300DPI");
        }
        hideDialog();
    }

    /**
     * Shows only the rows that apply to a print model. Model 1 gets feed volume, model 3 gets feed
     * volume and be-stripped model, and model 4 gets feed volume and cut number; model 2 or an
     * unknown code hides all three.
     */
    private void showAndHide(int printfModel) {
        // Hides all three rows first so rows from the previous model do not stay visible.
        psv_printf_be_stripped_model.setVisibility(View.GONE);
        psv_printf_paper_feed_volume.setVisibility(View.GONE);
        psv_printf_cut_number.setVisibility(View.GONE);
        if (printfModel == 1) {
            psv_printf_paper_feed_volume.setVisibility(View.VISIBLE);
        } else if (printfModel == 3) {
            psv_printf_paper_feed_volume.setVisibility(View.VISIBLE);
            psv_printf_be_stripped_model.setVisibility(View.VISIBLE);
        } else if (printfModel == 4) {
            psv_printf_paper_feed_volume.setVisibility(View.VISIBLE);
            psv_printf_cut_number.setVisibility(View.VISIBLE);
        }
    }
}
