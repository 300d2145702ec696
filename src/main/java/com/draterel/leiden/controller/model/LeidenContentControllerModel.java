/*
 * Keeps a content rectangle inside the selection rectangle at the fixed width-to-height ratio from
 * getOriginWHRatio, refitted after every size or position change. The content fills the selection
 * along one axis and is centred along the other.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;
import android.graphics.RectF;

/**
 * 内容控制器模型，可以处理任意拉伸的
 */
public abstract class LeidenContentControllerModel  extends LeidenBaseControllerModel {
    public LeidenContentControllerModel(String currentText, Context context) {
        super(currentText, context);
    }

    /**
     * 内容的 Rect ，content始终保持水平和垂直center
     */
    RectF contentRectF;

    public RectF getContentRectF() {
        return contentRectF;
    }

    @Override
    public void initRectF() {
        super.initRectF();
        contentRectF = new RectF();
    }

    @Override
    public void whPositionChange() {
        // Called by whPositionBaseChange, so the content follows each move or resize.
        resetContentRectFBySelectRectF();
    }

    /**
     * 手动触发 content rect f
     */
    protected void resetContentRectFBySelectRectF() {
        float originWHRatio = getOriginWHRatio();
        // A selection wider than the ratio gets full-height content centred horizontally: at ratio
        // 2, a 300×100 selection gives 200×100 content starting 50 px in. Otherwise the content
        // takes the full width and is centred vertically.
        boolean selectRectIsLandscape = selectRectF.width() / selectRectF.height() > originWHRatio;
        if (selectRectIsLandscape) {
            contentRectF.top = selectRectF.top;
            contentRectF.bottom = selectRectF.bottom;
            float virtualContentW = contentRectF.height() * originWHRatio;
            contentRectF.left = selectRectF.left + (selectRectF.width() - virtualContentW) / 2;
            contentRectF.right = contentRectF.left + virtualContentW;
        } else {
            contentRectF.left = selectRectF.left;
            contentRectF.right = selectRectF.right;
            float virtualContentH = contentRectF.width() / originWHRatio;
            contentRectF.top = selectRectF.top + (selectRectF.height() - virtualContentH) / 2;
            contentRectF.bottom = contentRectF.top + virtualContentH;
        }
    }

    /**
     * 模型的原始宽高比
     * 注意这里的含义是 内容的wmm/内容的内容的原始高度
     * 宽高比
     * @return
     */
    public abstract float getOriginWHRatio();
}
