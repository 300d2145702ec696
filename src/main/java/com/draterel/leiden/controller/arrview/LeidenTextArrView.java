/*
 * Builds the text-attribute panel below the data-source rows from the parent class. It holds a
 * font picker, word and row spacing steppers, row-spacing multiple buttons, a font size stepper,
 * bold, italic, underline and strikeout switches, alignment buttons and an auto line break switch.
 * Most controls pass input to LeidenTextControllerModel and post a LabelViewRefreshEvent only when
 * the model returns true; the line-break switch posts on every toggle, and the font picker posts
 * nothing. Labels, switch images and highlights are written only in the LabelTextArrChangeListener
 * callbacks, and stretchModelChange shows the font size, row spacing and alignment rows only under
 * RIGHT_MODEL.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.activity.FontActivity;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenTextControllerModel;
import com.draterel.leiden.controller.utils.ViewUtils;
import com.draterel.leiden.custom.view.LongPressTimeTextView;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class LeidenTextArrView extends LeidenDataSourceArrArrView implements Interfaces.LabelTextArrChangeListener {
	/**
	 * Value labels and switch images are taken from the ViewUtils rows as they are built, and the
	 * change callbacks below write to them, so those callbacks need initView to have run.
	 */
	TextView fontSpaceTextView = null;
	TextView rowSpaceTextView = null;
	TextView fontSizeTextView = null;
	TextView fontNameTextView = null;
	/**
	 * Slot 1 of the line-break row; its image is set by stretchModelChange rather than by the
	 * switch's own handler.
	 */
	ImageView isAutoLineBreakImageView = null;
	ImageView boldImageView;
	ImageView italicsImageView;
	ImageView underlineImageView;
	ImageView strikeoutImageView;
	/**
	 * Assigned in initView rather than the constructor, so setListener and every handler here need
	 * initView to have run first.
	 */
	LeidenTextControllerModel textControllerModel;
	/**
	 * Whole-row views kept so stretchModelChange can hide or show them together with the divider
	 * lines declared below.
	 */
	View fontSizeRootView;
	View rowSpaceRootView;
	/**
	 * Slot 0 is the row itself, toggled by stretchModelChange; the 1.0x, 1.2x, 1.5x, 2.0x and
	 * custom buttons sit at slots 1 to 5.
	 */
	View[] rowSpaceMultipleViews = null;
	/**
	 * Same layout as the multiple buttons: slot 0 is the row, and the left, right and center
	 * buttons sit at slots 1 to 3.
	 */
	View[] showModelViews = null;
	View fontSizeLineView;
	View rowSpaceMultipleLineView;
	View showModelLineView;

	public LeidenTextArrView(Context context, LeidenBaseControllerModel leidenBaseControllerModel) {
		super(context, leidenBaseControllerModel);
	}

	@Override
	protected void initView(LinearLayout rootView) {
		super.initView(rootView);
		// The cast runs after super.initView, and the init calls below append rows in this order,
		// which is their on-screen order.
		textControllerModel = (LeidenTextControllerModel) leidenBaseControllerModel;
		initFontTypeView(rootView);
		initFontSpaceView(rootView);
		initFontRowSpaceView(rootView);
		initFontSizeView(rootView);
		initFontBoldView(rootView);
		initFontItalicsView(rootView);
		initUnderlineView(rootView);
		initStrikeoutView(rootView);
		initAlignmentView(rootView);
		initTextIsAutoLineBreakView(rootView);
		ViewUtils.createLargeLine(context, rootView);
	}

	private void initTextIsAutoLineBreakView(LinearLayout rootView) {
		// The switch starts drawn as off; stretchModelChange later sets its image from the stretch
		// mode it receives.
		View[] autoLineViews = ViewUtils.createTwoView(
				context,
				rootView,
				-1,
				context.getString(R.string.is_auto_line_break),
				false,
				new ViewUtils.OpenAndCloseChangeListener() {
					@Override
					public void change(boolean isOpen) {
						// 2 = auto line break, 1 = no line break
						leidenBaseControllerModel.changeStretchModel(isOpen ? LeidenBaseControllerModel.RIGHT_MODEL : LeidenBaseControllerModel.RIGHT_BOTTOM_MODEL);
						// The result of changeStretchModel is not checked, so every toggle
						// requests a redraw.
						EventBus.getDefault().post(new LabelViewRefreshEvent());
					}
				}
		);
		isAutoLineBreakImageView = (ImageView) autoLineViews[1];
	}

	@Override
	void setListener() {
		super.setListener();
		// Added after the parent's listeners; it uses textControllerModel, which only initView
		// assigns.
		textControllerModel.addLabelTextArrChangeListener(this);
	}

	@Override
	void removeListener() {
		super.removeListener();
		textControllerModel.removeLabelTextArrChangeListener(this);
	}

	private void initAlignmentView(LinearLayout rootView) {
		String[] alignments = {
				context.getString(R.string.left),
				context.getString(R.string.right),
				context.getString(R.string.center)
		};
		showModelViews = ViewUtils.createThreeView(
				context,
				rootView,
				context.getString(R.string.alignment),
				-1,
				alignments,
				new ViewUtils.ClickIndexCallBackListener() {
					@Override
					public void click(int index) {
						boolean isNeedRefresh = false;
						// button order differs from the model's alignment codes
						if (index == 0) {
							isNeedRefresh = textControllerModel.changeShowModel(LeidenTextControllerModel.LEFT);
						} else if (index == 1) {
							isNeedRefresh = textControllerModel.changeShowModel(LeidenTextControllerModel.RIGHT);
						} else if (index == 2) {
							isNeedRefresh = textControllerModel.changeShowModel(LeidenTextControllerModel.CENTER);
						}
						// Only a true result posts a redraw; showModelChange moves the highlight.
						if (isNeedRefresh)
							EventBus.getDefault().post(new LabelViewRefreshEvent());
					}
				}
		);
		// Divider kept so stretchModelChange can hide it along with the alignment row.
		showModelLineView = ViewUtils.createLine(context, rootView);
	}

	private void initStrikeoutView(LinearLayout rootView) {
		View[] strikeoutViews = ViewUtils.createTwoView(context, rootView, -1, context.getString(R.string.strikeout), false, new ViewUtils.OpenAndCloseChangeListener() {
			@Override
			public void change(boolean isOpen) {
				// The switch image is not changed here; strikeoutChange sets open or close from
				// the value it receives.
				boolean isNeedRefresh = textControllerModel.changeStrikeout(isOpen);
				if (isNeedRefresh)
					EventBus.getDefault().post(new LabelViewRefreshEvent());
			}
		});
		strikeoutImageView = (ImageView) strikeoutViews[1];
		ViewUtils.createLine(context, rootView);
	}

	private void initUnderlineView(LinearLayout rootView) {
		View[] underlineViews = ViewUtils.createTwoView(context, rootView, -1, context.getString(R.string.underline), false, new ViewUtils.OpenAndCloseChangeListener() {
			@Override
			public void change(boolean isOpen) {
				boolean isNeedRefresh = textControllerModel.changeUnderline(isOpen);
				if (isNeedRefresh)
					EventBus.getDefault().post(new LabelViewRefreshEvent());
			}
		});
		underlineImageView = (ImageView) underlineViews[1];
		ViewUtils.createLine(context, rootView);
	}

	private void initFontItalicsView(LinearLayout rootView) {
		View[] italicsViews = ViewUtils.createTwoView(context, rootView, -1, context.getString(R.string.italics), false, new ViewUtils.OpenAndCloseChangeListener() {
			@Override
			public void change(boolean isOpen) {
				boolean isNeedRefresh = textControllerModel.changeFontItalic(isOpen);
				if (isNeedRefresh)
					EventBus.getDefault().post(new LabelViewRefreshEvent());
			}
		});
		italicsImageView = (ImageView) italicsViews[1];
		ViewUtils.createLine(context, rootView);
	}

	private void initFontSizeView(LinearLayout rootView) {
		// Initial text of the size label, shown until poundChange writes the text the model
		// supplies.
		String currentPound = "小六";
		View[] fontSizeViews = ViewUtils.createFiveView(
				context,
				rootView,
				-1,
				context.getString(R.string.font_size),
				currentPound,
				new LongPressTimeTextView.LongPressOperation() {
					@Override
					public void Operation() {
						if (textControllerModel.addTextSize()) {
							EventBus.getDefault().post(new LabelViewRefreshEvent());
						}
					}
				}, new LongPressTimeTextView.LongPressOperation() {
					@Override
					public void Operation() {
						if (textControllerModel.lessTextSize()) {
							EventBus.getDefault().post(new LabelViewRefreshEvent());
						}
					}
				}
		);
		fontSizeTextView = (TextView) fontSizeViews[1];
		// Slot 0 is the whole stepper row, which stretchModelChange hides, and slot 1 is its value
		// text.
		fontSizeRootView = fontSizeViews[0];
		fontSizeLineView = ViewUtils.createLine(context, rootView);
	}

	private void initFontBoldView(LinearLayout rootView) {
		View[] boldViews = ViewUtils.createTwoView(context, rootView, -1, context.getString(R.string.bold), false, new ViewUtils.OpenAndCloseChangeListener() {
			@Override
			public void change(boolean isOpen) {
				boolean isNeedRefresh = textControllerModel.changeFontBold(isOpen);
				if (isNeedRefresh)
					EventBus.getDefault().post(new LabelViewRefreshEvent());
			}
		});
		boldImageView = (ImageView) boldViews[1];
		ViewUtils.createLine(context, rootView);
	}

	private void initFontRowSpaceView(LinearLayout rootView) {
		View[] rowSpaces = ViewUtils.createFiveView(
				context,
				rootView,
				-1,
				context.getString(R.string.row_space),
				"0 mm",
				new LongPressTimeTextView.LongPressOperation() {
					@Override
					public void Operation() {
						// Each tick reads the current spacing and requests it plus 0.1 mm, so 1.0
						// becomes a request for 1.1; the model decides whether to accept it, and
						// only a true result posts a redraw.
						float current = textControllerModel.getRowSpacingMM();
						if (textControllerModel.changeRowSpacingMM(current + 0.1f)) {
							EventBus.getDefault().post(new LabelViewRefreshEvent());
						}
					}
				},
				new LongPressTimeTextView.LongPressOperation() {
					@Override
					public void Operation() {
						// Same step downward, so 0.05 becomes a request for -0.05; any lower bound
						// is left to changeRowSpacingMM.
						float current = textControllerModel.getRowSpacingMM();
						if (textControllerModel.changeRowSpacingMM(current - 0.1f)) {
							EventBus.getDefault().post(new LabelViewRefreshEvent());
						}
					}
				}
		);
		rowSpaceTextView = (TextView) rowSpaces[1];
		rowSpaceRootView = rowSpaces[0];
		String[] rowSpaceMultiples = {
				context.getString(R.string.one_times),
				context.getString(R.string.one_two_times),
				context.getString(R.string.one_five_times),
				context.getString(R.string.two_times),
				context.getString(R.string.custom)
		};
		rowSpaceMultipleViews = ViewUtils.createSixView(
				context,
				rootView,
				rowSpaceMultiples,
				new ViewUtils.ClickIndexCallBackListener() {
					@Override
					public void click(int index) {
						boolean isNeedRefresh = false;
						if (index == 0) {
							isNeedRefresh = textControllerModel.changeRowSpacingMultiple(1.0f);
						} else if (index == 1) {
							isNeedRefresh = textControllerModel.changeRowSpacingMultiple(1.2f);
						} else if (index == 2) {
							isNeedRefresh = textControllerModel.changeRowSpacingMultiple(1.5f);
						} else if (index == 3) {
							isNeedRefresh = textControllerModel.changeRowSpacingMultiple(2.0f);
						} else if (index == 4) {
							// 0 selects custom spacing
							isNeedRefresh = textControllerModel.changeRowSpacingMultiple(0.0f);
						}
						// The highlight is not set here; when rowSpacingChange later receives 1.5,
						// for example, it lights slot 3, the button at click index 2 that sends
						// 1.5.
						if (isNeedRefresh)
							EventBus.getDefault().post(new LabelViewRefreshEvent());
					}
				}
		);
		rowSpaceMultipleLineView = ViewUtils.createLine(context, rootView);
	}

	private void initFontSpaceView(LinearLayout rootView) {
		// "0.01" is shown only until wordSpacingChange writes the model value with a " mm" suffix.
		View[] fontSpaceViews = ViewUtils.createFiveView(
				context,
				rootView,
				-1,
				context.getString(R.string.font_space),
				"0.01",
				new LongPressTimeTextView.LongPressOperation() {
					@Override
					public void Operation() {
						// Word spacing steps by 0.1 mm per tick in both directions, computed from
						// the model's current value rather than from the displayed text.
						float current = textControllerModel.getWordSpacingMM();
						if (textControllerModel.changeWordSpacingMM(current + 0.1f)) {
							EventBus.getDefault().post(new LabelViewRefreshEvent());
						}
					}
				}, new LongPressTimeTextView.LongPressOperation() {
					@Override
					public void Operation() {
						float current = textControllerModel.getWordSpacingMM();
						if (textControllerModel.changeWordSpacingMM(current - 0.1f)) {
							EventBus.getDefault().post(new LabelViewRefreshEvent());
						}
					}
				}
		);
		fontSpaceTextView = (TextView) fontSpaceViews[1];
		ViewUtils.createLine(context, rootView);
	}

	private void initFontTypeView(LinearLayout rootView) {
		// The label starts with the model's current font name; fontTypeChange rewrites it after a
		// new font is chosen.
		View[] fontNameViews = ViewUtils.createOneView(context, rootView, -1, context.getString(R.string.font_type), textControllerModel.getFontName(), null);
		fontNameTextView = (TextView) fontNameViews[1];
		fontNameViews[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is handed to FontActivity through a static setter before the
				// activity starts, and the chosen path and name reach the model through it; no
				// refresh event is posted on this path.
				FontActivity.setCallFontPathListener(new FontActivity.CallFontPathListener() {
					@Override
					public void callPath(String path, String name) {
						textControllerModel.changTextTypeface(path, name);
					}
				});
				Intent intent = new Intent(context, FontActivity.class);
				context.startActivity(intent);
			}
		});
		ViewUtils.createLine(context, rootView);
	}

	@Override
	public void wordSpacingChange(float wordSpacing) {
		fontSpaceTextView.setText(StringUtils.floatToString(wordSpacing) + " mm");
	}

	@Override
	public void rowSpacingChange(float rowSpacingMM, float multiple) {
		rowSpaceTextView.setText(StringUtils.floatToString(rowSpacingMM) + " mm");
		// The loop starts at 1 because slot 0 is the row container, not a button.
		for (int i = 1; i < rowSpaceMultipleViews.length; i++) {
			TextView tv = (TextView) rowSpaceMultipleViews[i];
			tv.setBackgroundResource(R.drawable.edit_tv_border);
			tv.setTextColor(context.getResources().getColor(R.color.title));
		}
		// The button is picked from multiple ranges: [1.0, 1.2) to 1, [1.2, 1.5) to 2, [1.5,
		// 2.0) to 3, exactly 2.0 to 4. Anything else, including values below 1.0, goes to custom
		// at 5. For example, 1.3 highlights button 2.
		if (multiple >= 1.0f && multiple < 1.2) {
			rowSpaceMultipleViews[1].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) rowSpaceMultipleViews[1]).setTextColor(context.getResources().getColor(R.color.white));
		} else if (multiple >= 1.2 && multiple < 1.5) {
			rowSpaceMultipleViews[2].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) rowSpaceMultipleViews[2]).setTextColor(context.getResources().getColor(R.color.white));
		} else if (multiple >= 1.5 && multiple < 2.0f) {
			rowSpaceMultipleViews[3].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) rowSpaceMultipleViews[3]).setTextColor(context.getResources().getColor(R.color.white));
		} else if (multiple == 2.0f) {
			rowSpaceMultipleViews[4].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) rowSpaceMultipleViews[4]).setTextColor(context.getResources().getColor(R.color.white));
		} else {
			rowSpaceMultipleViews[5].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) rowSpaceMultipleViews[5]).setTextColor(context.getResources().getColor(R.color.white));
		}
	}

	@Override
	public void poundChange(float pound, String text) {
		// Only the text supplied with the callback is shown; the numeric pound value is not used
		// here.
		fontSizeTextView.setText(text);
	}

	@Override
	public void boldChange(boolean isBold) {
		// The open and close images follow the value passed in, not the tap; italics, underline
		// and strikeout below work the same way.
		if (isBold) {
			boldImageView.setImageResource(R.drawable.open);
		} else {
			boldImageView.setImageResource(R.drawable.close);
		}
	}

	@Override
	public void italicsChange(boolean isItalics) {
		if (isItalics) {
			italicsImageView.setImageResource(R.drawable.open);
		} else {
			italicsImageView.setImageResource(R.drawable.close);
		}
	}

	@Override
	public void underlineChange(boolean isUnderline) {
		if (isUnderline) {
			underlineImageView.setImageResource(R.drawable.open);
		} else {
			underlineImageView.setImageResource(R.drawable.close);
		}
	}

	@Override
	public void strikeoutChange(boolean isStrikeout) {
		if (isStrikeout) {
			strikeoutImageView.setImageResource(R.drawable.open);
		} else {
			strikeoutImageView.setImageResource(R.drawable.close);
		}
	}

	@Override
	public void showModelChange(int showModel) {
		// All three alignment buttons are reset, then the one matching the model code is
		// highlighted; an unknown code leaves none selected. LEFT lights slot 1, the button at
		// click index 0.
		for (int i = 1; i < showModelViews.length; i++) {
			TextView tv = (TextView) showModelViews[i];
			tv.setBackgroundResource(R.drawable.edit_tv_border);
			tv.setTextColor(context.getResources().getColor(R.color.title));
		}
		if (showModel == LeidenTextControllerModel.LEFT) {
			showModelViews[1].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) showModelViews[1]).setTextColor(context.getResources().getColor(R.color.white));
		} else if (showModel == LeidenTextControllerModel.RIGHT) {
			showModelViews[2].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) showModelViews[2]).setTextColor(context.getResources().getColor(R.color.white));
		} else if (showModel == LeidenTextControllerModel.CENTER) {
			showModelViews[3].setBackgroundResource(R.drawable.edit_tv_select);
			((TextView) showModelViews[3]).setTextColor(context.getResources().getColor(R.color.white));
		}
	}

	@Override
	public void fontTypeChange(String typefaceName) {
		fontNameTextView.setText(typefaceName);
	}

	@Override
	public void stretchModelChange(int stretchModel) {
		// The parent applies its own stretch-mode handling before the text rows are shown or
		// hidden.
		super.stretchModelChange(stretchModel);
		// Only RIGHT_MODEL, which the line-break switch sends when turned on, shows the font size,
		// row spacing, multiple and alignment rows with their dividers and draws the switch as
		// open; any other value hides them, so with line break off these settings cannot be edited
		// here.
		if (stretchModel == LeidenBaseControllerModel.RIGHT_MODEL) {
			fontSizeRootView.setVisibility(View.VISIBLE);
			rowSpaceRootView.setVisibility(View.VISIBLE);
			rowSpaceMultipleViews[0].setVisibility(View.VISIBLE);
			showModelViews[0].setVisibility(View.VISIBLE);
			fontSizeLineView.setVisibility(View.VISIBLE);
			rowSpaceMultipleLineView.setVisibility(View.VISIBLE);
			showModelLineView.setVisibility(View.VISIBLE);
			isAutoLineBreakImageView.setImageResource(R.drawable.open);
		} else {
			fontSizeRootView.setVisibility(View.GONE);
			rowSpaceMultipleViews[0].setVisibility(View.GONE);
			rowSpaceRootView.setVisibility(View.GONE);
			showModelViews[0].setVisibility(View.GONE);
			fontSizeLineView.setVisibility(View.GONE);
			rowSpaceMultipleLineView.setVisibility(View.GONE);
			showModelLineView.setVisibility(View.GONE);
			isAutoLineBreakImageView.setImageResource(R.drawable.close);
		}
	}
}
