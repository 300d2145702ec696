/*
 * Shows locally saved templates as a horizontal category list above a vertical list of the
 * templates in the selected category, both read from TemplateManager. initBaseData copies the
 * manager's per-category content lists and wraps each local template in a SaveTempModel, selecting
 * the first one. Category position i shows content list i, so the two manager lists are treated as
 * parallel by index. Tapping a template opens it in EditActivity, long-pressing asks to delete its
 * file, and share writes a Base64 copy to the cache and shares that. showFragment refills the
 * content lists each time the fragment becomes visible.
 */
package com.draterel.leiden.fragment;

import android.util.Base64;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.R;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.adapter.SaveTempAdapter;
import com.draterel.leiden.adapter.SaveTempContentAdapter;
import com.draterel.leiden.manager.TemplateManager;
import com.draterel.leiden.model.SaveTempContentModel;
import com.draterel.leiden.model.SaveTempModel;
import com.draterel.leiden.myinterface.ItemOnClickLister;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.MyUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 保存模板fragment
 */

public class SaveTempFragment extends BaseFragment {
    /**
     * One content list per category, indexed like saveTempModels; this outer list is created once
     * in initBaseData and afterwards cleared and refilled in place.
     */
    List<List<SaveTempContentModel>> tempContentModelListList;
    List<SaveTempModel> saveTempModels = new ArrayList<>();

    RecyclerView rv_category;
    RecyclerView rv_content;

    SaveTempAdapter saveTempAdapter;
    SaveTempContentAdapter saveTempContentAdapter;

    /**
     * Index of the selected category, updated on each category tap; the delete handler uses it to
     * reload the list the user is looking at.
     */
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

    @Override
    protected void showFragment() {
        super.showFragment();
        // The outer list keeps its identity; only its contents are replaced with the manager's
        // current lists.
        tempContentModelListList.clear();
        tempContentModelListList.addAll(TemplateManager.getInstance().getTempContentModelListList());
        // The adapter is null when initBaseData found no local templates, so it is only notified
        // if it was created.
        if (saveTempContentAdapter != null) {
            saveTempContentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        //读取本地保存的模板数据
        tempContentModelListList = new ArrayList<>();
        tempContentModelListList.addAll(TemplateManager.getInstance().getTempContentModelListList());
        List<TemplateManager.TemplateModel> templateModels = TemplateManager.getInstance().getTemplateLocalModels();
        for(int i = 0; i < templateModels.size(); i++){
            TemplateManager.TemplateModel templateModel = templateModels.get(i);
            saveTempModels.add(new SaveTempModel(templateModel,false));
        }
        // With no local templates, no adapter or listener is created and both lists stay empty.
        if(saveTempModels.size() == 0){
            return;
        }
        // The first category starts selected, matching content list 0 shown below.
        saveTempModels.get(0).setSelect(true);


        saveTempAdapter = new SaveTempAdapter(context, saveTempModels);

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv_category.setLayoutManager(categoryLayoutManager);
        rv_category.setAdapter(saveTempAdapter);

        // At start the content list shows category 0, which relies on the content lists lining up
        // by position with the template models.
        saveTempContentAdapter = new SaveTempContentAdapter(context, tempContentModelListList.get(0));
        LinearLayoutManager contentLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_content.setLayoutManager(contentLayoutManager);
        rv_content.setAdapter(saveTempContentAdapter);

        saveTempContentAdapter.setTempContentLongItemClick(new SaveTempContentAdapter.TempContentLongItemClick() {
            @Override
            public boolean longClickItem(SaveTempContentModel model, int i) {
                DialogUtils.showTipsDialog(context.getString(R.string.are_your_delete), new DialogUtils.ClickTipCallListener() {
                    @Override
                    public boolean commit() {
                        String path = model.getPath();
                        File file = new File(path);
                        // If the file is already gone or the delete fails, nothing is reloaded and
                        // no message is shown.
                        if(file.exists()) {
                            if (file.delete()) {
                                ToastUtils.toast(context.getString(R.string.delete_success));
                                TemplateManager.getInstance().updateTemp();
                                // updateTemp built new lists: take them, then reload the content
                                // of the selected category, not always category 0.
                                tempContentModelListList.clear();
                                tempContentModelListList.addAll(TemplateManager.getInstance().getTempContentModelListList());
                                saveTempContentAdapter.changeData(tempContentModelListList.get(currentSelectPosition));
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean cancel() {
                        return true;
                    }
                });
                // Returns true after opening the dialog, so the tap does not also open the label;
                // the delete runs later from its callback.
                return true;
            }
        });

        saveTempContentAdapter.setTempContentItemClick(new SaveTempContentAdapter.TempContentItemClick() {
            @Override
            public void clickIv(SaveTempContentModel model, int i) {
                String path = model.getPath();
                EditActivity.startActivity(context, path);
            }

            @Override
            public void clickShare(SaveTempContentModel model, int i) {
                String path = model.getPath();
                File file = new File(path);
                // The copy is written to the cache directory under the template's display name,
                // e.g. name "Box" gives cachePath + "/Box.xml". A later share of the same name
                // overwrites it, since writeByteArrayToFile replaces the file.
                String tempPath =  Path.cachePath + "/" +  model.getName() + ".xml";
                try {
                    //文件流传输内容转为二进制数组
                    byte[] bs = FileUtils.readFileToByteArray(file);
                    // Android's DEFAULT flag breaks the output into lines of 76 characters, so the
                    // shared file holds wrapped Base64 text rather than the raw template bytes.
                    byte[] base64 = Base64.encode(bs, Base64.DEFAULT);//Base64编码
                    FileUtils.writeByteArrayToFile(new File(tempPath), base64);
                    MyUtils.shareFile(getActivity(), tempPath,"text/xml");

                } catch (IOException e) {
                    // On a read or write failure nothing is shared, and the user is told.
                    e.printStackTrace();
                    ToastUtils.toast(context.getString(R.string.share_fail));
                }

            }
        });

        saveTempAdapter.setItemOnClickLister(new ItemOnClickLister() {
            @Override
            public void onItemClick(int position) {
                // Every flag is cleared and then only the tapped one is set, so exactly one
                // category is marked before all items are redrawn.
                for (int i = 0; i < saveTempModels.size(); i++) {
                    saveTempModels.get(i).setSelect(false);
                }
                saveTempModels.get(position).setSelect(true);
                saveTempAdapter.notifyDataSetChanged();

                // The content list at the same index as the tapped category replaces the shown
                // data.
                saveTempContentAdapter.changeData(tempContentModelListList.get(position));
                currentSelectPosition = position;
            }
        });
    }
}
