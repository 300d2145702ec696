/*
 * Shows a text from the app's assets under a title, both named by the starting intent, and closes
 * on the back button; BaseActivity runs initView before initData, so the views exist when the text
 * is set.
 */
package com.draterel.leiden.activity;

import android.view.View;
import android.widget.TextView;

import com.draterel.leiden.R;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shows the privacy policy or the user agreement: the "title" extra, and the text of the asset
 * named by the "contentPath" extra.
 */
public class AgreementActivity extends BaseActivity {
    TextView tv_title, tv_content;

    @Override
    void initView() {
        super.initView();
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    void initData() {
        super.initData();
        tv_title.setText(getIntent().getStringExtra("title"));
        // The asset is read whole as UTF-8 and the stream is closed by try-with-resources; if it
        // cannot be opened or read, the content view keeps its layout text and only a stack trace
        // is printed.
        try (InputStream inputStream = getAssets().open(getIntent().getStringExtra("contentPath"))) {
            tv_content.setText(IOUtils.toString(inputStream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_agreement;
    }
}
