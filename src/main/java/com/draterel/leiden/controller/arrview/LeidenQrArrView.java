/*
 * Settings panel for QR codes: the inherited data-source section, plus a QR type row and a switch
 * for equal proportions. Tapping the type row lists CodeManager.QR_NAME_TYPES; the model may
 * reject a choice, which shows an error toast. The switch maps onto the model's stretch mode and
 * redraws the label. The model calls back qrTypeChange and stretchModelChange to update the shown
 * type and the switch icon.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenQrControllerModel;
import com.draterel.leiden.controller.utils.ViewUtils;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.yzq.zxinglibrary.encode.CodeManager;

import org.greenrobot.eventbus.EventBus;

public class LeidenQrArrView extends LeidenDataSourceArrArrView implements Interfaces.LabelQrArrChangeListener {

    private ImageView isQrEqualView = null;
    private View qrTypeRootView = null;
    private TextView qrTypeTextView = null;

    LeidenQrControllerModel leidenQrControllerModel;

    public LeidenQrArrView(Context context, LeidenBaseControllerModel leidenBaseControllerModel) {
        super(context, leidenBaseControllerModel);
        // The constructor requires a LeidenQrControllerModel; any other model fails this cast.
        leidenQrControllerModel = (LeidenQrControllerModel) leidenBaseControllerModel;
    }

    @Override
    protected void initView(LinearLayout linearLayout) {
        // The data-source section comes first, then the type row and the proportion switch.
        super.initView(linearLayout);
        initQrTypeView(linearLayout);
        initQrEqualView(linearLayout);
    }

    private void initQrTypeView(LinearLayout linearLayout) {
        View[] views = ViewUtils.createOneView(context, linearLayout, -1, context.getString(R.string.qr_type), "", null);
        qrTypeRootView = views[0];
        qrTypeTextView = (TextView) views[1];
    }

    private void initQrEqualView(LinearLayout linearLayout) {

        ViewUtils.createLine(context, linearLayout);
        // The switch starts on unless the stretch mode is RIGHT_BOTTOM_MODEL. Turning it on sets
        // RIGHT_BOTTOM_ANGLE, and turning it off sets RIGHT_BOTTOM_MODEL.
        View[] dataViews = ViewUtils.createTwoView(context, linearLayout, -1, context.getString(R.string.is_equal), leidenBaseControllerModel.getStretchModel() != LeidenBaseControllerModel.RIGHT_BOTTOM_MODEL, new ViewUtils.OpenAndCloseChangeListener() {
            @Override
            public void change(boolean isOpen) {
                leidenBaseControllerModel.changeStretchModel(isOpen ? LeidenBaseControllerModel.RIGHT_BOTTOM_ANGLE : LeidenBaseControllerModel.RIGHT_BOTTOM_MODEL);
                // Here the refresh is posted on every toggle, without checking a result from the
                // model.
                EventBus.getDefault().post(new LabelViewRefreshEvent());
            }
        });
        isQrEqualView = (ImageView) dataViews[1];
    }

    @Override
    void removeListener() {
        super.removeListener();
        leidenQrControllerModel.removeLabelQrArrChangeListener(this);
    }

    @Override
    void setListener() {
        super.setListener();
        leidenQrControllerModel.addLabelQrArrChangeListener(this);
        // The click listener is attached here, not in initView, so qrTypeRootView must already
        // exist; setListener therefore has to run after initView.
        qrTypeRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] qrTypes = CodeManager.QR_NAME_TYPES;
                DialogUtils.showListDialog(qrTypes, new DialogUtils.ClickIndexCallBackListener() {
                    @Override
                    public boolean callBack(int index) {
                        // If the model rejects the type, a toast is shown and the callback returns
                        // false without posting a refresh.
                        if (!leidenQrControllerModel.changeType(qrTypes[index])) {
                            ToastUtils.toast(context.getString(R.string.bar_type_error));
                            return false;
                        }
                        EventBus.getDefault().post(new LabelViewRefreshEvent());
                        return true;

                    }
                });
            }
        });

    }


    @Override
    public void qrTypeChange(String qrType) {
        qrTypeTextView.setText(qrType);
    }

    @Override
    public void stretchModelChange(int stretchModel) {
        // The parent class handles its own display of the stretch mode; this override only
        // switches the proportion icon.
        super.stretchModelChange(stretchModel);
        if(stretchModel == LeidenBaseControllerModel.RIGHT_BOTTOM_MODEL){
            isQrEqualView.setImageResource(R.drawable.close);
        }else{
            isQrEqualView.setImageResource(R.drawable.open);
        }
    }
}
