/*
 * Caches system template categories fetched from the server in two language sets, "ch" and "en",
 * and hands them to callers through GetSystemDataCallBack. It also downloads single template files
 * into Path.systemLabelPath and shows a full-screen popup with a QR code for sharing or saving a
 * template as an image. getDataByNet answers synchronously from the cache when the current
 * language's set is non-empty; otherwise it holds the callback weakly, arms a ten-second timeout
 * runnable, and posts a request through NetManager whose callbacks rebuild the caches and report
 * to the held callback. As a singleton, its caches and pending callback are shared by every
 * caller.
 */
package com.draterel.leiden.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.draterel.leiden.R;
import com.draterel.leiden.controller.utils.ImageUtils;
import com.draterel.leiden.model.SystemTempContentModel;
import com.draterel.leiden.model.SystemTempModel;
import com.draterel.leiden.utils.Cons;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.LanguageUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.ToastUtils;
import com.velnetec.utils.Util;
import com.yzq.zxinglibrary.encode.CodeManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模板管理
 */

public class NetTempManager {
    /**
     * Outer index is a category, inner list its templates; kept parallel with chSystemTempModels,
     * so index 2 here holds the templates of the category named at index 2 there.
     */
    private List<List<SystemTempContentModel>> chSystemTempContentModels = new ArrayList<>();
    private List<SystemTempModel> chSystemTempModels = new ArrayList<>();

    /**
     * Same parallel layout as the two lists above, for the "en" language.
     */
    private List<List<SystemTempContentModel>> enSystemTempContentModels = new ArrayList<>();
    private List<SystemTempModel> enSystemTempModels = new ArrayList<>();

    private static volatile NetTempManager instance;

    /**
     * Double-checked locking over the volatile instance.
     */
    public static NetTempManager getInstance(){
        if(instance == null){
            synchronized(NetTempManager.class){
                if(instance == null)
                    instance = new NetTempManager();
            }
        }
        return instance;
    }

    private NetTempManager() {
    }

    /**
     * Held in a field because the click listeners below are attached before the popup exists and
     * read it only when clicked.
     */
    private PopupWindow popupWindow;
    public void shareTemplate(Context context, String imagePath, String name) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Side of the square QR area: screen width minus 130 dp in pixels, e.g. a 1080 px screen
        // at density 3 gives 1080 - 390 = 690 px.
        final float width = metrics.widthPixels - SizeUtils.dp2px(130);
        float height = width;
        // The encoded text is imagePath prefixed with "Leiden".
        Bitmap codeBitmap = CodeManager.getInstance().createQrCode(500, "Leiden" + imagePath,0,"QR_CODE");
        // Without a QR bitmap no popup is shown, only a toast.
        if(codeBitmap == null){
            ToastUtils.toast(context.getString(R.string.generate_qr_fail));
            return;
        }
        final View shareLayout = LayoutInflater.from(context).inflate(R.layout.share_temp_layout,null,false);
        final RelativeLayout rl_share_root = shareLayout.findViewById(R.id.rl_share_root);
        final LinearLayout ll_share_save_bitmap = shareLayout.findViewById(R.id.ll_share_save_bitmap);
        ImageView iv_share_show_qr = shareLayout.findViewById(R.id.iv_share_show_qr);
        TextView tv_share_temp_name = shareLayout.findViewById(R.id.tv_share_temp_name);
        TextView tv_share_share = shareLayout.findViewById(R.id.tv_share_share);
        TextView tv_share_save = shareLayout.findViewById(R.id.tv_share_save);
        RelativeLayout rl_share_show_qr = shareLayout.findViewById(R.id.rl_share_show_qr);

        iv_share_show_qr.setImageBitmap(codeBitmap);
        ViewGroup.LayoutParams params = iv_share_show_qr.getLayoutParams();
        params.height = (int) width;
        params.width = (int) width;
        iv_share_show_qr.setLayoutParams(params);

        tv_share_temp_name.setText(name);

        // The container gets the same height as the image's width, keeping the QR area square.
        ViewGroup.LayoutParams params1 = rl_share_show_qr.getLayoutParams();
        params1.height = (int) height;
        rl_share_show_qr.setLayoutParams(params1);


        tv_share_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image shared or saved is a rendering of ll_share_save_bitmap; if it cannot
                // be rendered, the click does nothing.
                Bitmap bitmap = ImageUtils.getBitmapByView(ll_share_save_bitmap);
                if(bitmap == null){
                    return;
                }
                // Sharing first saves the rendering without a toast, then shares the saved path; a
                // failed save shows share_fail instead.
                String bitmapPath = saveImage(bitmap,false);
                if (bitmapPath != null) {
                    shareImage(context,bitmapPath);
                } else {
                    ToastUtils.toast(context.getString(R.string.share_fail));
                }

            }
        });

        tv_share_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = ImageUtils.getBitmapByView(ll_share_save_bitmap);
                if(bitmap == null){
                    return;
                }
                // On failure the popup stays open; saveImage has already shown the fail toast.
                String savedPath = saveImage(bitmap,true);
                if(savedPath != null){
                    popupWindow.dismiss();
                }
            }
        });

        // Anchored on the content view of the current top activity, not of the context passed in,
        // and sized to fill it.
        View rootView = ActivityUtils.getTopActivity().getWindow().findViewById(android.R.id.content);
        popupWindow = new PopupWindow(shareLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(rootView,Gravity.NO_GRAVITY, 0, 0);
        // Tapping the root layout dismisses the popup; children with their own listeners handle
        // their own taps.
        rl_share_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Saves under Path.imagePath with a random UUID file name ending in ".png" and returns the
     * saved path, or null on failure; toasts appear only when showToast is true.
     */
    private String saveImage(Bitmap bitmap,boolean showToast) {
        Activity activity = ActivityUtils.getTopActivity();
        String savedPath = ImageUtils.saveBitmap(activity, bitmap, Util.getUUID() + ".png", Path.imagePath,true);
        if (savedPath != null) {
            if (showToast){
                ToastUtils.toast(activity.getString(R.string.save_image_success));
            }
        } else {
            if (showToast){
                ToastUtils.toast(activity.getString(R.string.save_image_fail));
            }
        }
        return savedPath;
    }

    /**
     * 分享图片
     */
    private void shareImage(Context context,String imagePath){
        // Sends the path as EXTRA_STREAM in an ACTION_SEND chooser for any image type.
        Uri imageUri = Uri.parse(imagePath);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        context.startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    /**
     * callSuccess gets the category lists of the current language; complete() is called alongside
     * the outcome.
     */
    public interface GetSystemDataCallBack{
        void callSuccess(List<List<SystemTempContentModel>> contents, List<SystemTempModel> models);
        void callFail(String reason);
        void complete();
    }

    /**
     * Posted ten seconds after a network fetch starts; unless complete() removes it first, the
     * held callback gets callFail("time out") and then complete().
     */
    private Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            if(getSystemDataCallBack != null && getSystemDataCallBack.get() != null){
                getSystemDataCallBack.get().callFail("time out");
                getSystemDataCallBack.get().complete();
            }
        }
    };

    /**
     * Weak so a pending fetch does not keep the caller alive; each call with a non-null callback
     * replaces it, so only the latest caller receives the network result.
     */
    private WeakReference<GetSystemDataCallBack> getSystemDataCallBack;

    public void getDataByNet(GetSystemDataCallBack callBack){
        // Language id 0 selects the "ch" set; any other value selects "en".
        int languageId = LanguageUtils.getLanguageId(Utils.getApp());
        if(callBack != null){
            if(languageId == 0){
                // Cache hit: callSuccess and complete() run at once on the calling thread and no
                // request is sent.
                if(chSystemTempContentModels.size() != 0){
                    callBack.callSuccess(chSystemTempContentModels,chSystemTempModels);
                    callBack.complete();
                    return;
                }
            } else {
                if(enSystemTempContentModels.size() != 0){
                    callBack.callSuccess(enSystemTempContentModels,enSystemTempModels);
                    callBack.complete();
                    return;
                }
            }
            // With a null callback nothing is stored, but the request still runs and fills the
            // caches, and a callback held from an earlier call still receives its result.
            this.getSystemDataCallBack = new  WeakReference<>(callBack);
            HandleUtils.post(errorRunnable,10 *1000);
        }
        // A null body makes NetManager send "{}" as a POST.
        NetManager.getInstance().net("/template/category/getCurrentTemplateCategory", null, new NetManager.RequestInterface() {
            @Override
            public void callBack(String data) {
                try {
                    // Expected shape: result.templateJson is a string holding a JSON array of
                    // {language, data:[{name, templateId:[{templateH, templateW,
                    // templateImagePath, templateName, templatePath}]}]}; any missing key throws
                    // into the catch below.
                    JSONObject object = new JSONObject(data);
                    JSONObject resultJson = object.getJSONObject("result");
                    String templateJson = resultJson.getString("templateJson");
                    JSONArray jsonArray = new JSONArray(templateJson);
                    // Each answer rebuilds the cache, so a second answer does not add every
                    // category again.
                    chSystemTempContentModels.clear();
                    chSystemTempModels.clear();
                    enSystemTempContentModels.clear();
                    enSystemTempModels.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject languageJson = jsonArray.getJSONObject(i);
                        String language = languageJson.getString("language");
                        JSONArray dataJson = languageJson.getJSONArray("data");
                        // Each entry of data becomes one category: its name goes to the models
                        // list and its templates to the content list.
                        for (int j = 0; j < dataJson.length(); j++) {
                            JSONObject jsonObject = dataJson.getJSONObject(j);
                            String name = jsonObject.getString("name");
                            JSONArray templateIdJson = jsonObject.getJSONArray("templateId");
                            ArrayList<SystemTempContentModel> systemTempContentModels = new ArrayList<>();
                            for (int k = 0; k < templateIdJson.length(); k++) {
                                JSONObject templateObject = templateIdJson.getJSONObject(k);
                                String templateH = templateObject.getString("templateH");
                                String templateW = templateObject.getString("templateW");
                                String templateImagePath = templateObject.getString("templateImagePath");
                                String templateName = templateObject.getString("templateName");
                                String templatePath = templateObject.getString("templatePath");

                                SystemTempContentModel systemTempContentModel = new SystemTempContentModel();
                                systemTempContentModel.setH(templateH);
                                systemTempContentModel.setW(templateW);
                                systemTempContentModel.setImagePath(templateImagePath);
                                systemTempContentModel.setName(templateName);
                                systemTempContentModel.setPath(templatePath);
                                systemTempContentModels.add(systemTempContentModel);
                            }
                            // Entries whose language is neither "ch" nor "en" are parsed but
                            // dropped.
                            if(language.equals("ch")){
                                chSystemTempContentModels.add(systemTempContentModels);
                                chSystemTempModels.add(new SystemTempModel(name));
                            } else if(language.equals("en")){
                                enSystemTempContentModels.add(systemTempContentModels);
                                enSystemTempModels.add(new SystemTempModel(name));
                            }
                        }
                    }
                    // The set returned follows the language read when the fetch started, not the
                    // one current when the answer arrives.
                    if(getSystemDataCallBack != null && getSystemDataCallBack.get() != null){
                        if(languageId == 0){
                            getSystemDataCallBack.get().callSuccess(chSystemTempContentModels,chSystemTempModels);
                        } else {
                            getSystemDataCallBack.get().callSuccess(enSystemTempContentModels,enSystemTempModels);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // Partly filled lists are no cache: the next call asks the server again.
                    chSystemTempContentModels.clear();
                    chSystemTempModels.clear();
                    enSystemTempContentModels.clear();
                    enSystemTempModels.clear();
                    // Here and in onFailure only callFail is called; complete() comes from
                    // NetManager's complete callback, which runs first.
                    if(getSystemDataCallBack != null && getSystemDataCallBack.get() != null){
                        getSystemDataCallBack.get().callFail(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure() {
                if(getSystemDataCallBack != null && getSystemDataCallBack.get() != null){
                    getSystemDataCallBack.get().callFail("net error");
                }
            }

            // NetManager runs this before callBack or onFailure, so on the network path the caller
            // sees complete() before its result, while the cache path calls it after.
            @Override
            public void complete() {
                // The timeout is cancelled only while the callback is still reachable; if it was
                // collected, the runnable still fires later but finds nothing to call.
                if(getSystemDataCallBack != null && getSystemDataCallBack.get() != null){
                    getSystemDataCallBack.get().complete();
                    HandleUtils.remove(errorRunnable);
                }
                Log.e("TAG","complete");
            }
        });
    }

    /**
     * The same templatePath names both the local file under Path.systemLabelPath and the server
     * path after "/sys/common/download/".
     */
    public void downTemplate(String templatePath, NetManager.OnDownloadListener onDownloadListener){
        String localPath = Path.systemLabelPath + templatePath;
        // Rejects a templatePath that leaves the folder, e.g. "../x" resolving above
        // Path.systemLabelPath.
        if (!isInsideFolder(Path.systemLabelPath, localPath)) {
            if (onDownloadListener != null) {
                onDownloadListener.onDownloadFailed();
            }
            return;
        }
        NetManager.getInstance().download(Cons.base_url + "/sys/common/download/" + templatePath, localPath, onDownloadListener);
    }

    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            // Canonical paths resolve "." and ".." parts; a null or empty folder means the current
            // directory.
            String base = new File(folder == null || folder.isEmpty() ? "." : folder).getCanonicalPath();
            // The trailing separator stops a sibling with a longer name matching: base
            // "/data/labels/" does not prefix "/data/labels2/x".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            e.printStackTrace();
            return false;
        }
    }
}
