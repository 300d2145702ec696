/*
 * Lists downloadable fonts in a two-column grid and hands a chosen, downloaded font back through a
 * static listener. initData asks FontManager for the catalogue, puts a locally built system
 * default entry first, and then builds the adapter. A tap either returns the font's path and name
 * and closes the screen, or downloads that one font behind a progress dialog. The bulk-download
 * button downloads the whole list and marks every entry as downloaded. A state of 1 is what makes
 * an entry usable, and the static listener is cleared in onDestroy.
 */
package com.draterel.leiden.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.R;
import com.draterel.leiden.adapter.FontAdapter;
import com.draterel.leiden.manager.FontManager;
import com.draterel.leiden.model.FontModel;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FontActivity extends BaseActivity {

    /**
     * Backing list for the adapter; after a successful load, index 0 is always the system default
     * entry.
     */
    List<FontModel> myFontModels = new ArrayList<>();
    RecyclerView rv_content;
    /**
     * Built in initData's success callback together with the grid layout, not in initView.
     */
    FontAdapter fontAdapter;
    TextView tv_one_down;

    @Override
    void initView() {
        super.initView();
        rv_content = findViewById(R.id.rv_content);
        tv_one_down = findViewById(R.id.tv_one_down);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This button is made visible only in the load success callback, after myFontModels has
        // been filled.
        tv_one_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tip = context.getString(R.string.one_down_progress);
                DialogUtils.showTipsDialog(tip, new DialogUtils.ClickTipCallListener() {
                    @Override
                    public boolean commit() {
                        ToastUtils.toast(context.getString(R.string.one_down_tip));
                        // The progress dialog is a local captured by the callbacks. They set its
                        // message to the current font name and percentage, such as "name：45 %",
                        // and dismiss it on success or failure.
                        ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.show();
                        FontManager.getInstance().downAllFont(myFontModels, 0, new FontManager.DownFontCallBack() {
                            @Override
                            public void process(String name, int process) {
                                progressDialog.setMessage(name + "：" + String.valueOf(process) + " %");
                            }

                            @Override
                            public void success() {
                                // Marks every entry, the system default included, as downloaded,
                                // so later taps return the font instead of downloading it again.
                                for (int i = 0; i < myFontModels.size(); i++) {
                                    myFontModels.get(i).setState(1);
                                }
                                fontAdapter.notifyDataSetChanged();
                                ToastUtils.toast(context.getString(R.string.down_success));
                                progressDialog.dismiss();
                            }

                            @Override
                            public void fail() {
                                progressDialog.dismiss();
                                ToastUtils.toast(context.getString(R.string.down_fail));
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean cancel() {
                        return true;
                    }
                });
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_font;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is static, so it is nulled here to drop the reference to whatever
        // registered it once this screen is gone.
        callFontPathListener = null;
    }

    @Override
    void initData() {
        super.initData();
        // The loading dialog is dismissed in complete(), not in success or fail.
        Dialog dialog = DialogUtils.showLoading(context.getString(R.string.loading));
        dialog.show();
        FontManager.getInstance().getAllFont(new FontManager.GetFontModelCallBack() {
            @Override
            public void fail(String message) {
                // On failure only a toast is shown: the grid gets no adapter and the bulk-download
                // button is not made visible here.
                ToastUtils.toast(message);
            }

            @Override
            public void success(List<FontModel> fontModels) {
                // Clearing first keeps a repeated success from stacking a second default entry and
                // duplicate fonts.
                myFontModels.clear();
                // Built locally from the localized default name and "-1" rather than taken from
                // the fetched catalogue.
                FontModel fontModel1 = new FontModel(context.getString(R.string.system_default), "-1");
                fontModel1.setState(1);
                myFontModels.add(fontModel1);//把系统的字体设置为已经下载好的字体
                myFontModels.addAll(fontModels);
                tv_one_down.setVisibility(View.VISIBLE);
                fontAdapter = new FontAdapter(context, myFontModels);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                rv_content.setLayoutManager(gridLayoutManager);
                rv_content.setAdapter(fontAdapter);
                fontAdapter.setClickItemListener(new FontAdapter.ClickItemListener() {
                    @Override
                    public void click(int position) {
                        FontModel fontModel = myFontModels.get(position);
                        // A downloaded entry is returned as Path.fontPath joined to the entry's
                        // font path, together with its name. With no listener registered, the tap
                        // does nothing and the screen stays open.
                        if (fontModel.getState() == 1) {
                            if (callFontPathListener != null) {
                                callFontPathListener.callPath(Path.fontPath + fontModel.getFontPath(), fontModel.getFontName());
                                finish();
                            }

                        } else {
                            //字体还没下好，点击下载
                            ProgressDialog progressDialog = new ProgressDialog(context);
                            progressDialog.show();
                            FontManager.getInstance().downFont(fontModel, new FontManager.DownFontCallBack() {
                                @Override
                                public void process(String name, int process) {
                                    // Single-font progress shows only the percentage, unlike the
                                    // bulk download, which puts the font name in front.
                                    progressDialog.setMessage(String.valueOf(process) + " %");
                                }

                                @Override
                                public void success() {
                                    //下载好了要刷新界面
                                    fontModel.setState(1);
                                    // Only this entry's state changed, but the whole grid is
                                    // redrawn.
                                    fontAdapter.notifyDataSetChanged();
                                    ToastUtils.toast(context.getString(R.string.down_success));
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void fail() {
                                    progressDialog.dismiss();
                                    ToastUtils.toast(context.getString(R.string.down_fail));
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void complete() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Implemented by the caller to receive the combined path and the display name of the chosen
     * font.
     */
    public interface CallFontPathListener {
        void callPath(String path, String fontName);
    }

    /**
     * Being static, it can be set without an instance through setCallFontPathListener, and it
     * lasts until onDestroy nulls it.
     */
    public static CallFontPathListener callFontPathListener;

    public static void setCallFontPathListener(CallFontPathListener callFontPathListener) {
        FontActivity.callFontPathListener = callFontPathListener;
    }
}
