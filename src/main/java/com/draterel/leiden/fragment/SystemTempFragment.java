/*
 * Shows system templates fetched through NetTempManager as a horizontal category list above a
 * vertical list of the templates in the selected category. initBaseData shows a loading dialog and
 * starts the request. The callback builds both adapters on success, shows a toast on failure, and
 * closes the dialog in complete. Listeners are attached only after the adapters exist. Tapping a
 * template opens its local file under Path.systemLabelPath, downloading it first if it is missing,
 * and share is handed to NetTempManager.
 */
package com.draterel.leiden.fragment;

import android.app.Dialog;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.R;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.adapter.SystemTempAdapter;
import com.draterel.leiden.adapter.SystemTempContentAdapter;
import com.draterel.leiden.manager.NetManager;
import com.draterel.leiden.manager.NetTempManager;
import com.draterel.leiden.model.SystemTempContentModel;
import com.draterel.leiden.model.SystemTempModel;
import com.draterel.leiden.myinterface.ItemOnClickLister;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统模板fragment
 */

public class SystemTempFragment extends BaseFragment {
    /**
     * Null until the first successful callback, then replaced with a fresh list on every success.
     */
    List<List<SystemTempContentModel>> systemTempContentModelLists;
    List<SystemTempModel> systemTempModels = new ArrayList<>();

    RecyclerView rv_category;
    RecyclerView rv_content;

    SystemTempAdapter systemTempAdapter;
    SystemTempContentAdapter systemTempContentAdapter;

    int currentSelectPosition = 0;

    @Override
    protected void onCreateView() {
        view = LayoutInflater.from(context).inflate(R.layout.fragment_systemp_temp, null, false);
    }

    @Override
    protected void initView() {
        super.initView();
        rv_category = view.findViewById(R.id.rv_category);
        rv_content = view.findViewById(R.id.rv_content);
    }

    /**
     * Loading dialog for the template request; both initBaseData and complete() dismiss it and
     * clear the field.
     */
    Dialog dialog;

    /**
     * 获取系统模板
     */
    @Override
    protected void initBaseData() {
        super.initBaseData();
        // A dialog left from an earlier call is closed first, so the field holds at most one
        // loading dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtils.showLoading(getActivity(), context.getString(R.string.loading_system_template));
        dialog.show();
        NetTempManager.getInstance().getDataByNet(getSystemDataCallBack);
    }

    private NetTempManager.GetSystemDataCallBack getSystemDataCallBack = new NetTempManager.GetSystemDataCallBack() {
        @Override
        public void callSuccess(List<List<SystemTempContentModel>> lists, List<SystemTempModel> models) {
            // Both results are copied into new outer lists instead of keeping the lists the
            // manager passed in.
            systemTempContentModelLists = new ArrayList<>();
            systemTempContentModelLists.addAll(lists);

            systemTempModels = new ArrayList<>();
            systemTempModels.addAll(models);

            // With no content lists the method stops here: no adapters or listeners are set and
            // the screen stays empty.
            if (systemTempContentModelLists.size() == 0) {
                return;
            }

            systemTempModels.get(0).setSelect(true);

            systemTempAdapter = new SystemTempAdapter(context, systemTempModels);

            LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rv_category.setLayoutManager(categoryLayoutManager);
            rv_category.setAdapter(systemTempAdapter);

            systemTempContentAdapter = new SystemTempContentAdapter(context, systemTempContentModelLists.get(0));
            LinearLayoutManager contentLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            rv_content.setLayoutManager(contentLayoutManager);
            rv_content.setAdapter(systemTempContentAdapter);

            // Runs last because mySetListener calls methods on both adapters created above.
            mySetListener();
        }

        @Override
        public void callFail(String msg) {
            ToastUtils.toast(msg);
        }

        @Override
        public void complete() {
            // Same guard as in initBaseData, so a dialog that is already closed is left alone.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    private void mySetListener() {
        systemTempContentAdapter.setTempContentItemClick(new SystemTempContentAdapter.TempContentItemClick() {
            @Override
            public void clickIv(SystemTempContentModel model, int i) {
                String path = model.getPath();
                // The model path is joined to Path.systemLabelPath by plain concatenation with no
                // separator added, and the download success handler opens the same joined path.
                File file = new File(Path.systemLabelPath + path);
                if (file.exists()) {
                    EditActivity.startActivity(context, file.getAbsolutePath());
                } else {
                    // This local dialog hides the field of the same name and is dismissed by both
                    // download outcomes, while progress updates are ignored.
                    Dialog dialog = DialogUtils.showLoading(context.getString(R.string.down_system_template));
                    dialog.show();
                    NetTempManager.getInstance().downTemplate(path, new NetManager.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {
                            // Opens the file at the same concatenated path that clickIv checked
                            // before downloading.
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
            }

            @Override
            public void clickShare(SystemTempContentModel model, int i) {
                // Sharing is passed to NetTempManager with the model's relative path and name,
                // without the local existence check that clickIv makes.
                NetTempManager.getInstance().shareTemplate(getActivity(), model.getPath(), model.getName());
            }
        });

        systemTempAdapter.setItemOnClickLister(new ItemOnClickLister() {
            @Override
            public void onItemClick(int position) {
                // Clears every flag and then sets only the tapped one, so a single category stays
                // marked, and its content list at the same index is shown.
                for (int i = 0; i < systemTempModels.size(); i++) {
                    systemTempModels.get(i).setSelect(false);
                }
                systemTempModels.get(position).setSelect(true);
                systemTempAdapter.notifyDataSetChanged();

                systemTempContentAdapter.changeData(systemTempContentModelLists.get(position));
                currentSelectPosition = position;
            }
        });
    }
}
