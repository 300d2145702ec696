/*
 * Shows logo categories in a horizontal strip and the logos of the selected category in a
 * two-column grid, and returns a tapped logo as a Bitmap through a static callback. initData
 * fetches from LogoManager a list of logo lists plus the category names, builds both adapters,
 * selects the first category, and only then calls setMyListener to attach click handlers.
 * Switching category refills currentLogoModels from logoModels by index. Tapping a logo loads the
 * image with Glide, hands it to the callback once, clears the callback and closes the screen.
 */
package com.draterel.leiden.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.draterel.leiden.R;
import com.draterel.leiden.adapter.LogoCategoryAdapter;
import com.draterel.leiden.adapter.LogoContentAdapter;
import com.draterel.leiden.manager.LogoManager;
import com.draterel.leiden.model.LogoCategoryModel;
import com.draterel.leiden.model.LogoModel;
import com.draterel.leiden.myinterface.ItemOnClickLister;
import com.draterel.leiden.utils.Cons;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.log.module.LogManager;

import java.util.ArrayList;
import java.util.List;

public class LogoActivity extends BaseActivity {

    private RecyclerView rv_category;
    private RecyclerView rv_content;
    private List<LogoCategoryModel> logoCategory = new ArrayList<>();
    private LogoCategoryAdapter logoCategoryAdapter;
    /**
     * One inner list per category, matched to logoCategory by position.
     */
    List<List<LogoModel>> logoModels = new ArrayList<>();
    /**
     * Contents of the selected category; the same list object is cleared and refilled rather than
     * replaced.
     */
    List<LogoModel> currentLogoModels = new ArrayList<>();
    private LogoContentAdapter logoContentAdapter;

    public interface CallBackBitmap {
        void callBack(Bitmap bitmap);
    }

    /**
     * Cleared after the first bitmap is delivered, so a later delivery needs a new registration
     * through setCallBackBitmap.
     */
    static CallBackBitmap callBackBitmap;

    public static void setCallBackBitmap(CallBackBitmap callBackBitmap) {
        LogoActivity.callBackBitmap = callBackBitmap;
    }

    @Override
    void initData() {
        super.initData();
        Dialog dialog = DialogUtils.showLoading(context.getString(R.string.loading));
        dialog.show();
        LogoManager.getInstances().getLogoData(new LogoManager.GetLogoCallBack() {

            @Override
            public void success(List<List<LogoModel>> models, List<String> logoCategoryName) {
                // With no category names there is nothing to select at index 0. The handler stops
                // after a toast and a log entry, and no adapters are built.
                if (logoCategoryName.size() == 0) {
                    ToastUtils.toast("logo data error");
                    LogManager.getInstance(context).log("logo data error");
                    return;
                }
                logoCategory.clear();
                for (int i = 0; i < logoCategoryName.size(); i++) {
                    LogoCategoryModel model = new LogoCategoryModel(logoCategoryName.get(i));
                    logoCategory.add(model);
                }
                logoCategory.get(0).setSelect(true);

                logoModels.clear();
                logoModels.addAll(models);
                logoCategoryAdapter = new LogoCategoryAdapter(context, logoCategory);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                rv_category.setLayoutManager(layoutManager);
                rv_category.setAdapter(logoCategoryAdapter);
                currentLogoModels.clear();

                // There can be fewer model lists than names, so the size is checked before copying
                // index 0.
                if (logoModels.size() > 0) {
                    currentLogoModels.addAll(logoModels.get(0));
                }

                logoContentAdapter = new LogoContentAdapter(context, currentLogoModels);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                rv_content.setLayoutManager(gridLayoutManager);
                rv_content.setAdapter(logoContentAdapter);
                // Listeners are attached here because both adapters exist only from this point.
                setMyListener();
            }

            @Override
            public void fail(String msg) {
                ToastUtils.toast(msg);
            }

            @Override
            public void complete() {
                dialog.dismiss();
            }
        });

    }

    private void setMyListener() {
        logoContentAdapter.setLogoContentItemClick(new LogoContentAdapter.LogoContentItemClick() {
            @Override
            public void clickIv(LogoModel logoModel, int position) {
                String logoPath = logoModel.getLogoPath();
                // With no callback registered, a tap loads nothing.
                if (callBackBitmap != null) {
                    SimpleTarget target = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // A later tap's picture arrives after the first one was delivered.
                            if (callBackBitmap == null) {
                                return;
                            }
                            callBackBitmap.callBack(resource);
                            callBackBitmap = null;
                            finish();
                        }
                    };
                    // The URL is Cons.base_url joined directly to the logo's path, with no
                    // separator inserted between them.
                    Glide.with(context).asBitmap().load(Cons.base_url + logoPath).into(target);
                }
            }
        });

        logoCategoryAdapter.setItemOnClickLister(new ItemOnClickLister() {
            @Override
            public void onItemClick(int position) {
                // Every flag is cleared before the tapped one is set, so exactly one category is
                // highlighted.
                for (int i = 0; i < logoCategory.size(); i++) {
                    logoCategory.get(i).setSelect(false);
                }
                logoCategory.get(position).setSelect(true);

                currentLogoModels.clear();
                // A category without a matching model list shows an empty grid. For example, with
                // three names and two lists, tapping the third category clears the grid.
                if (logoModels.size() > position) {
                    currentLogoModels.addAll(logoModels.get(position));
                }

                // Both adapters are refreshed: the strip for the new highlight and the grid for
                // the new contents.
                logoCategoryAdapter.notifyDataSetChanged();
                logoContentAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    void initView() {
        super.initView();
        rv_category = findViewById(R.id.rv_category);
        rv_content = findViewById(R.id.rv_content);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    int getLayoutId() {

        return R.layout.activity_logo;
    }
}
