/*
 * Imports a spreadsheet shared by another app into Path.excelPath and then opens EditActivity. The
 * URI comes from the intent data or the first clip item. file: URIs are copied into the directory
 * under their own name, and content: URIs under the provider's display name. The outcome is
 * reported with a long toast; after a delay of 2000, EditActivity is started without extras and
 * this screen finishes.
 */
package com.draterel.leiden.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.blankj.utilcode.util.ToastUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.Path;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class XlsHandleActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri == null){
                uri = intent.getClipData().getItemAt(0).getUri();
            }
            String scheme = uri.getScheme();
            if (scheme.equals("file")){
                String path = uri.getPath();
                File file = new File(path);
                if (!file.exists()){
                    ToastUtils.showLong(this.context.getString(R.string.excel_no));
                    // A missing file: source finishes right away and returns, so the delayed jump
                    // to EditActivity below is skipped.
                    finish();
                    return;
                }else {
                    FileUtils.copyFileToDirectory(file,new File(Path.excelPath));
                }
            }else if(scheme.equals("content")){
                String fileName = getFileNameFromURI(this,uri);
                InputStream in = context.getContentResolver().openInputStream(uri);
                // Apache FileUtils overwrites any existing file with the same display name.
                File file  = new File(Path.excelPath +"/" + fileName);
                FileUtils.copyInputStreamToFile(in,file);
            }
            ToastUtils.showLong(context.getString(R.string.import_excel_success));
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.showLong(context.getString(R.string.import_excel_fail));
        }
        // This runs after both success and caught failures, so EditActivity opens either way.
        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context,EditActivity.class);
                startActivity(intent);
                finish();
            }
        },2000);

    }


    private static String getFileNameFromURI(Activity activity,Uri uri){
        String[] columns = {OpenableColumns.DISPLAY_NAME};
        try (Cursor cursor = activity.getContentResolver().query(uri,columns,
                null,null,null)) {
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            // Only the last path segment of the display name is kept; for example, "x/y.xlsx"
            // gives "y.xlsx".
            return name == null ? null : new File(name).getName();
        }
    }

    @Override
    int getLayoutId() {
        return 0;
    }
}
