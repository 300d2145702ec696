/*
 * Fetches every logo once, groups it by its Ch category and, separately, by its En category, and
 * keeps both groupings in memory. Later calls are answered from that cache according to the
 * current language id. Each category list runs in parallel with its list of logo lists: the entry
 * at index i of logoCategoryChs names the group at index i of logoModelChs. The maps point to
 * those same group lists, so adding through a map fills the list the caller receives.
 */
package com.draterel.leiden.manager;

import com.blankj.utilcode.util.Utils;
import com.draterel.leiden.model.LogoModel;
import com.draterel.leiden.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoManager {
    private static LogoManager instances;

    /**
     * Categories appear in the order they are first met in the server's result.
     */
    List<String> logoCategoryChs = new ArrayList<>();
    List<String> logoCategoryEns = new ArrayList<>();

    /**
     * Each value here is the same list object stored in logoModelChs or logoModelEns, not a copy.
     */
    Map<String, List<LogoModel>> mapCh = new HashMap<>();
    Map<String, List<LogoModel>> mapEn = new HashMap<>();

    List<List<LogoModel>> logoModelChs = new ArrayList<>();
    List<List<LogoModel>> logoModelEns = new ArrayList<>();

    public static LogoManager getInstances() {
        if (instances == null) {
            synchronized (LogoManager.class) {
                if (instances == null) {
                    instances = new LogoManager();
                }
            }
        }
        return instances;
    }

    private LogoManager() {

    }

    public void getLogoData(GetLogoCallBack getLogoCallBack) {
        if (getLogoCallBack == null) {
            return;
        }
        int languageId = LanguageUtils.getLanguageId(Utils.getApp());
        // The cache counts as filled only when the Ch category list is non-empty. A result with no
        // usable Ch categories is fetched again on every call.
        if (logoCategoryChs.size() != 0) {
            if (languageId == 0) {
                getLogoCallBack.success(logoModelChs, logoCategoryChs);
            } else {
                getLogoCallBack.success(logoModelEns, logoCategoryEns);
            }
            getLogoCallBack.complete();
            return;
        }
        NetManager.getInstance().net("/leidenLogo/queryAll", null, new NetManager.RequestInterface() {
            // Each request answers its own caller, so a second call made before the first answer
            // does not take the first caller's place.
            private GetLogoCallBack myGetLogoCallBack = getLogoCallBack;

            @Override
            public void callBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getBoolean("success")) {
                        // Each answer rebuilds the lists, so a second answer does not add every
                        // logo again.
                        logoCategoryChs.clear();
                        logoCategoryEns.clear();
                        mapCh.clear();
                        mapEn.clear();
                        logoModelChs.clear();
                        logoModelEns.clear();
                        JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArrayResult.length(); i++) {
                            JSONObject jsonObjectLogo = jsonArrayResult.getJSONObject(i);
                            String logoPath = jsonObjectLogo.getString("logoPath");
                            String logoNameCh = jsonObjectLogo.getString("logoNameCh");
                            String logoNameEn = jsonObjectLogo.getString("logoNameEn");
                            String logoCategoryCh = jsonObjectLogo.getString("logoCategoryCh");
                            String logoCategoryEn = jsonObjectLogo.getString("logoCategoryEn");

                            // Blank categories and the text "null" are skipped, so that logo is
                            // left out of this grouping only. Example: entries (A, x), (B, y), (A,
                            // z) give categories [A, B] and groups [[x, z], [y]].
                            if (!logoCategoryCh.trim().equals("") && !logoCategoryCh.equals("null")) {
                                List<LogoModel> logoModels = mapCh.get(logoCategoryCh);
                                if (logoModels == null) {
                                    logoCategoryChs.add(logoCategoryCh);
                                    logoModels = new ArrayList<>();
                                    logoModelChs.add(logoModels);
                                    mapCh.put(logoCategoryCh, logoModels);
                                }
                                // Each stored path gets the server's static route as a prefix.
                                logoModels.add(new LogoModel(logoNameCh, "/sys/common/static/" + logoPath));
                            }

                            if (!logoCategoryEn.trim().equals("") && !logoCategoryEn.equals("null")) {
                                List<LogoModel> logoModels = mapEn.get(logoCategoryEn);
                                if (logoModels == null) {
                                    logoCategoryEns.add(logoCategoryEn);
                                    logoModels = new ArrayList<>();
                                    logoModelEns.add(logoModels);
                                    mapEn.put(logoCategoryEn, logoModels);
                                }
                                logoModels.add(new LogoModel(logoNameEn, "/sys/common/static/" + logoPath));
                            }
                        }
                        if (myGetLogoCallBack != null) {
                            // languageId was read when getLogoData was called, not when the answer
                            // arrived.
                            if (languageId == 0) {
                                myGetLogoCallBack.success(logoModelChs, logoCategoryChs);
                            } else {
                                myGetLogoCallBack.success(logoModelEns, logoCategoryEns);
                            }
                            getLogoCallBack.complete();
                            // Clearing the field makes each caller hear at most one result,
                            // whichever path ends the request.
                            myGetLogoCallBack = null;
                        }
                    } else {
                        if (myGetLogoCallBack != null) {
                            myGetLogoCallBack.fail("get logo fail");
                            myGetLogoCallBack.complete();
                            myGetLogoCallBack = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Partly filled lists are no cache: the next call asks the server again.
                    logoCategoryChs.clear();
                    if (myGetLogoCallBack != null) {
                        myGetLogoCallBack.fail(e.getMessage());
                        myGetLogoCallBack.complete();
                        myGetLogoCallBack = null;
                    }
                }

            }

            @Override
            public void onFailure() {
                // A network failure leaves any earlier lists untouched and reports "net error".
                if (myGetLogoCallBack != null) {
                    myGetLogoCallBack.fail("net error");
                    myGetLogoCallBack.complete();
                    myGetLogoCallBack = null;
                }
            }

            // Left empty because completion is already sent to the caller from callBack and
            // onFailure.
            @Override
            public void complete() {

            }
        });
    }

    public interface GetLogoCallBack {
        void success(List<List<LogoModel>> logoModels, List<String> category);

        void fail(String errorMsg);

        void complete();
    }
}
