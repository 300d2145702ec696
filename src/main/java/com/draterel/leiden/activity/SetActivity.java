/*
 * Settings screen that routes taps on its rows to other screens or dialogs. initView binds the
 * rows and the back button, initData fills in the app version and the current language, and
 * setListener points the rows at the shared onClick, which picks an action by view id. The printer
 * parameter and Wi-Fi screens open only while DeviceManager reports a connection; otherwise a
 * no_connect toast is shown. Changing the language takes two dialogs, a two-entry list and then a
 * confirmation, and only confirming calls LanguageUtils.selectLanguage.
 */
package com.draterel.leiden.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.LanguageUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.velnetec.manager.connect.DeviceManager;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    View ll_language_select;
    View ll_parameter_set;
    View ll_font_manager;
    View ll_current_version;
    View ll_feedback;
    View ll_privacy_policy;
    View ll_user_agreement;
    View ll_wifi_set;
    TextView tv_language_select, tv_current_version;


    /**
     * Writes into tv_current_version and tv_language_select, so initView must have run first or
     * both fields are still null.
     */
    @Override
    void initData() {
        super.initData();
        // The version text comes from the installed package through AppUtils rather than from a
        // constant.
        String appVersionName = AppUtils.getAppVersionName();
        tv_current_version.setText(appVersionName);

        String languageString = LanguageUtils.getLanguageString(context);
        tv_language_select.setText(languageString);
    }

    @Override
    void setListener() {
        super.setListener();
        ll_language_select.setOnClickListener(this);
        ll_parameter_set.setOnClickListener(this);
        ll_font_manager.setOnClickListener(this);
        ll_privacy_policy.setOnClickListener(this);
        ll_user_agreement.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_wifi_set.setOnClickListener(this);
    }

    @Override
    void initView() {
        super.initView();
        ll_wifi_set = findViewById(R.id.ll_wifi_set);
        ll_privacy_policy = findViewById(R.id.ll_privacy_policy);
        ll_user_agreement = findViewById(R.id.ll_user_agreement);
        ll_language_select = findViewById(R.id.ll_language_select);
        ll_parameter_set = findViewById(R.id.ll_parameter_set);
        ll_font_manager = findViewById(R.id.ll_font_manager);
        ll_current_version = findViewById(R.id.ll_current_version);
        tv_language_select = findViewById(R.id.tv_language_select);
        tv_current_version = findViewById(R.id.tv_current_version);
        ll_feedback = findViewById(R.id.ll_feedback);
        // The back control only finishes this activity; it is wired here instead of in
        // setListener.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_feedback) {
            Intent intent = new Intent(context, FeedbackActivity.class);
            context.startActivity(intent);
        }else if (v.getId() == R.id.ll_privacy_policy){  //隐私政策
            Intent intent = new Intent(context, AgreementActivity.class);
            intent.putExtra("title", context.getString(R.string.privacy_policy));
            intent.putExtra("contentPath", "privacy_policy.txt");
            context.startActivity(intent);
        }else if (v.getId() == R.id.ll_user_agreement){ //用户协议
            Intent intent = new Intent(context, AgreementActivity.class);
            intent.putExtra("title", context.getString(R.string.user_agreement));
            intent.putExtra("contentPath", "user_agreement.txt");
            context.startActivity(intent);
        } else if (v.getId() == R.id.ll_font_manager) {    //字体库管理
            Intent intent = new Intent(context, FontActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_parameter_set) {
            // Parameter settings open only while DeviceManager reports a connected printer at the
            // moment of the tap.
            boolean isConnect = DeviceManager.getInstance(context).isConnect();
            if (isConnect) {
                Intent intent = new Intent(context, ParameterSetActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.toast(context.getString(R.string.no_connect));
            }
        } else if (v.getId() == R.id.ll_language_select) {
            // List indexes follow the array order, with 0 for the first entry and 1 for the
            // second. The chosen index is captured as final for the confirmation callback and
            // passed unchanged to selectLanguage; any other index does nothing.
            DialogUtils.showListDialog(new String[]{"中文", "英文"}, new DialogUtils.ClickIndexCallBackListener() {
                @Override
                public boolean callBack(final int index) {
                    DialogUtils.showTipsDialog(SetActivity.this.context.getString(R.string.change_language_tip), new DialogUtils.ClickTipCallListener() {
                        @Override
                        public boolean commit() {
                            if (index == 0) {   //简体中文
                                LanguageUtils.selectLanguage(SetActivity.this.context, 0);
                            } else if (index == 1) {    //英文
                                LanguageUtils.selectLanguage(SetActivity.this.context, 1);
                            }
                            return true;
                        }

                        @Override
                        public boolean cancel() {
                            // cancel returns false while commit returns true; what the dialog does
                            // with that value is decided inside DialogUtils.
                            return false;
                        }
                    });
                    return true;
                }
            });

        }
        else if (v.getId()==R.id.ll_wifi_set){  //wifi 设置
            boolean isConnect = DeviceManager.getInstance(context).isConnect();
            if (isConnect){
                Intent intent=new Intent(context, WifiShowActivity.class);
                startActivity(intent);
            }else {
                ToastUtils.toast(context.getString(R.string.no_connect));
            }
        } else {
            ToastUtils.toast(context.getString(R.string.current_function_development));
        }
    }
    @Override
    int getLayoutId() {
        return R.layout.activity_set;
    }
}
