/*
 * Reuses the data-source panel for a table cell but builds only its data-type section, because
 * initView does not call the parent initView that would add the other rows.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.widget.LinearLayout;

import com.draterel.leiden.controller.model.LeidenBaseControllerModel;

/**
 * 表格子组件的设置
 */
public class LeidenFormChildArrView extends LeidenDataSourceArrArrView {


    public LeidenFormChildArrView(Context context, LeidenBaseControllerModel leidenBaseControllerModel) {
        super(context, leidenBaseControllerModel);
    }

    @Override
    protected void initView(LinearLayout linearLayout) {
        initDataSourceView(linearLayout);
    }

}
