/*
 * Shows a full-screen popup asking the user to accept the agreement. Its two links open
 * AgreementActivity with a title and the name of a text file to display. Declining asks for
 * confirmation, closes the popup and ends the process three seconds later. Agreeing may first ask
 * for storage permission, then saves the agreed and not-first-run flags, closes the popup and
 * notifies the registered callback. isNeedShow reads the saved flag, so the popup is meant to
 * appear only until agree is tapped once.
 */
package com.draterel.leiden.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.activity.AgreementActivity;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.PermissionModel;
import com.draterel.leiden.utils.ToastUtils;

public class IsOkAgreePopupWindowManager extends PopupWindow {
    private Context context;
    private TextView tv_content;
    private TextView tv_no_agree;
    private TextView tv_agree;
    private TextView tv_user_agreement;
    private TextView tv_privacy_policy;

    private CallBack callBack;

    public IsOkAgreePopupWindowManager(final Context context) {
        super(context);
        this.context = context;
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A colour value of 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        View inflate = LayoutInflater.from(context).inflate(R.layout.is_ok_agree_popup_window, null, false);
        tv_content = inflate.findViewById(R.id.tv_content);
        tv_no_agree = inflate.findViewById(R.id.tv_no_agree);
        tv_agree = inflate.findViewById(R.id.tv_agree);
        tv_user_agreement = inflate.findViewById(R.id.tv_user_agreement);
        tv_privacy_policy = inflate.findViewById(R.id.tv_privacy_policy);

        // The listeners are attached to views found just above, so this must follow the
        // findViewById calls.
        setListener();

        setContentView(inflate);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void setListener() {
        tv_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AgreementActivity.class);
                intent.putExtra("title", context.getString(R.string.privacy_policy));
                intent.putExtra("contentPath", "privacy_policy.txt");
                context.startActivity(intent);
            }
        });
        tv_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AgreementActivity.class);
                intent.putExtra("title", context.getString(R.string.user_agreement));
                intent.putExtra("contentPath", "user_agreement.txt");
                context.startActivity(intent);
            }
        });
        tv_no_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming closes the popup, shows a toast and schedules System.exit 3000 ms
                // later through HandleUtils; cancelling leaves the popup open.
                DialogUtils.showTipsDialog("不同意协议App将无法正常使用并直接退出", new DialogUtils.ClickTipCallListener() {
                    @Override
                    public boolean commit() {
                        dismiss();
                        ToastUtils.toast("App 无法正常使用，将在3秒后退出....");
                        HandleUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                System.exit(0);
                            }
                        }, 3000);
                        return false;
                    }

                    @Override
                    public boolean cancel() {
                        return false;
                    }
                });
            }
        });
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionModel permissionModel = PermissionModel.getInstance(context);
                // Permission is handled only while its state is still INIT, and storage folders
                // are set up only if the check succeeds. The flags below are saved whatever the
                // permission result.
                if (permissionModel.getWriterReadPermission() == PermissionModel.INIT) {
                    ToastUtils.toast(context.getString(R.string.read_temp_tips));
                    if (PermissionModel.getInstance(context).checkWriterReadPermission()) {
                        Path.initFile();
                    }
                }
                // Saving isOkAgree true makes isNeedShow return false from now on.
                SPUtils.getInstance().put("isOkAgree", true);
                SPUtils.getInstance().put("isFirst", false);
                dismiss();
                // The callback is optional; with none set, agreeing only saves the flags and
                // closes the popup.
                if (callBack != null) {
                    callBack.agree();
                }
            }
        });
    }

    /**
     * SPUtils reads a missing key as false, so on a fresh install this returns true.
     */
    public static boolean isNeedShow() {
        return !SPUtils.getInstance().getBoolean("isOkAgree");
    }

    public interface CallBack {
        void agree();
    }
}
