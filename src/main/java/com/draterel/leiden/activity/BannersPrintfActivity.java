/*
 * Lets the user lay out one or two text banners, preview them in two BannersView widgets, save the
 * settings to a JSON file and send them to a label printer. Model holds the settings. The
 * activity's listeners call Model's change methods, which update the preview views and then report
 * back through DataChangeListener, so the selector rows and text fields show the new value.
 * Model.init needs both preview views and runs from a post on banners_view after the window
 * attaches; it loads banners.json or falls back to defaults. Printing turns the Model into an
 * APLPrinterModel in getPrintfAPLPrinterModel and hands it to PrintfAPLManager, which reports
 * progress and a result code.
 */
package com.draterel.leiden.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.utils.ImageUtils;
import com.draterel.leiden.custom.view.BannersSelectView;
import com.draterel.leiden.custom.view.banners.BannersView;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.MyUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.StringUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.log.module.LogManager;
import com.velnetec.interfaces.PrintfResultCallBack;
import com.velnetec.manager.PrintfAPLManager;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.model.APLPrinterModel;
import com.velnetec.model.APLSmallBitmapModel;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * 帖子打印
 */
public class BannersPrintfActivity extends BaseActivity {
    View back;
    /**
     * Preview of the first text; Model.init receives it as firstView and every size, text, font
     * and rotation change is applied to it.
     */
    BannersView banners_view;
    /**
     * Preview of the second text; in single-row mode Model hides it together with its parent
     * container.
     */
    BannersView banners_view_1;

    /**
     * Print direction selector; its list offers code 1 for left_right and code 2 for top_bottom.
     */
    BannersSelectView bv_text_printf_dire;

    View tv_top_title;
    View tv_bottom_title;
    EditText et_top;
    EditText et_bottom;
    BannersSelectView bv_col_distance;
    BannersSelectView bv_col_num;
    BannersSelectView bv_single_double;
    BannersSelectView bv_text_show_direction;
    BannersSelectView bv_width;
    BannersSelectView bv_height;
    BannersSelectView bv_head_space;
    BannersSelectView bv_bottom_space;
    BannersSelectView bv_word_space;
    BannersSelectView bv_word_size;
    BannersSelectView bv_font_type;
    View tv_save;
    View tv_printf;
    View tv_printf_set;
    /**
     * Created in initData; setListener reads its fields and registers the listener on it, so
     * initData has to run before setListener.
     */
    private Model model;
    /**
     * Zero means no height has been measured yet; the layout listener takes its first reading as
     * the baseline and only replaces it after a jump of more than 200 px.
     */
    int rootViewVisibleHeight = 0;

    @Override
    void initView() {
        super.initView();
        back = findViewById(R.id.back);
        banners_view = findViewById(R.id.banners_view);
        banners_view_1 = findViewById(R.id.banners_view_1);
        bv_text_printf_dire = findViewById(R.id.bv_text_printf_dire);
        tv_top_title = findViewById(R.id.tv_top_title);
        tv_bottom_title = findViewById(R.id.tv_bottom_title);
        et_top = findViewById(R.id.et_top);
        et_bottom = findViewById(R.id.et_bottom);
        bv_col_distance = findViewById(R.id.bv_col_distance);
        bv_col_num = findViewById(R.id.bv_col_num);
        bv_single_double = findViewById(R.id.bv_single_double);
        bv_text_show_direction = findViewById(R.id.bv_text_show_direction);
        bv_width = findViewById(R.id.bv_width);
        bv_height = findViewById(R.id.bv_height);
        bv_head_space = findViewById(R.id.bv_head_space);
        bv_bottom_space = findViewById(R.id.bv_bottom_space);
        bv_word_space = findViewById(R.id.bv_word_space);
        bv_word_size = findViewById(R.id.bv_word_size);
        tv_save = findViewById(R.id.tv_save);
        tv_printf = findViewById(R.id.tv_printf);
        tv_printf_set = findViewById(R.id.tv_printf_set);
        bv_font_type = findViewById(R.id.bv_font_type);
    }

    @Override
    void initData() {
        super.initData();
        // The Model starts with its constructor defaults; saved or default settings are applied
        // later by init.
        model = new Model(context);
        bv_font_type.changeTitle(context.getString(R.string.font_type));
        bv_text_printf_dire.changeTitle(context.getString(R.string.printf_dire));
        bv_single_double.changeTitle(context.getString(R.string.single_double));
        bv_col_num.changeTitle(context.getString(R.string.col_num));
        bv_col_distance.changeTitle(context.getString(R.string.col_distance));
        bv_text_show_direction.changeTitle(context.getString(R.string.show_dire));
        bv_width.changeTitle(context.getString(R.string.width));
        bv_height.changeTitle(context.getString(R.string.height));
        bv_head_space.changeTitle(context.getString(R.string.head_space));
        bv_bottom_space.changeTitle(context.getString(R.string.bottom_space));
        bv_word_space.changeTitle(context.getString(R.string.word_spcae));
        bv_word_size.changeTitle(context.getString(R.string.word_size));
        bv_font_type.changeTitle(context.getString(R.string.font_type));

    }

    /**
     * Mirrors Model state into the settings rows and text fields. The callbacks only update views
     * and never call the Model directly, but setText on an EditText fires its TextWatcher, which
     * calls changeFirstContent or changeTwoContent; the equality check there ends that round trip.
     */
    private Model.DataChangeListener dataChangeListener = new Model.DataChangeListener() {
        @Override
        public void fontTypeChange(String path, String name) {

            bv_font_type.changeData(name);
        }

        @Override
        public void printfDirection(String name, int value) {
            bv_text_printf_dire.changeData(name);
            // getPrintfAPLPrinterModel forces one column with no gap for left_right printing, so
            // the column count and column gap rows are hidden for value 1 and shown for any other
            // value.
            if (value == 1) {
                bv_col_num.setVisibility(View.GONE);
                bv_col_distance.setVisibility(View.GONE);
            } else {
                bv_col_num.setVisibility(View.VISIBLE);
                bv_col_distance.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void singleDoubleChange(String name, int value) {

            bv_single_double.changeData(name);
            // Value 1 hides the second text input; value 2 shows it again and also makes the print
            // direction row visible. Other values only change the row text.
            if (value == 1) {
                tv_bottom_title.setVisibility(View.GONE);
                et_bottom.setVisibility(View.GONE);
            } else if (value == 2) {
                bv_text_printf_dire.setVisibility(View.VISIBLE);
                tv_bottom_title.setVisibility(View.VISIBLE);
                et_bottom.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void colNumChange(int value) {

            // The number is followed by the localized column word, so 3 columns shows as "3" plus
            // that string.
            bv_col_num.changeData(value + context.getString(R.string.col));
        }

        @Override
        public void colDistanceChange(int value) {

            bv_col_distance.changeData(value + " mm");
        }

        @Override
        public void textShowDirectionChange(String name, int value) {

            bv_text_show_direction.changeData(name);
        }

        @Override
        public void widthChange(int value) {
            bv_width.changeData(value + " mm");
        }

        @Override
        public void heightChange(int value) {

            bv_height.changeData(value + " mm");
        }

        @Override
        public void headSpaceChange(int value) {

            bv_head_space.changeData(value + " mm");
        }

        @Override
        public void bottomSpaceChange(int value) {

            bv_bottom_space.changeData(value + " mm");
        }

        @Override
        public void wordSpaceChange(float value) {

            // Word spacing is formatted by StringUtils.floatToString and followed by " mm".
            bv_word_space.changeData(StringUtils.floatToString(value) + " mm");
        }

        @Override
        public void textSizeChange(float value) {
            // A size of zero or below shows the full label instead of a millimetre value; init's
            // default text size of 0 therefore reads as full.
            if (value <= 0) {
                bv_word_size.changeData(context.getString(R.string.full));
            } else {
                bv_word_size.changeData(StringUtils.floatToString(value) + " mm");
            }
        }
  @Override
        public void firstContentChange(String value) {
            // Moving the cursor to the end keeps typing at the end after the text is replaced
            // programmatically.
            et_top.setText(value);
            et_top.setSelection(value.length());
        }

        @Override
        public void twoContentChange(String value) {

            et_bottom.setText(value);
            et_bottom.setSelection(value.length());
        }

    };

    /**
     * Routes a value typed into an input row to the matching Model setter by comparing the row
     * instance. Millimetre fields are truncated to int, so 12.7 becomes 12, while word space and
     * text size keep the float. Rows not listed here are ignored.
     */
    private BannersSelectView.BannersOnInputCallBackListener bannersOnInputCallBackListener = new BannersSelectView.BannersOnInputCallBackListener() {

        @Override
        public void call(View parent, float value) {
            if (parent == bv_col_distance) {
                model.changeColDistanceMM((int) value);
            } else if (parent == bv_width) {
                model.changeWMM((int) value);
            } else if (parent == bv_height) {
                model.changeHMM((int) value);
            } else if (parent == bv_head_space) {
                model.changeHeadSpaceMM((int) value);
            } else if (parent == bv_bottom_space) {
                model.changeBottomSpaceMM((int) value);
            } else if (parent == bv_word_space) {
                model.changeWordSpace(value);
            } else if (parent == bv_word_size) {
                model.changeTextSize(value);
            }
        }
    };
    /**
     * Plus button handler shared by every numeric row. Word space and text size step by 0.2, the
     * others by 1. Only changeColNum checks a range, keeping colNum within 1 to 5.
     */
    private BannersSelectView.BannersOnClickListener addOnClickListener = new BannersSelectView.BannersOnClickListener() {
        @Override
        public void click(View parent, View itemView) {
            if (parent == bv_single_double) {
                // For the single/double and show-direction rows the button toggles between 1 and 2
                // instead of counting: 1 becomes 2, 2 becomes 1 and any other value becomes 1. The
                // minus handler does the same.
                model.changeSingleDouble(model.singleDouble != 1 ? 1 : 2);
            } else if (parent == bv_col_num) {
                model.changeColNum(model.colNum + 1);
            } else if (parent == bv_col_distance) {
                model.changeColDistanceMM(model.colDistanceMM + 1);
            } else if (parent == bv_text_show_direction) {
                model.changeCurrentModel(model.currentModel != 1 ? 1 : 2);
            } else if (parent == bv_width) {
                model.changeWMM(model.wMM + 1);
            } else if (parent == bv_height) {
                model.changeHMM(model.hMM + 1);
            } else if (parent == bv_head_space) {
                model.changeHeadSpaceMM(model.headSpaceMM + 1);
            } else if (parent == bv_bottom_space) {
                model.changeBottomSpaceMM(model.bottomSpaceMM + 1);
            } else if (parent == bv_word_space) {
                model.changeWordSpace(model.wordSpaceMM + 0.2f);
            } else if (parent == bv_word_size) {
                model.changeTextSize(model.textSizeMM + 0.2f);
            }
        }
    };
    /**
     * Minus button handler, routed like the plus handler; text size goes down by 0.6 per press
     * while the plus handler raises it by 0.2.
     */
    private BannersSelectView.BannersOnClickListener lessOnClickListener = new BannersSelectView.BannersOnClickListener() {

        @Override
        public void click(View parent, View itemView) {
            if (parent == bv_single_double) {
                model.changeSingleDouble(model.singleDouble != 1 ? 1 : 2);
            } else if (parent == bv_col_num) {
                model.changeColNum(model.colNum - 1);
            } else if (parent == bv_col_distance) {
                model.changeColDistanceMM(model.colDistanceMM - 1);
            } else if (parent == bv_text_show_direction) {
                model.changeCurrentModel(model.currentModel != 1 ? 1 : 2);
            } else if (parent == bv_width) {
                model.changeWMM(model.wMM - 1);
            } else if (parent == bv_height) {
                model.changeHMM(model.hMM - 1);
            } else if (parent == bv_head_space) {
                model.changeHeadSpaceMM(model.headSpaceMM - 1);
            } else if (parent == bv_bottom_space) {
                model.changeBottomSpaceMM(model.bottomSpaceMM - 1);
            } else if (parent == bv_word_space) {
                model.changeWordSpace(model.wordSpaceMM - 0.2f);
            } else if (parent == bv_word_size) {
                model.changeTextSize(model.textSizeMM - 0.6f);
            }

        }
    };

    /**
     * Builds and sends the job 200 ms later on HandleUtils' queue, with a progress dialog open
     * while PrintfAPLManager works. The dialog is dismissed only in callBack, which also shows the
     * result; progress updates are posted through HandleUtils before they touch the dialog.
     */
    private void printf(final int number) {
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progress = (ProgressDialog)
                        DialogUtils.showProgressDialog(context.getString(R.string.data_ready));

                APLPrinterModel aplPrinterModel = model.getPrintfAPLPrinterModel(number);
                PrintfAPLManager.getInstance(context).
                        printfAPLLabel(aplPrinterModel,
                                new PrintfResultCallBack() {

                                    @Override
                                    public void callBack(int successNum) {
                                        printfResultToast(successNum);
                                        progress.dismiss();
                                    }

                                    @Override
                                    public void progress(final int count, final int successNum) {
                                        HandleUtils.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Percentage of pages done, capped at 100: count 4
                                                // and successNum 3 give 75.
                                                int p = successNum * 100 / count;
                                                p = p < 100 ? p : 100;
                                                progress.setMessage(context.getString(R.string.printfing));
                                                progress.setProgress(p);                                            }
                                        });
                                        // The logged value is the uncapped percentage.
                                        LogManager.getInstance(context).log("progress:" + successNum * 100 / count);
                                    }
                                });

            }
        }, 200);
    }

    /**
     * Maps the printer's result code to a message shown in a tips dialog: 1 means success, 3 means
     * interrupted, and any other code is reported as a failure.
     */
    private void printfResultToast(int successNum) {
        String tips = null;
        if (successNum == 1) {
            tips = context.getString(R.string.printf_success);
        } else if (successNum == 3) {
            tips = context.getString(R.string.printf_interrupt);
        } else {
            tips = context.getString(R.string.printf_fail);
        }
        DialogUtils.showTipsDialog(tips, null);
    }


    @Override
    void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The decor view's visible frame shrinks when the soft keyboard opens, so its height is
        // used to detect the keyboard.
        final View rootView = getWindow().getDecorView();

        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);//统计出当前View的可视区域
                int visibleHeight = r.height();
                // The first layout pass only records the baseline height.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }

                //与上次可视部分的高度对比
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }

                // A drop of more than 200 px is taken as the keyboard opening: the new height
                // becomes the baseline and both previews are resized from the model's millimetre
                // values. Smaller differences leave the baseline unchanged, so later passes still
                // compare against it.
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    rootViewVisibleHeight = visibleHeight;
                    banners_view.changeSize(model.wMM, model.hMM);
                    banners_view_1.changeSize(model.wMM, model.hMM);
                    return;
                }

                // A rise of more than 200 px is handled the same way, for the keyboard closing.
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    rootViewVisibleHeight = visibleHeight;
                    //软键盘收起
                    banners_view.changeSize(model.wMM, model.hMM);
                    banners_view_1.changeSize(model.wMM, model.hMM);
                    return;

                }

            }
        };

        //获取视图树
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        observer.addOnGlobalLayoutListener(onGlobalLayoutListener);

        et_top.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit is pushed into the Model, which updates the first preview; unchanged
                // text returns early in changeFirstContent.
                model.changeFirstContent(et_top.getText().toString());
            }
        });
        et_bottom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same as the top field, for the second banner's text.
                model.changeTwoContent(et_bottom.getText().toString());
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save overwrites banners.json; the toast reports whether writing succeeded.
                if (model.save()) {
                    ToastUtils.toast(context.getString(R.string.save_success));
                } else {
                    ToastUtils.toast(context.getString(R.string.save_fail));
                }
            }
        });
        tv_printf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connected printer this opens DeviceActivity instead of asking for a
                // copy count, and returns, so the user has to press print again once connected.
                if (!DeviceManager.getInstance(context).isConnect()) {
                    Intent intent = new Intent(context, DeviceActivity.class);
                    startActivity(intent);
                    return;
                }

                DialogUtils.showInputDialog(context.getString(R.string.please_input_printf_num), "1", 2, new DialogUtils.InputCallBackListener() {
                    @Override
                    public boolean callBack(String value) {
                        // The dialog starts at "1". The parsed value is the copy count passed to
                        // printf, which getPrintfAPLPrinterModel reduces when several columns
                        // share one label. An empty count is refused.
                        if (!MyUtils.isInteger(value)) {
                            return false;
                        }
                        int number = Integer.parseInt(value);
                        printf(number);
                        return true;
                    }
                });
            }
        });
        tv_printf_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParameterSetActivity.startActivity(BannersPrintfActivity.this);
            }
        });
        // Each list row pairs a localized label with a code. The chosen code is cast to int and
        // handed to the Model, which updates the previews and then the row text through
        // DataChangeListener.
        List<BannersSelectView.Model> printfDireList = new ArrayList<>();
        printfDireList.add(new BannersSelectView.Model(context.getString(R.string.left_right), 1));
        printfDireList.add(new BannersSelectView.Model(context.getString(R.string.top_bottom), 2));
        bv_text_printf_dire.addListShowData(printfDireList, new BannersSelectView.BannersOnListCallBackListener() {
            @Override
            public void call(BannersSelectView.Model model) {
                // The qualified field is needed because the callback parameter named model shadows
                // the activity's field.
                BannersPrintfActivity.this.model.changePrintfDirection((int) model.getValue());
            }
        });
        List<BannersSelectView.Model> singleDoubleList = new ArrayList<>();
        singleDoubleList.add(new BannersSelectView.Model(context.getString(R.string.single_row), 1));
        singleDoubleList.add(new BannersSelectView.Model(context.getString(R.string.double_row), 2));
        bv_single_double.addListShowData(singleDoubleList, new BannersSelectView.BannersOnListCallBackListener() {
            @Override
            public void call(BannersSelectView.Model model) {
                BannersPrintfActivity.this.model.changeSingleDouble((int) model.getValue());
            }
        });
        // The five choices match the 1 to 5 range that changeColNum accepts.
        List<BannersSelectView.Model> colNumList = new ArrayList<>();
        colNumList.add(new BannersSelectView.Model(context.getString(R.string.one_col), 1));
        colNumList.add(new BannersSelectView.Model(context.getString(R.string.two_col), 2));
        colNumList.add(new BannersSelectView.Model(context.getString(R.string.three_col), 3));
        colNumList.add(new BannersSelectView.Model(context.getString(R.string.four_col), 4));
        colNumList.add(new BannersSelectView.Model(context.getString(R.string.five_col), 5));
        bv_col_num.addListShowData(colNumList, new BannersSelectView.BannersOnListCallBackListener() {
            @Override
            public void call(BannersSelectView.Model model) {
                BannersPrintfActivity.this.model.changeColNum((int) model.getValue());
            }
        });
        // Numeric rows get the shared plus and minus handlers, plus an input field seeded with the
        // model's current value as text.
        bv_col_distance.setAddOnClickListener(addOnClickListener);
        bv_col_distance.setLessOnClickListener(lessOnClickListener);
        bv_col_distance.addInputShowData(2, model.colDistanceMM + "", bannersOnInputCallBackListener);
        List<BannersSelectView.Model> textShowDirectionList = new ArrayList<>();
        textShowDirectionList.add(new BannersSelectView.Model(context.getString(R.string.top), 1));
        textShowDirectionList.add(new BannersSelectView.Model(context.getString(R.string.bottom), 2));
        bv_text_show_direction.addListShowData(textShowDirectionList, new BannersSelectView.BannersOnListCallBackListener() {
            @Override
            public void call(BannersSelectView.Model model) {
                BannersPrintfActivity.this.model.changeCurrentModel((int) model.getValue());
            }
        });
        bv_width.setAddOnClickListener(addOnClickListener);
        bv_width.setLessOnClickListener(lessOnClickListener);
        bv_width.addInputShowData(2, model.wMM + "", bannersOnInputCallBackListener);
        bv_height.setAddOnClickListener(addOnClickListener);
        bv_height.setLessOnClickListener(lessOnClickListener);
        bv_height.addInputShowData(2, model.hMM + "", bannersOnInputCallBackListener);
        bv_head_space.setAddOnClickListener(addOnClickListener);
        bv_head_space.setLessOnClickListener(lessOnClickListener);
        bv_head_space.addInputShowData(2, model.headSpaceMM + "", bannersOnInputCallBackListener);
        bv_bottom_space.setAddOnClickListener(addOnClickListener);
        bv_bottom_space.setLessOnClickListener(lessOnClickListener);
        bv_bottom_space.addInputShowData(2, model.bottomSpaceMM + "", bannersOnInputCallBackListener);
        bv_word_space.setAddOnClickListener(addOnClickListener);
        bv_word_space.setLessOnClickListener(lessOnClickListener);
        bv_word_space.addInputShowData(2, model.wordSpaceMM + "", bannersOnInputCallBackListener);
        bv_word_size.setAddOnClickListener(addOnClickListener);
        bv_word_size.setLessOnClickListener(lessOnClickListener);
        bv_word_size.addInputShowData(2, model.textSizeMM + "", bannersOnInputCallBackListener);
        // Registering the listener immediately replays the Model's current values into the rows,
        // so they show the constructor defaults until init applies saved or default settings.
        model.setDataChangeListener(dataChangeListener);
        bv_font_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FontActivity keeps the listener statically; it is cleared after the first path
                // arrives, so a later font pick elsewhere does not reach this screen's model.
                FontActivity.setCallFontPathListener(new FontActivity.CallFontPathListener() {
                    @Override
                    public void callPath(String path, String name) {
                        model.changeFontType(path, name);
                        FontActivity.setCallFontPathListener(null);
                    }
                });
                Intent intent = new Intent(context, FontActivity.class);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting on banners_view defers init to the view's message queue, so both preview views
        // are passed in from a point after the window has attached.
        banners_view.post(new Runnable() {
            @Override
            public void run() {
                model.init(banners_view, banners_view_1);
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_banners_printf;
    }

    /**
     * 数据层
     */
    public static class Model {
        /**
         * Starts as an empty string so the equality checks in changeFirstContent and
         * changeTwoContent always compare against a non-null value.
         */
        public String firstContent = "";
        public String twoContent = "";
        /**
         * Text orientation code: 1 shows the previews upright, any other value rotates them 180
         * degrees.
         */
        public int currentModel;
        /**
         * Size of one banner in millimetres, used both for the previews and for the printed label.
         */
        public int wMM;
        public int hMM;
        /**
         * 1 prints one banner, 2 prints two; the second uses twoContent and twoView.
         */
        public int singleDouble;
        public float wordSpaceMM;
        public float textSizeMM;
        /**
         * Column count for top_bottom printing; changeColNum keeps it between 1 and 5.
         */
        public int colNum;
        public int colDistanceMM;
        /**
         * "-1" marks the system default font: save leaves both font keys out for it and init
         * rebuilds Path.fontPath + "-1" with the system default name.
         */
        public String fontPath;
        public String fontName;
        /**
         * Both views stay null until init runs; every change method that touches them needs init
         * to have run first.
         */
        public BannersView firstView;
        public BannersView twoView;
        private DataChangeListener dataChangeListener;
        public int headSpaceMM;
        public int bottomSpaceMM;
        /**
         * 1 means left_right, 2 means top_bottom; changePrintfDirection stores any int it
         * receives.
         */
        public int printfDirection;
        private Context context;

        /**
         * Only some fields get explicit defaults; currentModel, printfDirection, the spacings and
         * the text size stay 0 until init. singleDouble starts at 1 here, while init's fallback
         * sets 2.
         */
        public Model(Context context) {
            this.context = context;
            firstContent = "";
            twoContent = "";
            fontPath = "-1";
            fontName = null;
            wMM = 50;
            hMM = 300;
            singleDouble = 1;
            colNum = 1;
            colDistanceMM = 0;

        }

        /**
         * Serialises the settings to JSON and overwrites banners.json under Path.localLabelPath
         * using the platform default charset. The font path is stored with the Path.fontPath
         * prefix removed, and init adds it back. Any exception from building the JSON or writing
         * the file is printed and reported as false.
         */
        public boolean save() {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("firstContent", firstContent);
                jsonObject.put("twoContent", twoContent);
                jsonObject.put("currentModel", currentModel);
                jsonObject.put("wMM", wMM);
                jsonObject.put("hMM", hMM);
                jsonObject.put("singleDouble", singleDouble);
                jsonObject.put("textSizeMM", textSizeMM);
                jsonObject.put("wordSpaceMM", wordSpaceMM);
                jsonObject.put("headSpaceMM", headSpaceMM);
                jsonObject.put("bottomSpaceMM", bottomSpaceMM);
                jsonObject.put("colNum", colNum);
                jsonObject.put("colDistanceMM", colDistanceMM);
                jsonObject.put("printfDirection", printfDirection);
                if (!fontPath.equals("-1")) {
                    jsonObject.put("fontPath", fontPath.replace(Path.fontPath, ""));
                    jsonObject.put("fontName", fontName);
                }
                FileUtils.writeStringToFile(new File(Path.localLabelPath + "/banners.json"), jsonObject.toString(), Charset.defaultCharset());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public void changeFontType(String path, String name) {
            // firstView's result decides the whole change: when it returns false nothing else
            // happens, and the fields and listener keep the previous font. twoView's result is not
            // checked.
            if (!firstView.changTextTypeface(path)) {
                return;
            }
            twoView.changTextTypeface(path);
            this.fontPath = path;
            this.fontName = name;
            if (dataChangeListener != null) {
                dataChangeListener.fontTypeChange(path, name);
            }
        }


        public void changeHeadSpaceMM(int value) {
            this.headSpaceMM = value;
            if (dataChangeListener != null) {
                dataChangeListener.headSpaceChange(value);
            }
        }


        public void changeBottomSpaceMM(int value) {
            this.bottomSpaceMM = value;
            if (dataChangeListener != null) {
                dataChangeListener.bottomSpaceChange(value);
            }
        }

        public void changeColDistanceMM(int value) {
            this.colDistanceMM = value;
            if (dataChangeListener != null) {
                dataChangeListener.colDistanceChange(value);
            }
        }

        public void changeFirstContent(String value) {
            // Stops the loop with the EditText watcher: setText in the listener feeds the same
            // value back here, and it returns without further work.
            if (firstContent.equals(value)) return;
            this.firstContent = value;
            firstView.changeText(value);
            if (dataChangeListener != null) {
                dataChangeListener.firstContentChange(value);
            }

        }

        public void changeTwoContent(String value) {
            if (twoContent.equals(value)) return;
            this.twoContent = value;
            twoView.changeText(value);
            if (dataChangeListener != null) {
                dataChangeListener.twoContentChange(value);
            }
        }

        /**
         * Both previews get the same letter spacing, so the two banners stay alike.
         */
        public void changeWordSpace(float value) {
            wordSpaceMM = value;
            firstView.changeWordSpaceMM(wordSpaceMM);
            twoView.changeWordSpaceMM(wordSpaceMM);
            if (dataChangeListener != null) {
                dataChangeListener.wordSpaceChange(value);
            }
        }

        /**
         * The size is passed on without a range check; the activity shows 0 or less as the full
         * label.
         */
        public void changeTextSize(float textSizeMM) {
            this.textSizeMM = textSizeMM;
            twoView.changeTextSizeMM(textSizeMM);
            firstView.changeTextSizeMM(textSizeMM);
            if (dataChangeListener != null) {
                dataChangeListener.textSizeChange(textSizeMM);
            }
        }

        /**
         * Height is kept and both previews are resized together.
         */
        public void changeWMM(int value) {
            wMM = value;
            firstView.changeSize(value, hMM);
            twoView.changeSize(value, hMM);
            if (dataChangeListener != null) {
                dataChangeListener.widthChange(value);
            }
        }

        public void changeHMM(int value) {
            hMM = value;
            firstView.changeSize(wMM, value);
            twoView.changeSize(wMM, value);
            if (dataChangeListener != null) {
                dataChangeListener.heightChange(value);
            }
        }

        /**
         * Values other than 1 or 2 are stored but not reported to the listener.
         */
        public void changePrintfDirection(int printfDirection) {
            this.printfDirection = printfDirection;
            if (printfDirection == 1) {
                if (dataChangeListener != null) {
                    dataChangeListener.printfDirection(context.getString(R.string.left_right), this.printfDirection);
                }
            } else if (printfDirection == 2) {
                if (dataChangeListener != null) {
                    dataChangeListener.printfDirection(context.getString(R.string.top_bottom), this.printfDirection);
                }
            }
        }

        /**
         * Value 1 sets rotation 0 and anything else sets 180, on both previews. After the
         * direction update the current width is sent again through widthChange.
         */
        public void changeCurrentModel(int value) {
            currentModel = value;
            if (value == 1) {
                firstView.setRotation(0);
                twoView.setRotation(0);
            } else {
                firstView.setRotation(180);
                twoView.setRotation(180);
            }
            if (dataChangeListener != null) {
                dataChangeListener.textShowDirectionChange(value == 1 ? context.getString(R.string.top_dict) :
                        context.getString(R.string.bottom_dict), value);
                dataChangeListener.widthChange(wMM);

            }
        }

        /**
         * Values outside 1 to 5 are dropped with no callback: pressing minus at 1 asks for 0 and
         * nothing changes.
         */
        public void changeColNum(int value) {
            if (value < 1) return;
            if (value > 5) return;
            colNum = value;
            if (dataChangeListener != null) {
                dataChangeListener.colNumChange(value);
            }
        }


        public void changeSingleDouble(int value) {
            singleDouble = value;
            // twoView's parent has to be a ViewGroup and init has to have set twoView, since the
            // cast and both visibility calls depend on it.
            ViewGroup viewGroup = (ViewGroup) twoView.getParent();
            if (value == 1) {
                viewGroup.setVisibility(View.GONE);
                twoView.setVisibility(View.GONE);
            } else {
                viewGroup.setVisibility(View.VISIBLE);
                twoView.setVisibility(View.VISIBLE);
            }
            // Both previews are resized 200 ms later on HandleUtils' queue, after the visibility
            // change; the listener then gets the row label and the current column count.
            HandleUtils.post(new Runnable() {
                @Override
                public void run() {
                    firstView.changeSize(wMM, hMM);
                    twoView.changeSize(wMM, hMM);
                }
            }, 200);
            if (dataChangeListener != null) {
                dataChangeListener.singleDoubleChange(value == 1 ? context.getString(R.string.single_row) :
                        context.getString(R.string.double_row), value);
                dataChangeListener.colNumChange(colNum);
            }
        }


        /**
         * Binds the preview views, then replays saved settings through the change methods so views
         * and listener update together. printfDirection is optional, but the other keys are read
         * with getString, getInt or getDouble, which throw when a key is absent. A missing key or
         * unreadable file goes to the catch with the settings read so far already applied, then
         * falls through to the defaults below.
         */
        public void init(BannersView firstView, BannersView twoView) {
            this.firstView = firstView;
            this.twoView = twoView;
            try {
                File file = new File(Path.localLabelPath + "/banners.json");
                if (file.exists()) {
                    String json = FileUtils.readFileToString(file, Charset.defaultCharset());
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("printfDirection")) {
                        changePrintfDirection(jsonObject.getInt("printfDirection"));
                    }
                    changeFirstContent(jsonObject.getString("firstContent"));
                    changeTwoContent(jsonObject.getString("twoContent"));
                    changeCurrentModel(jsonObject.getInt("currentModel"));
                    changeWMM(jsonObject.getInt("wMM"));
                    changeHMM(jsonObject.getInt("hMM"));
                    changeSingleDouble(jsonObject.getInt("singleDouble"));
                    changeTextSize((float) jsonObject.getDouble("textSizeMM"));
                    changeWordSpace((float) jsonObject.getDouble("wordSpaceMM"));
                    changeHeadSpaceMM(jsonObject.getInt("headSpaceMM"));
                    changeBottomSpaceMM(jsonObject.getInt("bottomSpaceMM"));
                    changeColNum(jsonObject.getInt("colNum"));
                    changeColDistanceMM(jsonObject.getInt("colDistanceMM"));
                    // A stored font path gets its Path.fontPath prefix back; a file without one
                    // gets the system default marker and name.
                    if (jsonObject.has("fontPath") && !jsonObject.getString("fontPath").equals("-1")) {
                        changeFontType(Path.fontPath + jsonObject.getString("fontPath"), jsonObject.getString("fontName"));
                    } else {
                        changeFontType(Path.fontPath + "-1", context.getString(R.string.system_default));
                    }
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when there is no file or loading failed: double row, upright, top_bottom, 50
            // by 300 mm, "123" in both texts, text size 0 and the system font. Head space, bottom
            // space, word space, column count and column gap keep their current values.
            changeSingleDouble(2);
            changeCurrentModel(1);
            changePrintfDirection(2);
            changeWMM(50);
            changeHMM(300);
            changeFirstContent("123");
            changeTwoContent("123");
            changeTextSize(0);
            changeFontType(Path.fontPath + "-1", context.getString(R.string.system_default));

        }

        /**
         * Passing null detaches the listener. Otherwise the stored values are replayed through its
         * callbacks at once, so the rows match the Model from registration on.
         */
        public void setDataChangeListener(DataChangeListener dataChangeListener) {
            this.dataChangeListener = dataChangeListener;
            if (this.dataChangeListener == null) return;
            dataChangeListener.fontTypeChange(fontPath, fontName);
            // Here any value other than 1 is labelled top_bottom, while changePrintfDirection
            // reports only 1 or 2.
            dataChangeListener.printfDirection(printfDirection == 1 ? context.getString(R.string.left_right) :
                    context.getString(R.string.top_bottom), printfDirection);
            dataChangeListener.singleDoubleChange(singleDouble == 1 ? context.getString(R.string.single_row) :
                    context.getString(R.string.double_row), singleDouble);
            dataChangeListener.colNumChange(colNum);
            dataChangeListener.colDistanceChange(colDistanceMM);
            dataChangeListener.textShowDirectionChange(currentModel == 1 ? context.getString(R.string.top_dict) :
                    context.getString(R.string.bottom_dict), currentModel);
            dataChangeListener.widthChange(wMM);
            dataChangeListener.heightChange(hMM);
            dataChangeListener.headSpaceChange(headSpaceMM);
            dataChangeListener.bottomSpaceChange(bottomSpaceMM);
            dataChangeListener.wordSpaceChange(wordSpaceMM);
            dataChangeListener.firstContentChange(firstContent);
            dataChangeListener.twoContentChange(twoContent);

        }

        /**
         * 计算画布的大小，生成打印数据
         *
         * @param number 打印份数
         */
        public APLPrinterModel getPrintfAPLPrinterModel(int number) {
            // Local copies let left_right printing force one column with no gap without changing
            // the saved settings.
            int colDistanceMM = this.colDistanceMM;
            int colNum = this.colNum;
            if (printfDirection == 1) {
                colNum = 1;
                colDistanceMM = 0;
            }
            // Width in millimetres: wMM 50, 3 columns and a 2 mm gap give 50*3 + 2*2 = 154. Height
            // is head space plus hMM plus bottom space, for example 5 + 300 + 5 = 310.
            int width = wMM * colNum + (colDistanceMM * (colNum - 1));
            int height = headSpaceMM + hMM + bottomSpaceMM;
            // Two rows place the banners side by side for left_right, doubling the width, or stack
            // them for top_bottom, doubling the height: 310 becomes 620.
            if (singleDouble == 2) {
                if (printfDirection == 1) {
                    width *= 2;
                } else {
                    height *= 2;
                }
            }
            // Millimetres are multiplied by 8, or by 11.8 when the printer accuracy is 2; a 154 by
            // 620 mm label becomes 1232 by 4960 at factor 8.
            float scale = 8;
            if (PrintfAPLManager.getInstance(context).getLeidenPrinterModel().getPrinterAccuracy() == 2) {
                scale = 11.8f;
            }
            APLPrinterModel aplPrinterModel = new APLPrinterModel();
            aplPrinterModel.setLabelH((int) (height * scale));
            aplPrinterModel.setLabelW((int) (width * scale));
            List<APLSmallBitmapModel> list = new ArrayList<>();
            Bitmap firstBitmap = ImageUtils.getBitmapByView(firstView);
            APLSmallBitmapModel firstSmallBitmapModel = new APLSmallBitmapModel();
            firstSmallBitmapModel.setBitmap(firstBitmap);
            float w = wMM;
            float h = hMM;
            firstSmallBitmapModel.setWD((int) w);
            firstSmallBitmapModel.setHT((int) h);
            // w equals wMM, so x is 0; the first banner sits at the left, below the head space.
            float x = (wMM - w) / 2;
            firstSmallBitmapModel.setX((int) x);
            float y = headSpaceMM;
            firstSmallBitmapModel.setY((int) y);
            // list holds only the one or two original banners, kept apart from aplPrinterModel's
            // list, so the column loop below copies just these and not its own copies.
            list.add(firstSmallBitmapModel);
            aplPrinterModel.addAPLSmallBitmapModel(firstSmallBitmapModel);
            if (singleDouble == 2) {
                Bitmap twoBitmap = ImageUtils.getBitmapByView(twoView);
                APLSmallBitmapModel twoSmallBitmapModel = new APLSmallBitmapModel();
                twoSmallBitmapModel.setBitmap(twoBitmap);
                w = wMM;
                h = hMM;
                twoSmallBitmapModel.setWD((int) w);
                twoSmallBitmapModel.setHT((int) h);
                // For left_right the second banner starts at x + width/2, which equals wMM because
                // the width was doubled. For top_bottom it starts at y + height/2: head 5 and a
                // 310 mm half give 5 + 310 = 315.
                if (this.printfDirection == 1) {
                    twoSmallBitmapModel.setX((int) x + width / 2);
                    twoSmallBitmapModel.setY((int) y);
                } else {
                    twoSmallBitmapModel.setX((int) x);
                    twoSmallBitmapModel.setY((int) y + height / 2);
                }
                list.add(twoSmallBitmapModel);
                aplPrinterModel.addAPLSmallBitmapModel(twoSmallBitmapModel);
            }
            // For top_bottom, each original banner is repeated in columns 2 to colNum, shifted by
            // j*(wMM + gap): with 50 mm and a 2 mm gap the copies start at x 52 and 104. Copies
            // share the original bitmaps.
            if (this.printfDirection == 2) {
                if (colNum != 1) {
                    for (int j = 1; j < colNum; j++) {
                        for (int i = 0; i < list.size(); i++) {
                            APLSmallBitmapModel smallBitmapModel = list.get(i);
                            APLSmallBitmapModel bitmapModel = new APLSmallBitmapModel();
                            bitmapModel.setBitmap(smallBitmapModel.getBitmap());
                            bitmapModel.setHT(smallBitmapModel.getHT());
                            bitmapModel.setWD(smallBitmapModel.getWD());
                            bitmapModel.setY(smallBitmapModel.getY());
                            bitmapModel.setX(smallBitmapModel.getX() + (j * (wMM + colDistanceMM)));
                            aplPrinterModel.addAPLSmallBitmapModel(bitmapModel);
                        }
                    }
                }
                // 每张标签打印 colNum 份，向上取整
                int remainder = number % colNum;
                // Example: 7 copies over 3 columns give remainder 1 and 7/3 = 2, so 3 labels are
                // printed.
                number /= colNum;
                if (remainder != 0) {
                    number++;
                }

            }
            // Every placed bitmap, copies included, gets changeReal with the same scale used for
            // the label size.
            List<APLSmallBitmapModel> lists = aplPrinterModel.getAplSmallBitmapModels();
            for (int i = 0; i < lists.size(); i++) {
                APLSmallBitmapModel smallBitmapModel = lists.get(i);
                smallBitmapModel.changeReal(scale);
            }
            // number is the copy count for left_right, or the rounded-up label count for
            // top_bottom.
            aplPrinterModel.setNumber(number);
            return aplPrinterModel;
        }

        /**
         * Model calls one method after each change; settings chosen from a list report both a
         * display name and their numeric code.
         */
        public interface DataChangeListener {

            void fontTypeChange(String path, String name);

            void printfDirection(String name, int value);

            void singleDoubleChange(String name, int value);

            void colNumChange(int value);

            void colDistanceChange(int value);

            void textShowDirectionChange(String name, int value);

            void widthChange(int value);

            void heightChange(int value);

            void headSpaceChange(int value);

            void bottomSpaceChange(int value);

            void wordSpaceChange(float value);

            void textSizeChange(float value);

            void firstContentChange(String value);

            void twoContentChange(String value);

        }
    }
}
