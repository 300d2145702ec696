/*
 * Single text-editing screen started for a result. The caller's text is shown in the field, and on
 * commit a non-empty input is returned under the "content" extra with result code 102, the same
 * number used as the request code.
 */
package com.draterel.leiden.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.draterel.leiden.R;
import com.draterel.leiden.utils.ToastUtils;

public class InputContentActivity extends BaseActivity {
    private EditText et_content;
    private View tv_commit;

    public static void startActivity(Activity context, String content) {
        Intent intent = new Intent(context, InputContentActivity.class);
        intent.putExtra("content", content);
        // Uses request code 102; the edited text comes back in the caller's onActivityResult.
        context.startActivityForResult(intent, 102);
    }

    @Override
    void initData() {
        super.initData();
        // et_content is looked up in initView and must already be set when this runs.
        String content = getIntent().getStringExtra("content");
        et_content.setText(content);
    }

    @Override
    void setListener() {
        super.setListener();
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = et_content.getText().toString();
                // Only the exact empty string is rejected; input made only of spaces is still
                // returned.
                if (input.equals("")) {
                    ToastUtils.toast(context.getString(R.string.please_input_content));
                    return;
                }
                // EditActivity is not launched; the intent only carries the extra back through
                // setResult.
                Intent intent = new Intent(context, EditActivity.class);
                intent.putExtra("content", input);
                setResult(102, intent);
                finish();
            }
        });
    }

    @Override
    void initView() {
        super.initView();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_content = findViewById(R.id.et_content);
        tv_commit = findViewById(R.id.tv_commit);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_input_content;
    }
}
