/*
 * Home screen of the label app: it lists saved label files in a two-column grid, opens the editor
 * for new, saved or scanned labels, and shows the printer connection state. Saved labels arrive
 * through change(), which TemplateManager calls with grouped file models. The activity flattens
 * those groups into saveTempContentModels, the list the grid adapter was built on, and sorts it
 * newest first. The connection label follows the success, close and fail callbacks registered with
 * DeviceManager in setListener and removed in onDestroy. A slide-up panel collects the name, width
 * and height for a new label, and scan results return through onActivityResult under
 * EditActivity.REQUEST_CODE_SCAN.
 */
package com.draterel.leiden.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.R;
import com.draterel.leiden.adapter.MainLabelContentAdapter;
import com.draterel.leiden.manager.AppVersionManager;
import com.draterel.leiden.manager.IsOkAgreePopupWindowManager;
import com.draterel.leiden.manager.NetManager;
import com.draterel.leiden.manager.NetTempManager;
import com.draterel.leiden.manager.TemplateManager;
import com.draterel.leiden.model.SaveTempContentModel;
import com.draterel.leiden.myinterface.ItemLongOnClickLister;
import com.draterel.leiden.myinterface.ItemOnClickLister;
import com.draterel.leiden.myinterface.Template;
import com.draterel.leiden.utils.Cons;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.LogUtils;
import com.draterel.leiden.utils.MyUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.PermissionModel;
import com.draterel.leiden.utils.PermissionUtil;
import com.draterel.leiden.utils.ToastUtils;
import com.velnetec.interfaces.ConnectResultCallBack;
import com.velnetec.manager.PrintfAPLManager;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.model.MyDevice;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.encode.CodeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends BaseActivity implements Template.TemplateChangeListener, ConnectResultCallBack {
    /**
     * Anchor view for the first-run agreement popup posted from initView.
     */
    private View root;
    private View iv_set;
    private RecyclerView rv_label;
    private View ll_new_label;        //创建新标签
    private View ll_label_temp;        //模板标签
    private View ll_printf_temp;    //云标签
    private View ll_banner_printf;  //条带机打印
    private View ll_scan;           //扫描
    private TextView tv_blue_name; //已连接的蓝牙名字
    private View ll_main_tips; //还没创建标签时的提示


    //新建标签布局
    private View ll_main_new_label_param;
    /**
     * Dimming overlay behind the new-label panel; tapping it closes the panel.
     */
    private View v_main_new_label_param;
    private EditText et_label_name, et_label_w, et_label_h;
    private TextView tv_cancel, tv_commit, tv_title;

    /**
     * Backing list for mainLabelContentAdapter. change() clears and refills this same object, and
     * the click handlers index into it by adapter position.
     */
    private List<SaveTempContentModel> saveTempContentModels = new ArrayList<>();

    private MainLabelContentAdapter mainLabelContentAdapter;

    /**
     * Counts taps on the title bar; five taps, each made before the pending reset runs, switch on
     * Cons.isShowUpload.
     */
    private int clickNum = 0;

    /**
     * Posted after each title tap and removed on the next one, so the count only survives while
     * taps keep coming.
     */
    private Runnable resetClickNum = new Runnable() {
        @Override
        public void run() {
            clickNum = 0;
        }
    };

    //新建根布局 展开与关闭
    private void openInputRootView() {
        // Already open, so returning here stops a second slide-in from starting over the visible
        // panel.
        if (ll_main_new_label_param.getVisibility() == View.VISIBLE) {
            return;
        }
        // The slide distance is the space from the panel's top edge to the bottom of the screen.
        // For example, a 1920 px tall display with the panel top at 1200 gives a 720 px slide up
        // from below.
        int headHeight = ll_main_new_label_param.getTop();
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int distance = screenHeight - headHeight;

        //位移动画
        Animation animation = new TranslateAnimation(0, 0, distance, 0);
        animation.setDuration(500);
        ll_main_new_label_param.startAnimation(animation);
        ll_main_new_label_param.setVisibility(View.VISIBLE);

        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.7f);
        alphaAnimation.setDuration(500);
        v_main_new_label_param.startAnimation(alphaAnimation);
        // An AlphaAnimation without fill-after does not keep its end value. The view's own alpha
        // is therefore set to the same 0.7 so the overlay stays dimmed after the 500 animation.
        v_main_new_label_param.setAlpha(0.7f);
        v_main_new_label_param.setVisibility(View.VISIBLE);
    }

    private void closeInputRootView() {
        // Mirror of openInputRootView: an already hidden panel has nothing to animate.
        if (ll_main_new_label_param.getVisibility() == View.GONE) {
            return;
        }
        int headHeight = ll_main_new_label_param.getTop();
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int distance = screenHeight - headHeight;

        //位移动画
        Animation animation = new TranslateAnimation(0, 0, 0, distance);
        animation.setDuration(500);
        ll_main_new_label_param.startAnimation(animation);
        ll_main_new_label_param.setVisibility(View.GONE);

        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0f);
        alphaAnimation.setDuration(500);
        v_main_new_label_param.startAnimation(alphaAnimation);
        v_main_new_label_param.setAlpha(0);
        v_main_new_label_param.setVisibility(View.GONE);
    }


    /**
     * Used by the new-label button, so one control both shows and hides the panel.
     */
    private void openOrCloseInputRootView() {
        if (ll_main_new_label_param.getVisibility() == View.GONE) {
            openInputRootView();
        } else {
            closeInputRootView();
        }
    }


    @Override
    void initView() {
        super.initView();
        root = findViewById(R.id.root);
        iv_set = findViewById(R.id.iv_set);
        rv_label = findViewById(R.id.rv_label);
        ll_new_label = findViewById(R.id.ll_new_label);
        ll_label_temp = findViewById(R.id.ll_label_temp);
        ll_printf_temp = findViewById(R.id.ll_printf_temp);
        ll_banner_printf = findViewById(R.id.ll_banner_printf);
        ll_scan = findViewById(R.id.ll_scan);
        tv_blue_name = findViewById(R.id.tv_blue_name);

        //标签输入布局
        ll_main_new_label_param = findViewById(R.id.ll_main_new_label_param);
        v_main_new_label_param = findViewById(R.id.v_main_new_label_param);
        et_label_name = findViewById(R.id.et_label_name);
        et_label_w = findViewById(R.id.et_label_w);
        et_label_h = findViewById(R.id.et_label_h);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_commit = findViewById(R.id.tv_commit);
        tv_title = findViewById(R.id.tv_title);
        ll_main_tips = findViewById(R.id.ll_main_tips);

        // The agreement popup is not shown at once. It is posted with a 500 delay and placed on
        // root at 0,0 with no gravity, and only while isNeedShow reports it is still required.
        if (IsOkAgreePopupWindowManager.isNeedShow()) {
            HandleUtils.post(new Runnable() {
                @Override
                public void run() {
                    new IsOkAgreePopupWindowManager(MainActivity.this).showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
                }
            }, 500);
        }


        // Each tap cancels the pending resetClickNum and posts it again 2000 later, so taps must
        // keep coming before it fires. Once set, Cons.isShowUpload is not cleared anywhere in this
        // class.
        findViewById(R.id.ll_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNum++;
                HandleUtils.remove(resetClickNum);
                HandleUtils.post(resetClickNum, 2000);
                if (clickNum >= 5) {
                    Cons.isShowUpload = true;
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the first-run agreement still needs to be accepted, returning true consumes the
        // back key so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果是首次启动的用户协议界面
            if (IsOkAgreePopupWindowManager.isNeedShow()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    void initData() {
        super.initData();
        AppVersionManager.getInstance().checkUpdate(this);
        DeviceManager.getInstance(context).autoConnect();

        // setListener calls methods on this adapter, so initData must run before setListener or
        // those calls hit a null field.
        mainLabelContentAdapter = new MainLabelContentAdapter(context, saveTempContentModels);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        rv_label.setLayoutManager(gridLayoutManager);
        rv_label.setAdapter(mainLabelContentAdapter);

        PrintfAPLManager.getInstance(context).getCurrentEnviron(null);
    }

    @Override
    protected void onDestroy() {
        // Undoes addConnectResultCallBack from setListener. The template listener is removed
        // separately in removeListener.
        DeviceManager.getInstance(context).removeConnectResultCallBack(this);
        super.onDestroy();
    }

    /**
     * Set by the first back press and cleared by runnable 2000 later. A second press while it is
     * still true leaves the activity.
     */
    boolean isCanFinish = false;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isCanFinish = false;
        }
    };

    @Override
    public void onBackPressed() {
        // Double press to exit: the first press only shows the main_press toast and arms
        // isCanFinish. A second press before runnable fires reaches super.onBackPressed; after it
        // fires, the cycle starts over.
        if (isCanFinish) {
            super.onBackPressed();
        } else {
            isCanFinish = true;
            ToastUtils.toast(context.getString(R.string.main_press));
            HandleUtils.post(runnable, 2000);
        }
    }

    @Override
    void setListener() {
        super.setListener();
        // change() is delivered between this addTemplateChangeListener and the matching remove in
        // removeListener.
        DeviceManager.getInstance(context).addConnectResultCallBack(this);
        TemplateManager.getInstance().addTemplateChangeListener(this);
        iv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetActivity.class);
                startActivity(intent);
            }
        });

        // Opens EditActivity with the name, width and height under the extras labelName, wMM and
        // hMM. For example, Box, 40 and 30 give wMM 40 and hMM 30. The panel closes only on this
        // success path, so bad input leaves it open with the parameter_is_empty toast.
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String labelName = et_label_name.getText().toString();
                String labelW = et_label_w.getText().toString();
                String labelH = et_label_h.getText().toString();
                // Width and height must be decimal integers such as "40" for parseInt.
                if (labelName.equals("") || !MyUtils.isInteger(labelW) || !MyUtils.isInteger(labelH)) {
                    ToastUtils.toast(context.getString(R.string.parameter_is_empty));
                } else {
                    Integer wMM = Integer.parseInt(labelW);
                    Integer hMM = Integer.parseInt(labelH);
                    Intent intent = new Intent(context, EditActivity.class);
                    intent.putExtra("labelName", labelName);
                    intent.putExtra("wMM", wMM);
                    intent.putExtra("hMM", hMM);
                    startActivity(intent);
                    closeInputRootView();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputRootView();
            }
        });

        v_main_new_label_param.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputRootView();
            }
        });

        ll_new_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseInputRootView();
            }
        });
        // A permission the user already refused only gets the no_scan_premiss toast. Otherwise
        // checkScanPermission decides, and the scanner starts only when it returns true. Its
        // result comes back in onActivityResult.
        ll_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionModel permissionModel = PermissionModel.getInstance(context);
                if (permissionModel.isRefuseScanPermission()) {
                    ToastUtils.toast(context.getString(R.string.no_scan_premiss));
                } else {
                    if (permissionModel.checkScanPermission()) {
                        Intent intent = new Intent(context, CaptureActivity.class);
                        startActivityForResult(intent, EditActivity.REQUEST_CODE_SCAN);
                    }
                }
            }
        });
        ll_banner_printf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BannersPrintfActivity.class);
                startActivity(intent);
            }
        });

        // With no printer connected, this goes straight to DeviceActivity. With one connected, the
        // user confirms first, the current connection is closed, and DeviceActivity opens after a
        // 1000 delay.
        tv_blue_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceManager deviceManager = DeviceManager.getInstance(context);
                final boolean isConnect = deviceManager.isConnect();
                if (!isConnect) {
                    Intent intent = new Intent(context, DeviceActivity.class);
                    startActivity(intent);
                } else {
                    DialogUtils.showTipsDialog(context.getString(R.string.main_go_connect_tip), new DialogUtils.ClickTipCallListener() {
                        @Override
                        public boolean commit() {
                            deviceManager.close();
                            HandleUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, DeviceActivity.class);
                                    startActivity(intent);
                                }
                            }, 1000);
                            return true;
                        }

                        @Override
                        public boolean cancel() {
                            return true;
                        }
                    });
                }
            }
        });

        // Positions index saveTempContentModels directly, which matches only while the adapter
        // shows that list in the same order.
        mainLabelContentAdapter.setItemOnClickLister(new ItemOnClickLister() {
            @Override
            public void onItemClick(int position) {
                SaveTempContentModel saveTempContentModel = saveTempContentModels.get(position);
                String path = saveTempContentModel.getPath();
                EditActivity.startActivity(context, path);
            }
        });

        // Deletes the label file after confirmation, reading position again when the user
        // confirms. The list is not edited here; it is only rebuilt in change(). The success toast
        // and updateTemp run only when delete() returns true, so a missing file or a failed delete
        // shows no message.
        mainLabelContentAdapter.setItemLongOnClickLister(new ItemLongOnClickLister() {
            @Override
            public boolean onItemLongClick(final int position) {
                DialogUtils.showTipsDialog(context.getString(R.string.are_your_delete), new DialogUtils.ClickTipCallListener() {
                    @Override
                    public boolean commit() {
                        SaveTempContentModel saveTempContentModel = saveTempContentModels.get(position);
                        String path = saveTempContentModel.getPath();
                        File file = new File(path);
                        if (file.exists()) {
                            if (file.delete()) {
                                ToastUtils.toast(context.getString(R.string.delete_success));
                                TemplateManager.getInstance().updateTemp();
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean cancel() {
                        return true;
                    }
                });
                return true;
            }
        });


        ll_label_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The template screen opens at once when storage permission is held. An earlier
                // refusal only gets the no_read_premiss toast; otherwise the screen opens only
                // when checkWriterReadPermission returns true.
                if (PermissionUtil.isHasExternalStoragePermission(context)) {
                    Intent intent = new Intent(context, TempActivity.class);
                    startActivity(intent);
                } else {
                    if (PermissionModel.getInstance(context).isRefuseWriteReadPermission()) {
                        ToastUtils.toast(getString(R.string.no_read_premiss));
                    } else {
                        if (PermissionModel.getInstance(context).checkWriterReadPermission()) {
                            Intent intent = new Intent(context, TempActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    @Override
    void removeListener() {
        super.removeListener();
        // Pairs with addTemplateChangeListener in setListener.
        TemplateManager.getInstance().removeTemplateChangeListener(this);
    }

    /**
     * 当前文件夹路径检测到变化之后 TemplateManager 会回调此监听
     *
     * @param lists 当前本地文件集合
     */
    @Override
    public void change(List<List<SaveTempContentModel>> lists) {
        LogUtils.log("TAG","change(List<List<SaveTempContentModel>> lists)");

        // Rebuilt in place rather than replaced, because the adapter was created with this list
        // object.
        saveTempContentModels.clear();
        for (int i = 0; i < lists.size(); i++) {
            // This local shadows the field, which is why the add goes through
            // this.saveTempContentModels.
            List<SaveTempContentModel> saveTempContentModels = lists.get(i);
            this.saveTempContentModels.addAll(saveTempContentModels);
        }

        // With no files, the grid is hidden behind ll_main_tips, and notifyDataSetChanged runs
        // only in the non-empty branch.
        if (saveTempContentModels.size() == 0) {
            ll_main_tips.setVisibility(View.VISIBLE);
            rv_label.setVisibility(View.GONE);
        } else {
            ll_main_tips.setVisibility(View.GONE);
            rv_label.setVisibility(View.VISIBLE);

            // Sorts by getTime() descending, newest first. For times 100 and 200, diff is 200 -
            // 100 > 0, so 1 is returned and the 100 model goes after the 200 one. Returning the
            // sign avoids casting the long difference to int, which could drop high bits and flip
            // the order.
            Collections.sort(saveTempContentModels, new Comparator<SaveTempContentModel>() {
                @Override
                public int compare(SaveTempContentModel model1, SaveTempContentModel model2) {
                    long time1 = model1.getTime();
                    long time2 = model2.getTime();
                    if (time1 == time2) {
                        return 0;
                    } else {
                        long diff = time2 - time1;
                        if (diff > 0) return 1;
                        return -1;
                    }
                }
            });

            mainLabelContentAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void success(MyDevice myDevice) {
        String deviceName = myDevice.getName();
        // A device whose name is null is shown as unknown_device.
        deviceName = deviceName == null ? getString(R.string.unknown_device) : deviceName;
        tv_blue_name.setText(deviceName);
    }

    @Override
    public void close(MyDevice myDevice) {
        // A closed connection and a failed one both reset the label to the connect prompt; tapping
        // it then opens DeviceActivity directly.
        tv_blue_name.setText(getString(R.string.connect_device));
    }

    @Override
    public void fail(MyDevice myDevice) {
        tv_blue_name.setText(getString(R.string.connect_device));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for the scan started by ll_scan are handled; other requests,
        // other result codes and a null intent do nothing.
        if (requestCode == EditActivity.REQUEST_CODE_SCAN && resultCode == RESULT_OK) {    //扫码
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // When the type extra is missing, the code is treated as a QR code.
                int codedContentType = data.getIntExtra("coded_qr_qc_type", CodeManager.QR);
                if (codedContentType == CodeManager.QR) {    //二维码
                    // Only QR text starting with Leiden is accepted, and the text left after
                    // removing it is used as a path under Path.systemLabelPath. For example,
                    // Leiden/shop/a.lab gives /shop/a.lab, and the two strings are joined with no
                    // separator added.
                    if (content.startsWith("Leiden")) {
                        final String path = content.replace("Leiden", "");
                        // A path containing a ".." segment is rejected before it is joined to
                        // Path.systemLabelPath or passed to downTemplate, so a scanned code cannot
                        // point outside that folder.
                        if (hasParentSegment(path)) {
                            ToastUtils.toast(context.getString(R.string.current_qr_invalid));
                            return;
                        }
                        // A local copy opens directly; otherwise the template is downloaded first
                        // and then opened.
                        File file = new File(Path.systemLabelPath + path);
                        if (file.exists()) {    //直接打开
                            EditActivity.startActivity(context, file.getAbsolutePath());
                        } else {                //先下载再打开
                            // The loading dialog is dismissed in both the success and failure
                            // callbacks, and progress updates are ignored. On success, the editor
                            // gets the same joined path that the file check used.
                            final Dialog dialog = DialogUtils.showLoading(context.getString(R.string.down_system_template));
                            dialog.show();
                            NetTempManager.getInstance().downTemplate(path, new NetManager.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess() {
                                    EditActivity.startActivity(context, Path.systemLabelPath + path);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed() {
                                    ToastUtils.toast(context.getString(R.string.down_fail));
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {
                        ToastUtils.toast(context.getString(R.string.current_qr_invalid));
                    }

                } else {    //条形码
                    ToastUtils.toast(context.getString(R.string.current_qr_invalid));
                }
            }
        }
    }

    /**
     * Splits on forward slash and backslash and looks for a segment equal to exactly two dots. For
     * example, /a/../b yields an empty segment, a, .. and b, so it returns true, while a..b is one
     * segment and returns false.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_main;
    }
}
