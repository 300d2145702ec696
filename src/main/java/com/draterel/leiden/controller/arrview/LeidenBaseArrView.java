/*
 * Provides the base property panel for one label element as a vertical list inside a ScrollView:
 * top and left margin, width, height, rotation, and horizontal or vertical centering. Edits go to
 * the LeidenBaseControllerModel through stepper rows, option buttons and a numeric input dialog,
 * and each change the model accepts posts a LabelViewRefreshEvent. The model reports back through
 * the LabelBaseArrChangeListener methods, which rewrite the displayed values and the rotation
 * highlight. Rows are built in a task posted from the constructor, listeners are registered in a
 * task posted on attach and removed on detach. The bar subclass extends initView, setListener and
 * removeListener and calls super in each.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.utils.ViewUtils;
import com.draterel.leiden.custom.view.LongPressTimeTextView;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.LogUtils;
import com.draterel.leiden.utils.MyUtils;
import com.draterel.leiden.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class LeidenBaseArrView extends ScrollView implements Interfaces.LabelBaseArrChangeListener,
        View.OnClickListener{

    /**
     * Kept for string and resource lookups in the row builders and callbacks.
     */
    Context context;

    LeidenBaseControllerModel leidenBaseControllerModel;

    private View topMarginView;
    private TextView topMarginTextView;

    private View leftMarginView;
    private TextView leftMarginTextView;

    private View widthView;
    private TextView widthTextView;

    private View heightView;
    private TextView heightTextView;

    /**
     * Rotation row from createThreeView; slot 0 is not an option and slots 1..4 hold the four
     * angle buttons.
     */
    private View[] rotateViews = null;

    public LeidenBaseArrView(Context context, LeidenBaseControllerModel leidenBaseControllerModel) {
        super(context);
        this.context = context;
        this.leidenBaseControllerModel = leidenBaseControllerModel;

        // A ScrollView takes one direct child, so all rows go into the single vertical
        // LinearLayout added below.
        ViewGroup.LayoutParams linearParams =new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(linearParams);

        final LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        this.addView(rootView);

        // The title is added at once; the other rows follow when the posted initView runs, so they
        // appear below it.
        ViewUtils.createTitle(context, rootView, leidenBaseControllerModel.getCurrentText());

        // initView is deferred to a posted task so that overrides run only after the subclass
        // constructor has assigned its own fields, such as the cast bar model.
        this.post(new Runnable() {
            @Override
            public void run() {
                initView(rootView);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posted after the constructor's initView task, so when setListener runs the row views it
        // wires already exist.
        this.post(new Runnable() {
            @Override
            public void run() {
               setListener();
            }
        });

        // Resets the scroll to the top each time the panel is attached.
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, 0);
            }
        });
    }

    void setListener() {

        LogUtils.log("TAG", "setListener");
        // Registration always happens; only the click wiring is skipped while widthView is still
        // null.
        leidenBaseControllerModel.addLabelBaseArrChangeListener(this);
        if(widthView == null) {
            return;
        }
        // Only the width and height rows get this view as click listener, opening the numeric
        // input dialog in onClick.
        widthView.setOnClickListener(this);
        heightView.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {

        // Unregistering before super detaches means the model stops calling back into this view
        // once it leaves the window.
        removeListener();

        super.onDetachedFromWindow();
    }

    void removeListener() {

        LogUtils.log("TAG", "removeListener");
        leidenBaseControllerModel.removeLabelBaseArrChangeListener(this);
    }

    /**
     * Rows are built in this order under the title: the four margin and size rows, rotation, then
     * the centering buttons. Subclasses call super first so their rows come after these.
     */
    protected void initView(LinearLayout rootView){

        // 边距和宽高
        initMarginView(rootView);

        // 旋转角度
        initRotateView(rootView);

        // 水平垂直居中
        initHorizonVerView(rootView);

    }

    private void initHorizonVerView(LinearLayout rootView) {

        final String[] strings = new String[2];
        strings[0] = context.getString(R.string.horizon_center);
        strings[1] = context.getString(R.string.vertical_center);
        // Index 0 asks the model to center horizontally and index 1 vertically; a refresh is
        // posted only when the model reports a change.
        ViewUtils.createFourView(context, rootView, strings,
                new ViewUtils.ClickIndexCallBackListener() {
                    @Override
                    public void click(int index) {
                        if(index == 0) {
                            if(leidenBaseControllerModel.horizonCenter()) {
                                // 通知从视图刷新
                                EventBus.getDefault().post(new LabelViewRefreshEvent());
                            }
                        } else if(index == 1) {
                            if(leidenBaseControllerModel.verticalCenter()) {
                                // 通知从视图刷新
                                EventBus.getDefault().post(new LabelViewRefreshEvent());
                            }
                        }
                    }
                });

        // A larger divider closes the base section before any subclass rows.
        ViewUtils.createLargeLine(context, rootView);
    }

    private void initRotateView(LinearLayout rootView) {

        final String[] strings = new String[4];
        strings[0] = "0°";
        strings[1] = "90°";
        strings[2] = "180°";
        strings[3] = "270°";
        // Rotation codes are the button index plus one: 0° sends 1, 90° 2, 180° 3 and 270° 4. This
        // makes each code equal to the slot of its button in rotateViews.
        rotateViews  = ViewUtils.createThreeView(context, rootView,
                context.getString(R.string.rotate_angle), -1, strings,
                new ViewUtils.ClickIndexCallBackListener() {
                    @Override
                    public void click(int index) {
                        boolean needRefresh = false;
                        if(index == 0) {
                            needRefresh = leidenBaseControllerModel.changeRotate(1);
                        } else if (index == 1) {
                            needRefresh = leidenBaseControllerModel.changeRotate(2);
                        } else if (index == 2) {
                            needRefresh = leidenBaseControllerModel.changeRotate(3);
                        } else if (index == 3) {
                            needRefresh = leidenBaseControllerModel.changeRotate(4);
                        }
                        if(needRefresh) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                });

        ViewUtils.createLine(context, rootView);
    }

    private void initMarginView(LinearLayout rootView) {

        View views[] = null;

        // Each stepper changes the value by one step of ratio pixels, read fresh from the label
        // model on every operation. changePositionPx takes the horizontal delta first and the
        // vertical second. Example: with ratio 8 the top margin plus operation calls
        // changePositionPx(0, 8) and the minus operation changePositionPx(0, -8).
        views = ViewUtils.createFiveView(context, rootView, -1,
                context.getString(R.string.top_margin), "0 mm",
                new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        float ratio = leidenBaseControllerModel.getLeidenLabelModel().getRatio();
                        if(leidenBaseControllerModel.changePositionPx(0, ratio * 1)) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                }, new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        float ratio = leidenBaseControllerModel.getLeidenLabelModel().getRatio();
                        if(leidenBaseControllerModel.changePositionPx(0, ratio * -1)) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                });

        // views[0] is the row itself and views[1] the value cell later written by positionChange.
        topMarginView = views[0];
        topMarginTextView = ((TextView)views[1]);

        ViewUtils.createLine(context, rootView);

        views = ViewUtils.createFiveView(context, rootView, -1,
                context.getString(R.string.left_margin), "0 mm",
                new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        float ratio = leidenBaseControllerModel.getLeidenLabelModel().getRatio();
                        // The left margin moves along the first (horizontal) argument, the reverse
                        // of the top margin row.
                        if(leidenBaseControllerModel.changePositionPx(ratio * 1, 0)) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                }, new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        float ratio = leidenBaseControllerModel.getLeidenLabelModel().getRatio();
                        if(leidenBaseControllerModel.changePositionPx(ratio * -1, 0)) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                });

        leftMarginView = views[0];
        leftMarginTextView = ((TextView)views[1]);

        ViewUtils.createLine(context, rootView);

        views = ViewUtils.createFiveView(context, rootView, -1,
                context.getString(R.string.width), "0 mm",
                new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        float ratio = leidenBaseControllerModel.getLeidenLabelModel().getRatio();
                        // Width and height steppers pass only a signed delta of ratio pixels to
                        // changeWPx or changeHPx.
                        if(leidenBaseControllerModel.changeWPx(ratio * 1)) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                }, new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        float ratio = leidenBaseControllerModel.getLeidenLabelModel().getRatio();
                        if(leidenBaseControllerModel.changeWPx(ratio * -1)) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                });

        // widthView and heightView become the click targets in setListener.
        widthView = views[0];
        widthTextView = ((TextView)views[1]);

        ViewUtils.createLine(context, rootView);

        views = ViewUtils.createFiveView(context, rootView, -1,
                context.getString(R.string.height), "0 mm",
                new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        float ratio = leidenBaseControllerModel.getLeidenLabelModel().getRatio();
                        if(leidenBaseControllerModel.changeHPx(ratio * 1)) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                }, new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        float ratio = leidenBaseControllerModel.getLeidenLabelModel().getRatio();
                        if(leidenBaseControllerModel.changeHPx(ratio * -1)) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                });

        heightView = views[0];
        heightTextView = ((TextView)views[1]);

        ViewUtils.createLine(context, rootView);
    }

    @Override
    public void positionChange(float topMarginMM, float leftMarginMM, float wMM, float hMM) {

        // Returns while the margin rows are not built yet; once topMarginTextView exists all four
        // value cells do.
        if(topMarginTextView == null) {
            return;
        }

        // Each value is formatted by StringUtils.floatToString and given a " mm" suffix, so 12.5
        // shows as the formatted 12.5 followed by " mm".
        topMarginTextView.setText(StringUtils.floatToString(topMarginMM) + " mm");
        leftMarginTextView.setText(StringUtils.floatToString(leftMarginMM) + " mm");

        widthTextView.setText(StringUtils.floatToString(wMM)
                + " mm");
        heightTextView.setText(StringUtils.floatToString(hMM)
                + " mm");
    }

    @Override
    public void rotateChange(int rotate) {

        // Ignores calls that arrive before initRotateView has built the row.
        if(rotateViews == null) {
            return;
        }

        // All four buttons are reset first, then only the button for the code is highlighted.
        // Example: code 3 (180°) lights rotateViews[3]; a code outside 1..4 leaves none selected.
        for(int i = 1; i < rotateViews.length; i++) {
            TextView textView = (TextView)rotateViews[i];
            textView.setBackgroundResource(R.drawable.edit_tv_border);
            textView.setTextColor(context.getResources().getColor(R.color.title));
        }

        if(rotate == 1) {
            rotateViews[1].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)rotateViews[1]).setTextColor(context.getResources().getColor(R.color.white));
        } else if(rotate == 2) {
            rotateViews[2].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)rotateViews[2]).setTextColor(context.getResources().getColor(R.color.white));
        } else if(rotate == 3) {
            rotateViews[3].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)rotateViews[3]).setTextColor(context.getResources().getColor(R.color.white));
        } else if(rotate == 4) {
            rotateViews[4].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)rotateViews[4]).setTextColor(context.getResources().getColor(R.color.white));
        }

    }

    @Override
    public void onClick(View view) {

        // The matched view decides the dialog title and its starting text, the model's current
        // value in mm. Any other view returns without opening a dialog.
        String labelString = "";
        String valueString = "";

        if(view == topMarginView) {

            labelString = context.getString(R.string.top_margin);
            valueString = String.valueOf(leidenBaseControllerModel.getTopMarginMM());

        } else if(view == leftMarginView) {

            labelString = context.getString(R.string.left_margin);
            valueString = String.valueOf(leidenBaseControllerModel.getLeftMarginMM());

        } else if(view == widthView) {

            labelString = context.getString(R.string.width);
            valueString = String.valueOf(leidenBaseControllerModel.getWidthMM());

        } else if(view == heightView) {

            labelString = context.getString(R.string.height);
            valueString = String.valueOf(leidenBaseControllerModel.getHeightMM());

        } else {
            return;
        }

        // The input type allows decimal numbers only.
        DialogUtils.showInputDialog(labelString, valueString, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                new DialogUtils.InputCallBackListener() {
                    @Override
                    public boolean callBack(String inputText) {
                        // Text that MyUtils.isFloat rejects returns false and changes nothing.
                        if (!MyUtils.isFloat(inputText)) {
                            return false;
                        }
                        float inputFloat = Float.parseFloat(inputText);
                        // Width and height are set together through changeWHMM: a new width keeps
                        // the current height from gethMM, and a new height keeps the width from
                        // getwMM. A refresh is posted only when the model accepts.
                        if(view == widthView) {
                            if(leidenBaseControllerModel.changeWHMM(inputFloat, leidenBaseControllerModel.gethMM())) {
                                EventBus.getDefault().post(new LabelViewRefreshEvent());
                            }
                        } else if(view == heightView) {
                            if(leidenBaseControllerModel.changeWHMM(leidenBaseControllerModel.getwMM(), inputFloat)){
                                EventBus.getDefault().post(new LabelViewRefreshEvent());
                            }
                        }

                        return false;
                    }
                });

    }

    @Override
    public void stretchModelChange(int stretchModel) {

    }
}
