/*
 * Fetches the server's font list, picks the display name by the current language, and marks each
 * font whose file under Path.fontPath loads as a Typeface with state 1. A file that exists but
 * cannot be loaded is deleted. Downloads go through NetManager, either for a single font or as a
 * chain that moves one index at a time from inside each success callback. Results reach callers
 * only through the two callback interfaces at the end.
 */
package com.draterel.leiden.manager;

import android.graphics.Typeface;

import com.blankj.utilcode.util.Utils;
import com.draterel.leiden.model.FontModel;
import com.draterel.leiden.utils.Cons;
import com.draterel.leiden.utils.LanguageUtils;
import com.draterel.leiden.utils.Path;
import com.log.module.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontManager {

    private static FontManager instance = null;

    public static FontManager getInstance() {
        // 第一次判断,如果instance不为null,不进入抢锁阶段,直接返回实例
        if (instance == null) {
            synchronized (FontManager.class) {
                // 第二次判断
                if (instance == null) {
                    instance = new FontManager();
                }
            }
        }
        return instance;
    }

    /**
     * Call with index 0. Fonts whose state is not 0 are skipped, and each font with state 0 is
     * downloaded before the next index is tried, so downloads never overlap. Example: states [1,
     * 0, 1] skip index 0, download index 1, skip index 2 after that success, then reach index 3
     * and report success. A failed download stops the chain: later fonts are not tried and success
     * is never reported.
     */
    public void downAllFont(List<FontModel> fontModels, int index, DownFontCallBack downFontCallBack) {
        if (index >= fontModels.size()) {
            downFontCallBack.success();
            return;
        }
        FontModel fontModel = fontModels.get(index);
        if (fontModel.getState() == 0) {
            // The remote route and the local path both end in fontPath, so the saved file lands at
            // the path getAllFont later checks.
            NetManager.getInstance().download(Cons.base_url + "/sys/common/download/" + fontModel.getFontPath(), Path.fontPath + fontModel.getFontPath(), new NetManager.OnDownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    downAllFont(fontModels, index + 1, downFontCallBack);
                }

                @Override
                public void onDownloading(int progress) {
                    if (downFontCallBack != null) {
                        downFontCallBack.process(fontModel.getFontName(), progress);
                    }
                }

                @Override
                public void onDownloadFailed() {
                    //下载失败
                    if (downFontCallBack != null) {
                        downFontCallBack.fail();
                    }
                }
            });
        } else {
            downAllFont(fontModels, index + 1, downFontCallBack);
        }

    }

    /**
     * Downloads one font whatever its state, reporting progress under its name and then success or
     * failure.
     */
    public void downFont(FontModel fontModel, DownFontCallBack downFontCallBack) {
        NetManager.getInstance().download(Cons.base_url + "/sys/common/download/" + fontModel.getFontPath(), Path.fontPath + fontModel.getFontPath(), new NetManager.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                if (downFontCallBack != null) {
                    downFontCallBack.success();
                }
            }

            @Override
            public void onDownloading(int progress) {
                if (downFontCallBack != null) {
                    downFontCallBack.process(fontModel.getFontName(), progress);
                }
            }

            @Override
            public void onDownloadFailed() {
                //下载失败
                if (downFontCallBack != null) {
                    downFontCallBack.fail();
                }
            }
        });
    }

    /**
     * With a null callback no request is sent, since there would be no one to report to.
     */
    public void getAllFont(GetFontModelCallBack getFontModelCallBack) {
        if (getFontModelCallBack == null) {
            return;
        }
        NetManager.getInstance().net(Cons.base_url + "/fontType/queryAll", null, new NetManager.RequestInterface() {
            @Override
            public void callBack(String data) {
                try {
                    int languageId = LanguageUtils.getLanguageId(Utils.getApp());
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
                        List<FontModel> fontModels = new ArrayList<>();
                        for (int i = 0; i < jsonArrayResult.length(); i++) {
                            JSONObject jsonObjectFont = jsonArrayResult.getJSONObject(i);
                            String fontPath = jsonObjectFont.getString("fontPath");
                            String nameCh = jsonObjectFont.getString("nameCh");
                            String nameEn = jsonObjectFont.getString("nameEn");
                            // Language id 0 keeps nameCh; any other id shows nameEn.
                            if (languageId != 0) {
                                nameCh = nameEn;
                            }
                            FontModel fontModel = new FontModel(nameCh, fontPath);
                            File file = new File(Path.fontPath + fontPath);
                            // A file that is missing leaves the state as the model was built. A
                            // file that exists but yields no Typeface is removed, so a later
                            // download can write it again.
                            if (file.exists()) {
                                Typeface typeface = null;
                                try {
                                    // Older Android throws on a truncated or corrupt font file.
                                    typeface = Typeface.createFromFile(file.getPath());
                                } catch (RuntimeException e) {
                                }
                                if (typeface != null) {
                                    fontModel.setState(1);
                                } else {
                                    file.delete();
                                }
                            }
                            fontModels.add(fontModel);
                        }
                        getFontModelCallBack.success(fontModels);
                    } else {
                        // The generic text goes to the caller, while the server's own message goes
                        // only to the log.
                        getFontModelCallBack.fail("server error");
                        LogManager.getInstance(Utils.getApp()).log(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // Any exception, including a missing JSON field or one thrown by the caller's
                    // success handler, is reported through fail with its message.
                    getFontModelCallBack.fail(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                getFontModelCallBack.fail("net error");
            }

            @Override
            public void complete() {
                getFontModelCallBack.complete();
            }
        });
    }

    /**
     * fail receives "server error", "net error" or an exception message.
     */
    public interface GetFontModelCallBack {
        void success(List<FontModel> fontModels);

        void fail(String errorMsg);

        void complete();
    }

    public interface DownFontCallBack {
        void success();

        void process(String fontName, int progress);

        void fail();
    }
}
