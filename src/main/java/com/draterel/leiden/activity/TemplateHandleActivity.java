/*
 * Imports a template file handed over by another app's intent, writes a decoded copy into
 * Path.cachePath and opens it in EditActivity. Read/write permission is checked first, and the
 * source URI comes from the intent data or, failing that, the first clip item. File URIs are
 * always Base64-decoded into a UUID-named file. Content URIs are copied and then kept as text when
 * they start with the {"wMM": prefix, or Base64-decoded otherwise, under the provider's display
 * name. Any exception shows a failure toast and saves crash info to a log file instead of opening
 * the editor.
 */
package com.draterel.leiden.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.draterel.leiden.R;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.PermissionModel;
import com.draterel.leiden.utils.ToastUtils;
import com.log.module.CrashManager;
import com.log.module.LogManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class TemplateHandleActivity extends BaseActivity {

    @Override
    int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionModel.getInstance(context).checkWriterReadPermission()){
            ToastUtils.toast("请同意权限，并且重新再次打开模板文件");
            return;
        }
        // This is called before Path.cachePath is read below, because that path is used as the
        // destination directory.
        Path.initFile();
        String path = null;
        try {
            String localPath = Path.cachePath;
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri == null){
                uri = intent.getClipData().getItemAt(0).getUri();
            }
            String scheme = uri.getScheme();
            if (scheme.equals("file")){
                path = uri.getPath();
                File file = new File(path);
                if (!file.exists()){
                    ToastUtils.toast(context.getString(R.string.imported_temp_fail));
                    LogManager.getInstance(context).log("文件打开失败 " + path +" 文件不存在");
                    return;
                }else {
                    // A random UUID name means repeated imports of the same file land in separate
                    // files.
                    path = localPath +"/"+ UUID.randomUUID().toString();
                    byte[] fileBase64 = FileUtils.readFileToByteArray(file);
                    // The file: branch always Base64-decodes and does not look for the JSON prefix
                    // that the content: branch checks.
                    byte[] fileByte = Base64.decode(fileBase64,Base64.DEFAULT);
                    FileUtils.writeByteArrayToFile(new File(path),fileByte);
                }
            }else if(scheme.equals("content")){
                String fileName = getFileNameFromURI(this,uri);
                InputStream in = context.getContentResolver().openInputStream(uri);
                // The stream is first copied to a UUID-named temp file so its bytes can be read
                // and inspected.
                File file  = new File(localPath +"/"+ UUID.randomUUID().toString());
                FileUtils.copyInputStreamToFile(in,file);
                byte[] fileByte = FileUtils.readFileToByteArray(file);
                path = localPath +"/"+ fileName;
                // The bytes are decoded with the platform default charset, the same charset used
                // to write them back on the JSON path.
                String json = new String(fileByte);
                // Content starting with this exact prefix, with nothing before the brace, is saved
                // unchanged; anything else is treated as Base64.
                if (json.startsWith("{\"wMM\":")){
                    FileUtils.write(new File(path),json, Charset.defaultCharset());
                }else {
                    //base64解码
                    byte[] decodedBytes = Base64.decode(fileByte,Base64.DEFAULT);
                    FileUtils.writeByteArrayToFile(new File(path),decodedBytes);
                }
            }
            ToastUtils.toast(context.getString(R.string.imported_temp_success));
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.toast(context.getString(R.string.fail));
            String fileName = CrashManager.getInstance().saveCrashInfo2File(context,e);
            LogManager.getInstance(context).log("抛出异常 文件打开失败  e： " + fileName);
            return;
        }
        // This is reached only when no exception occurred, and path points to the decoded copy,
        // not to the original URI.
        EditActivity.startActivity(context,path);
        finish();

    }

    private static String getFileNameFromURI(Activity activity,Uri uri){
        String[] columns = {OpenableColumns.DISPLAY_NAME};
        try (Cursor cursor = activity.getContentResolver().query(uri,columns,
                null,null,null)) {
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            // Only the last path segment of the display name is kept, so a name like "dir/t.json"
            // yields "t.json" and the file is written directly in the cache directory.
            return name == null ? null : new File(name).getName();
        }
    }

}
