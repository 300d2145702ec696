/*
 * Builds the bar-code settings panel on top of the inherited data-source rows: alignment, font
 * size, text position and bar type. Each control sends its change to the LeidenBarControllerModel,
 * and when the model reports a change it posts a LabelViewRefreshEvent so the label view redraws.
 * The model answers through the LabelBarArrChangeListener methods, which restyle or relabel the
 * rows; the click handlers never set the selection highlight themselves. The row fields are filled
 * by initView, which the base class posts from its constructor, ahead of the setListener call it
 * posts on attach.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.model.LeidenBarControllerModel;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.utils.ViewUtils;
import com.draterel.leiden.custom.view.LongPressTimeTextView;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.yzq.zxinglibrary.encode.CodeManager;

import org.greenrobot.eventbus.EventBus;

public class LeidenBarArrView extends LeidenDataSourceArrArrView implements Interfaces.LabelBarArrChangeListener {

    /**
     * The same model object the base class holds, kept under its bar type so bar-only methods can
     * be called directly.
     */
    LeidenBarControllerModel leidenBarControllerModel;

    /**
     * Both arrays come from ViewUtils.createThreeView; slot 0 is not an option, so option i sits
     * at slot i + 1, which is why the restyle loops start at 1.
     */
    View[] showModelViews = null;
    View[] showVerViews = null;

    /**
     * Clickable row that opens the bar type dialog; set in initBarTypeView.
     */
    View barTypeRootView = null;
    TextView barTypeTextView = null;

    /**
     * Value cell of the font size row; poundChange writes the model's display string here.
     */
    TextView fontSizeTextView = null;

    public LeidenBarArrView(Context context, LeidenBaseControllerModel leidenBaseControllerModel) {
        super(context, leidenBaseControllerModel);
        // The cast throws ClassCastException if a model of another kind is passed in.
        this.leidenBarControllerModel = (LeidenBarControllerModel)leidenBaseControllerModel;
    }

    @Override
    void setListener() {
        // The base class wiring and registration run first, then the bar listener is added.
        // barTypeRootView is dereferenced without a check, so initView must already have run.
        super.setListener();
        leidenBarControllerModel.addLabelBarArrChangeListener(this);

        barTypeRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog lists the raw type names, so the picked string goes straight to
                // changeType.
                final String[] types = CodeManager.QC_NAME_TYPES;
                DialogUtils.showListDialog(types, new DialogUtils.ClickIndexCallBackListener() {
                    @Override
                    public boolean callBack(int index) {
                        // A rejected type only shows an error toast and returns false; only an
                        // accepted type posts a refresh.
                        if(!leidenBarControllerModel.changeType(types[index])){
                            ToastUtils.toast(context.getString(R.string.bar_type_error));
                            return false;
                        } else {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                            return true;
                        }
                    }
                });
            }
        });
    }

    @Override
    void removeListener() {
        super.removeListener();
        // Unregisters from the bar listeners after the base ones, mirroring setListener.
        leidenBarControllerModel.removeLabelBarArrChangeListener(this);
    }

    @Override
    protected void initView(LinearLayout rootView){
        // The base rows are built first, then the four bar rows below, each given the same
        // rootView.
        super.initView(rootView);

        // 对齐
        initAlignmentView(rootView);

        // 字体
        initFontSizeView(rootView);

        // 文字位置
        initFontShowVerView(rootView);

        // 条码类型
        initBarTypeView(rootView);
    }

    private void initBarTypeView(LinearLayout rootView) {

        // views[0] is the clickable row and views[1] the text cell that barTypeChange fills with
        // the current type name.
        View[] views = ViewUtils.createOneView(context, rootView, -1,
                context.getString(R.string.bar_type), "", null);

        barTypeRootView = views[0];
        barTypeTextView = ((TextView)views[1]);
    }

    private void initFontShowVerView(LinearLayout rootView) {
        final String[] strings = new String[3];
        strings[0] = context.getString(R.string.no_show);
        strings[1] = context.getString(R.string.top);
        strings[2] = context.getString(R.string.bottom);
        showVerViews  = ViewUtils.createThreeView(context, rootView,
                context.getString(R.string.text_position), -1, strings,
                new ViewUtils.ClickIndexCallBackListener() {
                    @Override
                    public void click(int index) {
                        // The option index is passed unchanged as the vertical type: 0 no text, 1
                        // top, 2 bottom. A refresh is posted only when the model reports a change.
                        boolean needRefresh = false;
                        if(index == 0) {
                            needRefresh = leidenBarControllerModel.changeShowVerPositionType(0);
                        } else if (index == 1) {
                            needRefresh = leidenBarControllerModel.changeShowVerPositionType(1);
                        } else if (index == 2) {
                            needRefresh = leidenBarControllerModel.changeShowVerPositionType(2);
                        }

                        if(needRefresh) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                });

        ViewUtils.createLine(context, rootView);
    }

    private void initFontSizeView(LinearLayout rootView) {

        // The value cell starts as "小六" until poundChange supplies the model's string. The first
        // operation calls addTextSize and the second calls lessTextSize.
        View views[] = ViewUtils.createFiveView(context, rootView, -1,
                context.getString(R.string.font_size), "小六",
                new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        if(leidenBarControllerModel.addTextSize()) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                }, new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        if(leidenBarControllerModel.lessTextSize()) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                });

        fontSizeTextView = ((TextView)views[1]);

        ViewUtils.createLine(context, rootView);
    }

    private void initAlignmentView(final LinearLayout rootView) {

        final String[] strings = new String[4];
        strings[0] = context.getString(R.string.left);
        strings[1] = context.getString(R.string.right);
        strings[2] = context.getString(R.string.center);
        strings[3] = context.getString(R.string.cover_up);
        // The button order is left, right, center, fill, but the model numbers are 0 left, 1
        // center, 2 right, 3 fill. So the buttons at index 1 and 2 swap their codes.
        showModelViews = ViewUtils.createThreeView(context, rootView,
                context.getString(R.string.alignment), -1, strings,
                new ViewUtils.ClickIndexCallBackListener() {
                    @Override
                    public void click(int index) {
                        boolean needRefresh = false;
                        if(index == 0) {
                            needRefresh = leidenBarControllerModel.changeShowHorPositionType(0);
                        } else if (index == 1) {
                            // Example: tapping "right" (index 1) sends type 2, and the model's
                            // callback showHorPositionTypeChange(2) then highlights slot 2, the
                            // right button.
                            needRefresh = leidenBarControllerModel.changeShowHorPositionType(2);
                        } else if (index == 2) {
                            needRefresh = leidenBarControllerModel.changeShowHorPositionType(1);
                        } else if (index == 3) {
                            needRefresh = leidenBarControllerModel.changeShowHorPositionType(3);
                        }

                        if(needRefresh) {
                            // 通知刷新从视图
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                });

        ViewUtils.createLine(context, rootView);
    }

    @Override
    public void showHorPositionTypeChange(int type) {

        for(int i = 1; i < showModelViews.length; i++) {
            TextView textView = (TextView)showModelViews[i];
            textView.setBackgroundResource(R.drawable.edit_tv_border);
            textView.setTextColor(context.getResources().getColor(R.color.title));
        }

        // 居左
        if(type == 0) {
            // Type codes map to slots: 0 to slot 1 (left), 2 to slot 2 (right), 1 to slot 3
            // (center) and 3 to slot 4 (fill), undoing the swap made in the click handler.
            showModelViews[1].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)showModelViews[1]).setTextColor(context.getResources().getColor(R.color.white));
        } else if(type == 2) {
            // 居右
            showModelViews[2].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)showModelViews[2]).setTextColor(context.getResources().getColor(R.color.white));
        } else if(type == 1) {
            // 居中
            showModelViews[3].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)showModelViews[3]).setTextColor(context.getResources().getColor(R.color.white));
        } else if(type == 3) {
            // 铺满
            showModelViews[4].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)showModelViews[4]).setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void showVerPositionTypeChange(int type) {

        for(int i = 1; i < showVerViews.length; i++) {
            TextView textView = (TextView)showVerViews[i];
            textView.setBackgroundResource(R.drawable.edit_tv_border);
            textView.setTextColor(context.getResources().getColor(R.color.title));
        }

        // 不显示
        if(type == 0) {
            showVerViews[1].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)showVerViews[1]).setTextColor(context.getResources().getColor(R.color.white));
        } else if(type == 1) {
            // 居上
            showVerViews[2].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)showVerViews[2]).setTextColor(context.getResources().getColor(R.color.white));
        } else if(type == 2) {
            // 居下
            showVerViews[3].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)showVerViews[3]).setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void poundChange(float poundPx, String fontShowString) {
        // Only the model's formatted label is shown.
        fontSizeTextView.setText(fontShowString);
    }

    @Override
    public void barTypeChange(String type) {
        // The match is exact and case-sensitive. For EAN_13, EAN_8, UPC_E and UPC_A the "top"
        // option (slot 2) is hidden with GONE; any other type makes it visible again.
        boolean show = !(type.equals("EAN_13") || type.equals("EAN_8") || type.equals("UPC_E") || type.equals("UPC_A"));

        // 能否显示在上面，有些码不能显示在上面
        showVerViews[2].setVisibility(show ? View.VISIBLE : View.GONE);

        barTypeTextView.setText(type);
    }


}
