/*
 * Lets the user pick an Excel file from Path.excelPath and returns it to the caller. The screen is
 * opened with startActivityForResult. onCreate lists the matching files and shows a tips view when
 * there are none. Tapping an item sets result code 101 with the file's absolute path and name as
 * extras, then finishes.
 */
package com.draterel.leiden.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.R;
import com.draterel.leiden.adapter.XlsListAdapter;
import com.draterel.leiden.utils.ArrayUtil;
import com.draterel.leiden.utils.Path;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class XlsListShowActivity extends BaseActivity {

    private RecyclerView rv_xls_list;
    List<File> fileList = new ArrayList<>();
    private View back;
    private View ll_tips;

    /**
     * requestCode is passed back to the caller's onActivityResult; leaving with back sets no
     * result, so the caller gets RESULT_CANCELED.
     */
    public static void startActivity(Activity activity, int requestCode){
        Intent intent = new Intent(activity, XlsListShowActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_xls_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rv_xls_list = findViewById(R.id.rv_xls_list);
        ll_tips = findViewById(R.id.ll_tips);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The suffix check is case-sensitive, so "A.XLS" is skipped, and ".xlsx" names already
        // match the first test.
        File[] files =  new File(Path.excelPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".xlsx") || name.endsWith(".xls");
            }
        });
        // listFiles returns null when the directory is missing, is not a directory or cannot be
        // read, and that case is shown the same way as an empty list.
        if (files == null){
            rv_xls_list.setVisibility(View.GONE);
            ll_tips.setVisibility(View.VISIBLE);
            return;
        }
        fileList = ArrayUtil.ArrayToList(files);
        if (fileList.size() == 0){
            rv_xls_list.setVisibility(View.GONE);
            ll_tips.setVisibility(View.VISIBLE);
        }else {
            rv_xls_list.setVisibility(View.VISIBLE);
            ll_tips.setVisibility(View.GONE);
        }
        // The adapter is attached even when the list is empty, so the RecyclerView is set up in
        // every case except the null one.
        XlsListAdapter xlsListAdapter = new XlsListAdapter(this,fileList);
        xlsListAdapter.setItemOnClickLister(new XlsListAdapter.ItemOnClickLister() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(XlsListShowActivity.this,EditActivity.class);
                // The position indexes fileList directly because the adapter was built from the
                // same list.
                intent.putExtra("path", fileList.get(position).getAbsolutePath());
                intent.putExtra("fileName", fileList.get(position).getName());
                // The caller must check for result code 101 to receive the path and fileName
                // extras.
                setResult(101,intent);
                finish();
            }

            @Override
            public void onLongItemClick(int position) {

            }
        });
        rv_xls_list.setAdapter(xlsListAdapter);
        rv_xls_list.setLayoutManager(new LinearLayoutManager(this));
        rv_xls_list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }
}
