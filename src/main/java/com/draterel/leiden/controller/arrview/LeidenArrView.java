/*
 * Builds a scrolling settings panel for one label model and keeps it in sync with that model in
 * both directions. The constructor stacks every settings row into a single vertical LinearLayout;
 * each row's click, switch or input callback writes into LeidenLabelModel, often posting a
 * LabelViewRefreshEvent when the model reports a change. The model talks back through the
 * LabelArrChangeListener callbacks, which update texts, switch images, highlights and the
 * visibility of dependent rows. The view registers with the model only while attached to a window,
 * so callbacks reach it only between onAttachedToWindow and onDetachedFromWindow.
 */
package com.draterel.leiden.controller.arrview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.XlsListShowActivity;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.model.LeidenLabelModel;
import com.draterel.leiden.controller.model.XlsModel;
import com.draterel.leiden.controller.utils.ViewUtils;
import com.draterel.leiden.custom.view.LongPressTimeTextView;
import com.draterel.leiden.eventbus.LabelViewRefreshEvent;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.ImageSelectUtils;
import com.draterel.leiden.utils.MyUtils;
import com.draterel.leiden.utils.StringUtils;
import com.draterel.leiden.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 *  label arr view
 *
 */
public class LeidenArrView extends ScrollView implements Interfaces.LabelArrChangeListener {

    /**
     * The model that every row edits and that reports changes back; set once in the constructor
     * and never replaced.
     */
    private LeidenLabelModel leidenLabelModel;
    /**
     * Kept for string resources, colours and dialogs; the Excel row also casts it to EditActivity,
     * so the view must be created with that activity as its context.
     */
    private Context context;

    /**
     * Value text of the name row; only labelNameChange writes to it after creation.
     */
    private TextView labelNameContentView;  // label name
    private TextView labelWContentView;    // label w mm
    private TextView labelHContentView;    // label h mm
    // 0 1 2 3 1,0 2,90 3,180 4，270
    private View[] prinftDireViews;    // label printf dire views
    // col model
    private View labelMColModelRootView;
    /**
     * Switch image of the multi-column row; editModelChange swaps it between the open and close
     * drawables.
     */
    private ImageView labelEditModelImageView;         // label   col model switch
    private View labelColNumRootView;
    /**
     * Value text of the column count row, rewritten by colChange.
     */
    private TextView labelColNumView; // col model, col number

    private View labelColWMMRootView;
    private TextView labelColWMMView; // col model col wmm

    private View labelColSerializeRootView;
    private ImageView labelColSerializeImageView; // col serialization

    private View lineColNumView;
    private View lineColWMMView;
    private View lineColSerializeView;
    // 镜像模式
    private View labelMirrorRootView;
    private ImageView labelMirrorImageView;
    private View lineLabelMirrorView;
    // 偏移方向
    private View labelMirrorDireRootView;
    /**
     * Whole array returned by createThreeView: element 0 is the row root (shown or hidden as a
     * unit) and elements 1 to 4 are the four direction options that mirrorDireChange highlights.
     */
    private View[] labelMirrorDireViews;
    private View lineMirrorDireView;
    // 偏移长度
    private View labelMirrorLengthView;
    /**
     * Shows the mirror offset as text such as "8 mm", rewritten by mirrorLengthChange.
     */
    private TextView mirrorLengthTextView;
    // 背景图纸
    private TextView labelBackBitmapTextView; // 背景图片

    private TextView labelBackgroundClearDataTextView; // 清除数据
    private TextView labelBackgroundSelectImageTextView;// 选择文件

    // excel 模式
    private TextView labelExcelNameTextView; // 数据文件名称

    private TextView labelExcelClearDataTextView;   // 清空数据
    private TextView labelExcelSelectFileTextView; // 选择文件

    /**
     * Value text of the accuracy row, rewritten by powerChange with the model's display string.
     */
    private TextView dipTextView; // 精度值
    /**
     * Root of the accuracy row; initLabelDipView hides it right after creating it, although its
     * click handler and powerChange stay wired.
     */
    private View dipRootView;       // 精度
    // 序列化操作
    private ImageView serializeAfterImageView;  // 序列号打印后恢复初始值
    // 是否一次全部打印
    private ImageView isWholePrintfImageView = null;

    /**
     * Builds the whole view tree at once; the model listener is not registered here but only when
     * the view is attached, so a view that is never attached receives no model callbacks.
     */
    public LeidenArrView(Context context, LeidenLabelModel leidenLabelModel) {
        super(context);
        this.context = context;
        this.leidenLabelModel = leidenLabelModel;
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on every attach pairs with the removal on detach, so a panel that is removed
        // and added again keeps receiving model changes without holding the model while detached.
        setListener();
        // 每次进行重复切换逻辑后都要设置scroll
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                // Deferred through HandleUtils.post so the reset to the top happens after the
                // re-attached content has been laid out; running it directly could leave a stale
                // scroll position.
                scrollTo(0,0);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super so the model drops its reference to this detached view and
        // stops calling into views that are no longer on screen.
        removeListener();
        super.onDetachedFromWindow();
    }

    private void setListener(){
        this.leidenLabelModel.addLabelChangeListener(this);
    }

    private void removeListener(){
        this.leidenLabelModel.removeLabelChangeListener(this);
    }

    /**
     * The order of the init calls below is the top-to-bottom order of the rows, and several rows
     * share divider lines that are created between them.
     */
    private void initView(){
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fills the parent's width and sizes its height to the content, so the ScrollView scrolls
        // only when the rows are taller than the space given.
        this.setLayoutParams(layoutParams);

        // ScrollView accepts a single direct child, so all rows go into this one vertical
        // LinearLayout, which is added last.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewUtils.createTitle(context,linearLayout,context.getString(R.string.label_arr));

        initLabelNameView(linearLayout);     //标签名称
        initLabelWHView(linearLayout);      // 标签长宽
        initLabelMColView(linearLayout);      // 标签多列
        initLabelPrintfDireView(linearLayout);// 标签打印方向
        ViewUtils.createLargeLine(context,linearLayout);
        initLabelBackgroundImageView(linearLayout);
        ViewUtils.createLargeLine(context,linearLayout);
        initLabelMirrorView(linearLayout);      // 镜像模式以及偏移方向
        initSerializeAfterView(linearLayout);

        ViewUtils.createLargeLine(context,linearLayout);
        initLabelFormView(linearLayout);    // 数据文件打印
        ViewUtils.createLargeLine(context,linearLayout);
        initLabelDipView(linearLayout);     // 精度设置
        initIsTotalPrintfView(linearLayout);
        addView(linearLayout);
    }

    /**
     *   是否一次打印设置
     */
    private void initIsTotalPrintfView(ViewGroup layout){
        // Switch row for whole-label printing; it starts closed (false) and writes straight to the
        // model without posting a refresh event, and isWholePrintfChange later sets its image.
        ViewUtils.createLine(context,layout);
        View[] views = ViewUtils.createTwoView(context,layout, -1,
                context.getString(R.string.is_total_printf), false, new ViewUtils.OpenAndCloseChangeListener() {
                    @Override
                    public void change(boolean isOpen) {
                        leidenLabelModel.changeIsWholePrintf(isOpen);
                    }
                });
        // createTwoView returns the row root at index 0 and the switch image at index 1; only the
        // image is kept.
        isWholePrintfImageView = (ImageView) views[1];
    }

    /**
     *   序列化打印设置
     */
    private void initSerializeAfterView(ViewGroup layout){
        ViewUtils.createLine(context,layout);
        // Switch row that makes serial numbers return to their start value after printing; the
        // model call's result is not checked and no refresh event is posted.
        View[] views = ViewUtils.createTwoView(context,layout, R.drawable.edit_arr_currency,
                context.getString(R.string.serial_back_init_value), false, new ViewUtils.OpenAndCloseChangeListener() {
                    @Override
                    public void change(boolean isOpen) {
                        leidenLabelModel.changeSerialPrintfAfterBack(isOpen);
                    }
                });
        serializeAfterImageView = (ImageView) views[1];
    }

    /**
     *   精度设置（dip）
     */
    private void initLabelDipView(LinearLayout linearLayout){
        // One-value row showing "200dip" at first, with no input callback passed; tapping is
        // handled by the click listener set below instead.
        View[] views = ViewUtils.createOneView(context,linearLayout,R.drawable.edit_arr_currency,context.getString(R.string.accuracy_set),
                "200dip",
                null);
        dipRootView = views[0];
        dipTextView = (TextView) views[1];
        dipRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog option 0 sets power 1 and option 1 sets power 2; the callback returns
                // true for any index, including ones that match neither branch.
                DialogUtils.showListDialog(new String[]{"200dip", "300dip"}, new DialogUtils.ClickIndexCallBackListener() {
                    @Override
                    public boolean callBack(int index) {
                        if (index == 0){
                            leidenLabelModel.changePower(1);
                        }else if (index == 1){
                            leidenLabelModel.changePower(2);
                        }
                        return true;
                    }
                });
            }
        });
        // Hidden as soon as it is built, so the row takes no space in the panel.
        dipRootView.setVisibility(GONE);
    }

    /**
     *   excel 打印
     * @param linearLayout
     */
    private void initLabelFormView(LinearLayout linearLayout){
        // Only the value text (index 1) of the data file row is kept; excelChange writes either
        // the file path or the no-data text into it.
        labelExcelNameTextView = (TextView) ViewUtils.createOneView(context,linearLayout,
                R.drawable.edit_arr_label_form,context.getString(R.string.excel_form),
                context.getString(R.string.no_data),
                null)[1];
        ViewUtils.createLine(context,linearLayout);
        String[] titles = {context.getString(R.string.clear_data),context.getString(R.string.select_form)};
        // Two-button row: click index 0 is "clear data" and index 1 is "select form"; the returned
        // array holds the row at index 0 and the two buttons at 1 and 2.
        View[] childViews = ViewUtils.createFourView(context, linearLayout,titles,
                new ViewUtils.ClickIndexCallBackListener() {
                    @Override
                    public void click(int index) {
                        if (index == 0){
                            // The refresh event is posted only when the model reports that there
                            // was data to clear, so pressing clear on an empty label sends
                            // nothing.
                            if (leidenLabelModel.clearExcel()){
                                EventBus.getDefault().post(new LabelViewRefreshEvent());
                            }
                        }
                        // Opens the data list screen with the request code 101; the cast needs the
                        // hosting context to be an EditActivity, and any other context throws
                        // ClassCastException here.
                        if (index == 1){
                            // 打开数据列表
                            XlsListShowActivity.startActivity((EditActivity) context,101);
                        }
                    }
                });
        labelExcelClearDataTextView = (TextView) childViews[1];
        // The clear button gets grey text and the unselected background so it looks different from
        // the select button, which keeps the styling createFourView gives it.
        labelExcelClearDataTextView.setTextColor(Color.parseColor("#666666"));
        labelExcelClearDataTextView.setBackgroundResource(R.drawable.edit_tv_four_background_select_no);
        labelExcelSelectFileTextView = (TextView) childViews[2];
    }

    /**
     *  镜像效果设置
     * @param linearLayout
     */
    private void initLabelMirrorView(LinearLayout linearLayout){
        // Mirror switch row, starting closed; turning it on goes through a confirmation dialog
        // while turning it off applies at once.
        View[] views = ViewUtils.createTwoView(context,linearLayout, R.drawable.edit_arr_label_mirror,
                context.getString(R.string.mirror_model), false, new ViewUtils.OpenAndCloseChangeListener() {
                    @Override
                    public void change(boolean isOpen) {
                        if (isOpen){
                            // The model is changed only inside commit; cancel returns true without
                            // touching the model, so a cancelled confirmation leaves mirror mode
                            // off and sends no refresh event.
                            DialogUtils.showTipsDialog(context.getString(R.string.change_mirror_tips), new DialogUtils.ClickTipCallListener() {
                                @Override
                                public boolean commit() {
                                    if (leidenLabelModel.changeMirrorModel(true)){
                                        EventBus.getDefault().post(new LabelViewRefreshEvent());}
                                    return true;
                                }

                                @Override
                                public boolean cancel() {
                                    return true;
                                }
                            });
                            // Returns here so the turn-off code below never runs for an open
                            // request.
                            return;
                        }
                        // Turning off skips confirmation; the refresh event is posted only if the
                        // model reports an actual change.
                        if (leidenLabelModel.changeMirrorModel(false)){
                            EventBus.getDefault().post(new LabelViewRefreshEvent());}

                    }
                });
        labelMirrorRootView = views[0];
        labelMirrorImageView = (ImageView) views[1];
        // 镜像偏移方向
        lineLabelMirrorView = ViewUtils.createLine(context,linearLayout);
        // Option order is top, bottom, left, right; click index 0 to 3 is sent to the model as
        // direction 1 to 4, and mirrorDireChange highlights array element n for direction n.
        String[] direStrings = {context.getString(R.string.top1), context.getString(R.string.bottom1),
                context.getString(R.string.left1), context.getString(R.string.right1)};
        View[] childViews = ViewUtils.createThreeView(context, linearLayout, context.getString(R.string.deviation_dire),
                R.drawable.edit_arr_label_mirror_dire, direStrings, new ViewUtils.ClickIndexCallBackListener() {
                    @Override
                    public void click(int index) {
                        // Stays false for an index outside 0 to 3, so no refresh is posted for it.
                        boolean isChange = false;
                        if (index == 0){
                            isChange = leidenLabelModel.changeMirrorDeviationDire(1);
                        }
                        else if (index == 1){
                            isChange = leidenLabelModel.changeMirrorDeviationDire(2);
                        }
                        else if (index == 2){
                            isChange = leidenLabelModel.changeMirrorDeviationDire(3);
                        }
                        else if (index == 3){
                            isChange = leidenLabelModel.changeMirrorDeviationDire(4);
                        }
                        if (isChange){
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                });
        labelMirrorDireViews = childViews;
        // Element 0 is the row root, whose visibility mirrorModelChange toggles together with the
        // divider lines.
        labelMirrorDireRootView = childViews[0];
        // 镜像偏移长度
        lineMirrorDireView = ViewUtils.createLine(context,linearLayout);
        // Offset row with a plus and a minus long-press action, showing "8 mm" until
        // mirrorLengthChange rewrites it.
        View[] mirrorLengthViews = ViewUtils.createFiveView(context,linearLayout,R.drawable.edit_arr_label_mirror_lenght
        ,context.getString(R.string.deviation_length),"8 mm",
                new LongPressTimeTextView.LongPressOperation() {
                    @Override
                    public void Operation() {
                        // Each step reads the model's current offset and adds 1 mm, e.g. 8 becomes
                        // 9; repeated long-press calls keep reading the updated value, so they
                        // build up 9, 10, 11 and so on.
                        float mirrorDeviationLengthMM = leidenLabelModel.getMirrorDeviationLengthMM();
                        mirrorDeviationLengthMM+=1;
                        // The model decides whether the new length is accepted; the panel is
                        // refreshed only when it returns true, and the text is updated through
                        // mirrorLengthChange.
                        if (leidenLabelModel.changeMirrorDeviationLengthMM(mirrorDeviationLengthMM)){
                            EventBus.getDefault().post(new LabelViewRefreshEvent());
                        }
                    }
                },
                new LongPressTimeTextView.LongPressOperation() {
            @Override
            public void Operation() {
                // Same as the increase action but subtracts 1 mm, e.g. 8 becomes 7; any lower
                // limit is left to changeMirrorDeviationLengthMM.
                float mirrorDeviationLengthMM = leidenLabelModel.getMirrorDeviationLengthMM();
                mirrorDeviationLengthMM-=1;
                if (leidenLabelModel.changeMirrorDeviationLengthMM(mirrorDeviationLengthMM)){
                    EventBus.getDefault().post(new LabelViewRefreshEvent());
                }
            }
        });
        // Element 0 is the offset row root, hidden and shown with mirror mode; element 1 is its
        // value text.
        labelMirrorLengthView = mirrorLengthViews[0];
        mirrorLengthTextView = (TextView) mirrorLengthViews[1];
    }

    /**
     *  背景图片
     * @param linearLayout
     */
    private void initLabelBackgroundImageView(LinearLayout linearLayout){
        // Value text for the background row; backBitmapChange rewrites it with the image name or
        // the no-image text.
        labelBackBitmapTextView = (TextView) ViewUtils.createOneView(context,linearLayout,R.drawable.edit_arr_label_background_image,
                context.getString(R.string.background_image),
                context.getString(R.string.background_image_no),null)[1];
        ViewUtils.createLine(context,linearLayout);
        String[] titles = {context.getString(R.string.clear_background),context.getString(R.string.select_background)};
        // Click index 0 clears the background and index 1 picks a new image; buttons sit at
        // indexes 1 and 2 of the returned array.
        View[] childViews = ViewUtils.createFourView(context, linearLayout,titles,
                new ViewUtils.ClickIndexCallBackListener() {
                    @Override
                    public void click(int index) {
                        if (index == 0){
                            // Clearing passes a null name and bitmap to the model, and the refresh
                            // is posted only when the model reports a change.
                            if (leidenLabelModel.changeBitmap(null,null)){
                                EventBus.getDefault().post(new LabelViewRefreshEvent());
                            }
                        }
                        if (index == 1){
                            ImageSelectUtils.selectImage(new ImageSelectUtils.SelectImageCallBack() {
                                @Override
                                public void callString(String name, String path) {
                                    // BitmapFactory.decodeFile returns null for a file it cannot
                                    // decode, in which case the model receives the chosen name
                                    // with a null bitmap.
                                    Bitmap lastBitmap = BitmapFactory.decodeFile(path);
                                    if (leidenLabelModel.changeBitmap(name,lastBitmap)){
                                        EventBus.getDefault().post(new LabelViewRefreshEvent());
                                    }
                                }
                                @Override
                                public void callError() {
                                    // A failed selection only shows a toast and leaves the model
                                    // unchanged.
                                    ToastUtils.toast(context.getString(R.string.select_image_error));
                                }
                            });

                        }
                    }
                });
        // Same grey, unselected styling as the clear button of the data file row.
        labelBackgroundClearDataTextView = (TextView) childViews[1];
        labelBackgroundClearDataTextView.setTextColor(Color.parseColor("#666666"));
        labelBackgroundClearDataTextView.setBackgroundResource(R.drawable.edit_tv_four_background_select_no);
        labelBackgroundSelectImageTextView = (TextView) childViews[2];
    }

    /**
     *  打印方向设置
     * @param layout
     */
    private void initLabelPrintfDireView(LinearLayout layout){
        // 标签打印方向
        String[] printfDires = {"0°","90°","180°","270°"};
        // Click index 0 to 3 (0°, 90°, 180°, 270°) is sent to the model as 1 to 4; unlike the
        // mirror options, no refresh event is posted here.
        View[] views = ViewUtils.createThreeView(context,layout,context.getString(R.string.printf_dire),R.drawable.edit_att_label_printf_dire,
                printfDires, new ViewUtils.ClickIndexCallBackListener() {
                    @Override
                    public void click(int index) {
                        if (index == 0){
                            leidenLabelModel.changePrintfDire(1);
                        }
                        else if (index == 1){
                            leidenLabelModel.changePrintfDire(2);
                        }
                        else if (index == 2){
                            leidenLabelModel.changePrintfDire(3);
                        }
                        else if (index == 3){
                            leidenLabelModel.changePrintfDire(4);
                        }
                    }
                });
        // Kept whole because printfDireChange addresses the option views at elements 1 to 4 and
        // skips element 0, the row root.
        prinftDireViews = views;
    }

    /**
     *  列数设置
     * @param linearLayout
     */
    private void initLabelColNumView(LinearLayout linearLayout){
        // Starts with the model's current column count and opens a numeric input dialog on tap.
        View[] views = ViewUtils.createOneView(context,linearLayout
                ,R.drawable.edit_arr_label_multiple_col_num,
                context.getString(R.string.col_num),
                String.valueOf(leidenLabelModel.getCol()),
                InputType.TYPE_CLASS_NUMBER,new DialogUtils.InputCallBackListener() {
                    @Override
                    public boolean callBack(String text) {
                        // Text that MyUtils.isInteger rejects is refused before Integer.parseInt
                        // can see it.
                        if (!MyUtils.isInteger(text)) {
                            return false;
                        }
                        // Returns the model's own verdict, so a count the model refuses is
                        // reported back to the dialog as a failed input.
                        return leidenLabelModel.changeCol(Integer.parseInt(text));
                    }
                });
        // The root is kept so editModelChange can hide this row outside multi-column mode.
        labelColNumRootView = views[0];
        labelColNumView = (TextView) views[1];
    }

    /**
     *  列是否为序列化
     * @param linearLayout
     */
    private void initLabelColIsSerializeView(LinearLayout linearLayout){
        // Switch row for column serial numbers, always built closed; colSerializeChange sets the
        // image from the model afterwards.
        View[] views = ViewUtils.createTwoView(context,linearLayout,R.drawable.edit_arr_currency,
                context.getString(R.string.col_serialize),
                false,new ViewUtils.OpenAndCloseChangeListener() {
                    @Override
                    public void change(boolean isOpen) {
                        // Written straight to the model without checking the result or posting a
                        // refresh.
                        leidenLabelModel.changeColSerialize(isOpen);
                    }
                });
        labelColSerializeRootView = views[0];
        labelColSerializeImageView = (ImageView) views[1];
    }

    /**
     *   多列间隔
     * @param linearLayout
     */
    private void initLabelColWMMView(LinearLayout linearLayout){
        // Column gap row, prefilled with the model's current gap and accepting only numeric input.
        View[] views = ViewUtils.createOneView(context,linearLayout,R.drawable.edit_arr_label_multiple_col_w,
                context.getString(R.string.label_interval),
                String.valueOf(leidenLabelModel.getColWMM()),
                InputType.TYPE_CLASS_NUMBER,new DialogUtils.InputCallBackListener() {
                    @Override
                    public boolean callBack(String text) {
                        if (!MyUtils.isInteger(text)) {
                            return false;
                        }
                        // As with the column count, the model's return value decides whether the
                        // input counts as accepted.
                        return leidenLabelModel.changeColWMM(Integer.parseInt(text));
                    }
                });
        labelColWMMRootView = views[0];
        labelColWMMView = (TextView) views[1];
    }

    /**
     *  多列模式  多列编辑，多列宽度设置
     * @param layout
     */
    private void initLabelMColView(LinearLayout layout){
        // The switch starts open only when the model is already in multi-column mode; any other
        // mode shows it closed.
        View[] views = ViewUtils.createTwoView(context,layout,R.drawable.edit_arr_label_multiple_col,context.getString(R.string.m_col_model),
                leidenLabelModel.getEditModel()==LeidenLabelModel.M_COL_MODEL, new ViewUtils.OpenAndCloseChangeListener() {
                    @Override
                    public void change(boolean isOpen) {
                        if (isOpen){
                            // Turning the switch on selects M_COL_MODEL and off selects
                            // NORMAL_MODEL; editModelChange then shows or hides the three column
                            // rows.
                            leidenLabelModel.changeEditModel(LeidenLabelModel.M_COL_MODEL);
                        }else {
                            leidenLabelModel.changeEditModel(LeidenLabelModel.NORMAL_MODEL);
                        }
                    }
                });
        labelMColModelRootView = views[0];
        labelEditModelImageView = (ImageView) views[1];
        // col
        ViewUtils.createLine(context,layout);
        // The count, gap and serial rows each have a divider kept in a field, so editModelChange
        // can hide each row together with its line.
        initLabelColNumView(layout); // 多列列数
        lineColNumView = ViewUtils.createLine(context,layout);
        initLabelColWMMView(layout); // 列之间间距
        lineColWMMView = ViewUtils.createLine(context,layout);
        initLabelColIsSerializeView(layout); // 列是否序列号递增
        lineColSerializeView = ViewUtils.createLine(context,layout);
    }

    /**
     *    标签长宽
     */
    private void initLabelWHView(LinearLayout layout){
        // Width row, prefilled from the model and limited to numeric input; rejected text returns
        // false after showing a toast.
        View[] views = ViewUtils.createOneView(context,layout,R.drawable.edit_arr_label_w
                ,context.getString(R.string.label_width),String.valueOf(leidenLabelModel.getWMM()),
                InputType.TYPE_CLASS_NUMBER,new DialogUtils.InputCallBackListener() {
                    @Override
                    public boolean callBack(String text) {
                        // Text over 10 characters, or that is no int (empty, or above the largest
                        // int, 2147483647), is refused before parsing.
                        if (text.length()>10 || !MyUtils.isInteger(text)){
                            ToastUtils.toast(context.getString(R.string.string_too_long));
                            return false;
                        }
                        // Parsing is safe here only because the check above already refused text
                        // that is not an integer.
                        int w = Integer.parseInt(text);
                        // Only an upper bound is checked here; zero passes this check and goes to
                        // the model.
                        if (w > ControllerCons.labelMaxW) {
                            ToastUtils.toast(String.format(context.getString(R.string.w_max_100),
                                    ControllerCons.labelMaxW));
                            return false;
                        }
                        // Unlike the column rows, the model's result is not checked: true is
                        // returned for any value up to labelMaxW.
                        leidenLabelModel.changeWMM(w);
                        return true;
                    }
                });
        labelWContentView = (TextView) views[1];
        ViewUtils.createLine(context,layout);
        // Height row built the same way as the width row, with ControllerCons.labelMaxH as the
        // bound.
        View[] heightViews = ViewUtils.createOneView(context,layout ,R.drawable.edit_arr_label_h,
                context.getString(R.string.label_height),String.valueOf(leidenLabelModel.getHMM()),
                InputType.TYPE_CLASS_NUMBER,new DialogUtils.InputCallBackListener() {
                    @Override
                    public boolean callBack(String text) {
                        // Same length and integer check as the width, with the same toast text.
                        if (text.length()>10 || !MyUtils.isInteger(text)){
                            ToastUtils.toast(context.getString(R.string.string_too_long));
                            return false;
                        }
                        int h = Integer.parseInt(text);
                        // Same limits as the width: over 10 characters, no int, or above
                        // ControllerCons.labelMaxH, is refused.
                        if (h > ControllerCons.labelMaxH) {
                            ToastUtils.toast(String.format(context.getString(R.string.h_max_100),
                                    ControllerCons.labelMaxH));
                            return false;
                        }
                        // As with the width, true is returned whatever changeHMM does with the
                        // value.
                        leidenLabelModel.changeHMM(h);
                        return true;
                    }
                });
        labelHContentView = (TextView) heightViews[1];
        ViewUtils.createLine(context,layout);
    }

    /**
     *  label name
     */
    private void initLabelNameView(LinearLayout layout){
        // Name row using the input dialog without an input type; any text, including an empty
        // string, is passed to the model unchecked.
        View[] views = ViewUtils.createOneView(context,layout,R.drawable.edit_arr_label_name,
                context.getString(R.string.label_name),
                leidenLabelModel.getLabelName(),
                new DialogUtils.InputCallBackListener() {
                    @Override
                    public boolean callBack(String text) {
                        // Always accepted; the shown name is updated only when the model calls
                        // labelNameChange.
                        leidenLabelModel.setLabelName(text);
                        return true;
                    }
                });
        labelNameContentView = (TextView) views[1];
        ViewUtils.createLine(context,layout);
    }

    //  ------------   model change callbacks -----------------
    @Override
    public void whChange(int w, int h) {
        // The text carries the unit while the tag keeps the bare number as a string, e.g. w = 50
        // gives the text "50mm" and the tag "50".
        labelWContentView.setText(w+"mm");
        labelWContentView.setTag(String.valueOf(w));
        labelHContentView.setText(h+"mm");
        labelHContentView.setTag(String.valueOf(h));
    }

    @Override
    public void labelNameChange(String name) {
        // Written as received; no null or empty check is done here.
        labelNameContentView.setText(name);
    }

    @Override
    public void colChange(int col) {
        // Only the text changes; the input dialog's prefill was fixed when the row was built.
        labelColNumView.setText(String.valueOf(col));
    }

    @Override
    public void colWMMChange(int wmm) {
        // Same as colChange but for the gap between columns.
        labelColWMMView.setText(String.valueOf(wmm));
    }

    @Override
    public void editModelChange(int model) {
        // NORMAL_MODEL hides the count, gap and serial rows with their dividers, M_COL_MODEL shows
        // them; any other value leaves the rows and the switch image as they are.
        if (model == LeidenLabelModel.NORMAL_MODEL){
            labelEditModelImageView.setImageResource(R.drawable.close);
            labelColWMMRootView.setVisibility(GONE);
            labelColNumRootView.setVisibility(GONE);
            labelColSerializeRootView.setVisibility(GONE);

            lineColNumView.setVisibility(GONE);
            lineColWMMView.setVisibility(GONE);
            lineColSerializeView.setVisibility(GONE);
        }
        else if (model == LeidenLabelModel.M_COL_MODEL){
            labelEditModelImageView.setImageResource(R.drawable.open);
            labelColWMMRootView.setVisibility(VISIBLE);
            labelColNumRootView.setVisibility(VISIBLE);
            labelColSerializeRootView.setVisibility(VISIBLE);

            lineColNumView.setVisibility(VISIBLE);
            lineColWMMView.setVisibility(VISIBLE);
            lineColSerializeView.setVisibility(VISIBLE);
        }
        // Posted so the scroll runs after the visibility change has been laid out, letting getTop
        // return the switch row's new position and keep it at the top of the screen.
        post(new Runnable() {
            @Override
            public void run() {
                // 每次进行重复切换逻辑后都要设置scroll
                scrollTo(0,labelMColModelRootView.getTop());
            }
        });
    }

    @Override
    public void printfDireChange(int printfDire) {
        // A callback that arrives before the options are built is ignored.
        if (prinftDireViews == null){
            return;
        }
        // 0 1 2 3 1,0 2,90 3,180 4，270
        for (int i = 1; i < prinftDireViews.length; i++){
            // Element 0 is the row root, so the loop starts at 1 and resets every option to the
            // unselected border and title colour before the chosen one is highlighted.
            TextView textView = (TextView)prinftDireViews[i];
            textView.setBackgroundResource(R.drawable.edit_tv_border);
            textView.setTextColor(context.getResources().getColor(R.color.title));
        }
        // Direction n highlights element n, e.g. 3 (180°) selects the third option; a value
        // outside 1 to 4 leaves every option unselected.
        if (printfDire == 1){
            prinftDireViews[1].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)prinftDireViews[1]).setTextColor(context.getResources().getColor(R.color.white));
        }
        else if (printfDire ==2){
            prinftDireViews[2].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)prinftDireViews[2]).setTextColor(context.getResources().getColor(R.color.white));
        }
        else if (printfDire == 3){
            prinftDireViews[3].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)prinftDireViews[3]).setTextColor(context.getResources().getColor(R.color.white));
        }
        else if (printfDire == 4){
            prinftDireViews[4].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)prinftDireViews[4]).setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void mirrorModelChange(boolean isMirror) {
        // The direction row, the offset row and both of their divider lines are shown or hidden
        // together, so the panel never shows mirror settings while mirroring is off.
        if (isMirror) {
            labelMirrorDireRootView.setVisibility(VISIBLE);
            labelMirrorLengthView.setVisibility(VISIBLE);

            lineMirrorDireView.setVisibility(VISIBLE);
            lineLabelMirrorView.setVisibility(VISIBLE);

            labelMirrorImageView.setImageResource(R.drawable.open);
        }
        else {
            labelMirrorDireRootView.setVisibility(GONE);
            labelMirrorLengthView.setVisibility(GONE);

            lineMirrorDireView.setVisibility(GONE);
            lineLabelMirrorView.setVisibility(GONE);

            labelMirrorImageView.setImageResource(R.drawable.close);
        }
        // Posted for the same reason as in editModelChange: after layout, the mirror switch row is
        // scrolled to the top.
        post(new Runnable() {
            @Override
            public void run() {
                // 每次进行重复切换逻辑后都要设置scroll
                scrollTo(0,labelMirrorRootView.getTop());
            }
        });
    }

    @Override
    public void mirrorDireChange(int mirrorDire) {
        // Same guard as in printfDireChange for a call made before the options exist.
        if (labelMirrorDireViews == null){
            return;
        }
        // 0 1 2 3 1,0 2,90 3,180 4，270
        for (int i = 1; i < labelMirrorDireViews.length; i++){
            // Resets options 1 to 4 to the unselected look; element 0 is the row root and is
            // skipped.
            TextView textView = (TextView)labelMirrorDireViews[i];
            textView.setBackgroundResource(R.drawable.edit_tv_border);
            textView.setTextColor(context.getResources().getColor(R.color.title));
        }
        // Direction 1 to 4 highlights element 1 to 4 in top, bottom, left, right order; a value
        // outside that range leaves none selected.
        if (mirrorDire == 1){
            labelMirrorDireViews[1].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)labelMirrorDireViews[1]).setTextColor(context.getResources().getColor(R.color.white));
        }
        else if (mirrorDire ==2){
            labelMirrorDireViews[2].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)labelMirrorDireViews[2]).setTextColor(context.getResources().getColor(R.color.white));
        }
        else if (mirrorDire == 3){
            labelMirrorDireViews[3].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)labelMirrorDireViews[3]).setTextColor(context.getResources().getColor(R.color.white));
        }
        else if (mirrorDire == 4){
            labelMirrorDireViews[4].setBackgroundResource(R.drawable.edit_tv_select);
            ((TextView)labelMirrorDireViews[4]).setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void mirrorLengthChange(float mirrorLength) {
        // The float is formatted by StringUtils.floatToString and a " mm" unit is appended, e.g. 9
        // shows as the formatted 9 followed by " mm".
        mirrorLengthTextView.setText(StringUtils.floatToString(mirrorLength)+" mm");
    }

    @Override
    public void backBitmapChange(String name,Bitmap bitmap) {
        // A null name means no background image, so the no-image text is shown; the bitmap itself
        // is not used in this panel.
        if (name == null){
            name = context.getString(R.string.background_image_no);
        }
        labelBackBitmapTextView.setText(name);
    }

    @Override
    public void excelChange(String path, XlsModel xlsModel) {
        // A null path shows the no-data text; otherwise the raw path is shown and the XlsModel is
        // ignored here.
        if (path == null){
            labelExcelNameTextView.setText(context.getString(R.string.no_data));
        }else{
            labelExcelNameTextView.setText(path);
        }
    }

    @Override
    public void powerChange(String power,float powerValue) {
        // Only the display string is used; powerValue is ignored in this panel.
        dipTextView.setText(power);
    }

    @Override
    public void colSerializeChange(boolean isColSerialize) {
        // The image follows the model's flag: open drawable when true, close drawable when false.
        if (isColSerialize){
            labelColSerializeImageView.setImageResource(R.drawable.open);
        }else {
            labelColSerializeImageView.setImageResource(R.drawable.close);
        }
    }

    @Override
    public void isSerialPrintfAfterBackChange(boolean isSerialPrintfAfterBack) {
        // Same open and close image swap for the serial reset switch.
        if (isSerialPrintfAfterBack){
            serializeAfterImageView.setImageResource(R.drawable.open);
        }else{
            serializeAfterImageView.setImageResource(R.drawable.close);
        }
    }

    @Override
    public void isWholePrintfChange(boolean isWholePrintf) {
        // Same open and close image swap for the whole-printing switch.
        if (isWholePrintf){
            isWholePrintfImageView.setImageResource(R.drawable.open);
        }
        // 关闭状态
        else {
            isWholePrintfImageView.setImageResource(R.drawable.close);
        }
    }
}
