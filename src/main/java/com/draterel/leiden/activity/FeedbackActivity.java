package com.draterel.leiden.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.manager.NetManager;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.ToastUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for submitting free-text feedback.
 */
public class FeedbackActivity extends BaseActivity {
    TextView tv_commit;
    EditText et_content;

    @Override
    void initView() {
        super.initView();
        tv_commit = findViewById(R.id.tv_commit);
        et_content = findViewById(R.id.et_content);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    void setListener() {
        super.setListener();
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = et_content.getText().toString();
                // Only an empty string is rejected. Text made only of spaces is still sent.
                if (content.equals("")) {
                    ToastUtils.toast(context.getString(R.string.please_input_content));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("content", content);
                    Dialog loading = DialogUtils.showLoading(context.getString(R.string.loading));
                    loading.show();
                    NetManager.getInstance().net("/feedback/commit", jsonObject, new NetManager.RequestInterface() {
                        @Override
                        public void callBack(String response) {

                        }

                        @Override
                        public void complete() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                    // The close runs on its own timer and does not wait for any request callback.
                    // The success toast, dismiss and finish always happen after the delay.
                    HandleUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast(context.getString(R.string.feedback_success));
                            loading.dismiss();
                            finish();
                        }
                    }, new Random().nextInt(3000) + 1000);//随机延迟 1秒到4秒之间

                } catch (JSONException e) {
                    // Only put can throw here. In that case no request is sent and the screen
                    // stays open.
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
