/*
 * Builds the attribute panel for a shape element: a border-height stepper and a four-option shape
 * picker, added below whatever the base class puts in the root layout. Taps and long presses go
 * straight to LeidenRectControllerModel. A LabelViewRefreshEvent is posted on EventBus only when
 * the model method returns true. The displayed values are written only in the
 * LabelRectArrChangeListener callbacks, which are registered in setListener and dropped in
 * removeListener, so the stepper text and the highlighted shape button come from the values passed
 * back rather than from the tap itself.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenRectControllerModel;
import com.draterel.leiden.controller.utils.ViewUtils;
import com.draterel.leiden.custom.view.LongPressTimeTextView;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class LeidenRectArrView extends LeidenBaseArrView implements Interfaces.LabelRectArrChangeListener {
	/**
	 * Same object as the base model, cast once in the constructor so every handler here can call
	 * the shape-specific methods; a model of another type makes the constructor throw.
	 */
	LeidenRectControllerModel leidenRectControllerModel = null;
	/**
	 * Array from ViewUtils.createThreeView; rectStateChange never restyles slot 0, and the shape
	 * buttons sit at slots 1 to 4, one past their click index.
	 */
	private View[] rectStyleViews = null;
	private TextView borderHeightTextView = null;

	public LeidenRectArrView(Context context, LeidenBaseControllerModel leidenBaseControllerModel) {
		super(context, leidenBaseControllerModel);
		leidenRectControllerModel = (LeidenRectControllerModel) leidenBaseControllerModel;
	}

	@Override
	void setListener() {
		super.setListener();
		// Added after the parent's listeners; the model field is already set in the constructor,
		// so this can run any time after construction.
		leidenRectControllerModel.addLabelRectArrChangeListener(this);
	}

	@Override
	void removeListener() {
		super.removeListener();
		leidenRectControllerModel.removeLabelRectArrChangeListener(this);
	}

	@Override
	protected void initView(LinearLayout rootView) {
		super.initView(rootView);
		// Rows are appended in call order, so the border-height stepper appears above the shape
		// picker.
		initBorderHeightMMView(rootView);
		initRectStyleView(rootView);
	}

	private void initRectStyleView(LinearLayout rootView) {
		ViewUtils.createLine(context, rootView);
		String[] rectTypes = {
				context.getString(R.string.rect),
				context.getString(R.string.triangle),
				context.getString(R.string.ellipse),
				context.getString(R.string.circular)
		};
		rectStyleViews = ViewUtils.createThreeView(
				context,
				rootView,
				context.getString(R.string.type),
				-1,
				rectTypes,
				new ViewUtils.ClickIndexCallBackListener() {
					@Override
					public void click(int index) {
						boolean isNeedRefresh = false;
						// button order differs from the model's state codes
						if (index == 0) {
							isNeedRefresh = leidenRectControllerModel.changeRectState(LeidenRectControllerModel.rect);
						} else if (index == 1) {
							isNeedRefresh = leidenRectControllerModel.changeRectState(LeidenRectControllerModel.triangle);
						} else if (index == 2) {
							isNeedRefresh = leidenRectControllerModel.changeRectState(LeidenRectControllerModel.ellipse);
						} else if (index == 3) {
							isNeedRefresh = leidenRectControllerModel.changeRectState(LeidenRectControllerModel.circular);
						}
						// A redraw is requested only when the model returns true; the button
						// highlight is left to rectStateChange.
						if (isNeedRefresh) EventBus.getDefault().post(new LabelViewRefreshEvent());
					}
				}
		);
		ViewUtils.createLine(context, rootView);
	}

	private void initBorderHeightMMView(LinearLayout rootView) {
		View[] borderHeights = ViewUtils.createFiveView(
				context,
				rootView,
				-1,
				context.getString(R.string.border_height),
				"3 mm",
				new LongPressTimeTextView.LongPressOperation() {
					@Override
					public void Operation() {
						// Each long-press tick asks the model to step the border height, and only
						// a true result triggers a label redraw; the value text is rewritten by
						// borderWChange, not here.
						if (leidenRectControllerModel.addBorderHeight()) {
							EventBus.getDefault().post(new LabelViewRefreshEvent());
						}
					}
				}, new LongPressTimeTextView.LongPressOperation() {
					@Override
					public void Operation() {
						if (leidenRectControllerModel.lessBorderHeight()) {
							EventBus.getDefault().post(new LabelViewRefreshEvent());
						}
					}
				}
		);
		// Slot 1 of the stepper row is the value text that borderWChange rewrites; "3 mm" is only
		// what it shows before that.
		borderHeightTextView = (TextView) borderHeights[1];
	}

	@Override
	public void borderWChange(float borderW) {
		borderHeightTextView.setText(StringUtils.floatToString(borderW) + " mm");
	}

	@Override
	public void rectStateChange(int rectState) {
		// Guards against a callback before initRectStyleView has built the buttons.
		if (rectStyleViews == null) return;
		// Every shape button is reset to the unselected look first, then at most one is
		// highlighted; a state matching none of the four constants leaves all of them unselected.
		// For example, triangle lights slot 2, which is the button at click index 1.
		for (int i = 1; i < rectStyleViews.length; i++) {
			TextView tv = (TextView) rectStyleViews[i];
			tv.setBackgroundResource(R.drawable.edit_tv_border);
			tv.setTextColor(context.getResources().getColor(R.color.title));
		}
		if (rectState == LeidenRectControllerModel.rect) {
			rectStyleViews[1].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) rectStyleViews[1]).setTextColor(context.getResources().getColor(R.color.white));
		} else if (rectState == LeidenRectControllerModel.triangle) {
			rectStyleViews[2].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) rectStyleViews[2]).setTextColor(context.getResources().getColor(R.color.white));
		} else if (rectState == LeidenRectControllerModel.ellipse) {
			rectStyleViews[3].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) rectStyleViews[3]).setTextColor(context.getResources().getColor(R.color.white));
		} else if (rectState == LeidenRectControllerModel.circular) {
			rectStyleViews[4].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) rectStyleViews[4]).setTextColor(context.getResources().getColor(R.color.white));
		}
	}
}
