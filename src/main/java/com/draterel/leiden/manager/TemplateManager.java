/*
 * Keeps the label template entries and their saved templates in memory, loaded from the JSON
 * description file entry.json under Path.localLabelPath. initLocalTemplate makes sure that file
 * exists and loads it, and updateTemp reloads it later. Each load rebuilds templateLocalModels,
 * one model per entry holding its directory and that directory's files newest first. It then
 * rebuilds tempContentModelListList, one list of parsed summaries per entry at the same index, and
 * posts a notice to every registered listener. Both lists are returned by their getters as the
 * live objects and are refilled in place on each load.
 */
package com.draterel.leiden.manager;

import com.blankj.utilcode.util.Utils;
import com.draterel.leiden.model.SaveTempContentModel;
import com.draterel.leiden.myinterface.Template;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.LanguageUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.ToastUtils;
import com.log.module.CrashManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateManager {
    //私有的静态成员变量
    private static TemplateManager instance = new TemplateManager();
    //私有的构造方法
    private TemplateManager() {

    }
    //公共的静态方法，向外提供单例实例
    public static TemplateManager getInstance() {
        return instance;
    }

    /**
     * Entries in the order they appear in entry.json; after each rebuild, index i here matches
     * index i of tempContentModelListList.
     */
    private List<TemplateModel> templateLocalModels = new ArrayList<>();
    /**
     * Package visible; holds the per-entry summaries built from each entry's files, and is the
     * same object handed to listeners.
     */
    List<List<SaveTempContentModel>> tempContentModelListList = new ArrayList<>();
    public List<List<SaveTempContentModel>> getTempContentModelListList(){
        return tempContentModelListList;
    }
    public List<TemplateModel> getTemplateLocalModels(){
        return templateLocalModels;
    }
    /**
     * Directory of the first entry, set only when a load succeeds; it stays null until then and
     * keeps its old value after a failed load.
     */
    private String defaultFilePath = null;
    public String getDefaultFilePath(){
        return defaultFilePath;
    }

    /**
     * Returns false when the load failed, in which case both lists may be empty or only partly
     * filled.
     */
    public boolean updateTemp(){
        return getTempModel();
    }

    /**
     * Must run before updateTemp so that entry.json exists; otherwise the read in getTempModel
     * throws and the load fails.
     */
    public void initLocalTemplate(){
        String entryTempFilePath = Path.localLabelPath + "/entry.json";
        File entryTempFile = new File(entryTempFilePath);
        if(!entryTempFile.exists()){
            try {
                // createNewFile returns false when a file already exists at that path, and the
                // method then stops without loading.
                if(!entryTempFile.createNewFile()){
                    ToastUtils.toast("创造模板描述文件时出现问题，createNewFile return false");
                    return;
                }
            } catch (IOException e) {
                // A failed create is only printed; the read in getTempModel then fails and reports
                // through its own catch block.
                e.printStackTrace();
            }
        }
        getTempModel();
        // A load that leaves no entries empties the description file and tries once more, which
        // writes the default entries.
        if(templateLocalModels.size() == 0){
            com.blankj.utilcode.util.FileUtils.createFileByDeleteOldFile(entryTempFile);
            getTempModel();
        }
    }
    /**
     * Returns true only when the whole file parsed and held at least one entry, since an empty
     * array makes get(0) below throw.
     */
    private boolean getTempModel() {
        try {
            String entryTempFilePath = Path.localLabelPath + "/entry.json";
            File entryTempFile = new File(entryTempFilePath);
            // The platform default charset is used for both this read and the write below, so the
            // two match.
            String jsonStr = org.apache.commons.io.FileUtils.readFileToString(entryTempFile, Charset.defaultCharset());
            if (jsonStr==null||jsonStr.equals("")){
                if (entryTempFile.exists())
                    entryTempFile.delete();
                // An empty description is replaced by ten default entries, which are written back
                // so later loads read them from disk.
                jsonStr = getDefaultString();
                org.apache.commons.io.FileUtils.writeStringToFile(entryTempFile, jsonStr, Charset.defaultCharset());
            }
            // Cleared before parsing, so a parse failure leaves the list empty or partly filled
            // rather than holding the previous entries; the summaries are then rebuilt to match.
            templateLocalModels.clear();
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String entryName = jsonObject.getString("name");
                // For language id 1 the English name is used, or a generated one if it is absent;
                // for index 2 that gives "Entry Two".
                if(LanguageUtils.getLanguageId(Utils.getApp()) == 1){
                    entryName = jsonObject.has("nameEn")?jsonObject.getString("nameEn"):"Entry " + toEn(String.valueOf(i));
                }
                String filePath = jsonObject.getString("filePath");
                File file = new File(filePath);
                // If the directory still does not exist after this, listFiles returns null and the
                // entry keeps a null file array.
                if(!file.exists()){
                    file.mkdirs();
                }
                File[] files = file.listFiles();
                if(files!=null&&files.length!=0){
                    // 按修改时间倒序排列，最新的在前
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare (File f1, File f2) {
                            // Compares by the sign of the long difference rather than casting it
                            // to int, which could flip the sign for large gaps; f1 at 2000 and f2
                            // at 1000 give -1, so f1 comes first.
                            long diff = f1.lastModified() - f2.lastModified();
                            if (diff > 0)
                                return -1;
                            else if (diff == 0)
                                return 0;
                            else
                                return 1;
                        }
                    });
                }
                // The file array may be null or empty; both cases are kept and handled in
                // initTempContentModelListList.
                templateLocalModels.add(new TemplateModel(entryName, files, filePath));
            }
            defaultFilePath = templateLocalModels.get(0).filePath;
            initTempContentModelListList();
            return true;
        } catch (Exception e) {
            CrashManager.getInstance().saveCrashInfo2File(Utils.getApp(), e);
            ToastUtils.toast("请把文件管理中leiden文件夹发给工程师 001");
            e.printStackTrace();
            initTempContentModelListList();
        }
        return false;
    }

    /**
     * Walks each entry's file array in order and parses each file as JSON with the keys bitmap,
     * wMM, hMM and labelName. Since the arrays are sorted newest first, each inner list is too.
     */
    private void initTempContentModelListList(){
        try {
            if(tempContentModelListList == null)
                tempContentModelListList = new ArrayList<>();
            tempContentModelListList.clear();
            for(int i=0;i<templateLocalModels.size();i++){
                File[] tempFileArr = templateLocalModels.get(i).getFile();
                List<SaveTempContentModel> saveTempContentModelList = new ArrayList<>();
                // An entry with a null file array still gets an empty inner list, which keeps the
                // indexes aligned.
                if(tempFileArr!=null){
                    for(int j=0;j<tempFileArr.length;j++){
                        // A file that cannot be read or lacks a key is skipped, so an inner list
                        // can be shorter than the entry's file array.
                        try {
                            File file = tempFileArr[j];
                            String jsonStr = org.apache.commons.io.FileUtils.readFileToString(file, Charset.defaultCharset());
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String bitmapPath = jsonObject.getString("bitmap");
                            // Width and height are read as ints and passed on as decimal strings,
                            // so a stored 40 becomes "40".
                            int wMM = jsonObject.getInt("wMM");
                            int hMM = jsonObject.getInt("hMM");
                            String labelName = jsonObject.getString("labelName");

                            // The time comes from the file itself, not from its JSON.
                            long time = file.lastModified();
                            saveTempContentModelList.add(new SaveTempContentModel(bitmapPath, time, labelName, String.valueOf(wMM), String.valueOf(hMM), file.getAbsolutePath()));
                        }catch (Exception e){
                        }
                    }
                }
                tempContentModelListList.add(saveTempContentModelList);
            }
            // Listeners are told after every rebuild, even when every file was skipped, on the
            // main thread: a save rebuilds on a worker thread and the listeners touch views.
            HandleUtils.post(new Runnable() {
                @Override
                public void run() {
                    noticeTempChange();
                }
            });
        } catch (Exception e) {
            CrashManager.getInstance().saveCrashInfo2File(Utils.getApp(), e);
            ToastUtils.toast("请把文件管理中leiden文件夹发给工程师 002");
            e.printStackTrace();
        }
    }

    /**
     * Builds ten entries, index 0 to 9, each with a Chinese name, an English name and a directory
     * file0 to file9 under Path.localLabelPath; index 3 gives "条目 三", "Entry Three" and file3.
     */
    private String getDefaultString() throws JSONException {
        JSONArray json = new JSONArray();
        for(int i=0;i<10;i++){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "条目 " + toChinese(String.valueOf(i)));
            jsonObject.put("nameEn", "Entry " + toEn(String.valueOf(i)));
            String tempName= "file" + i;
            File file = new File(Path.localLabelPath + "/" + tempName);
            if (!file.exists()) {
                // If a directory can neither be found nor made, an empty string is returned;
                // getTempModel writes it, fails to parse it and ends in its catch block.
                if (!file.mkdirs()) {
                    return "";
                }
            }
            jsonObject.put("filePath", file.getAbsolutePath());
            json.put(jsonObject);
        }
        return json.toString();
    }

    /**
     * Spells a digit string word by word, and each digit except the last is followed by its place
     * word when it is not zero. getDefaultString passes only 0 to 9, so "7" gives "Seven".
     */
    private static String toEn(String str) {
        //数字部分
        String[] num = {"Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine"};
        // 权位
        String[] en = {"Ten", "Hundred", "Thousand", "Ten thousand"};
        String enStr = "";
        int len = str.length();
        for(int i = 0; i < len; i++){
            // Every char must be a digit so that n is a valid index into num.
            int n = str.charAt(i)-'0';
            if (i!=len -1 && n!=0){
                enStr += num[n] + en[len -2 -i];
            }else {
                enStr += num[n];
            }
        }
        return enStr;
    }

    /**
     * Works the same way as toEn but with Chinese digits and place words; "5" gives "五".
     */
    private static String toChinese(String str) {
        //数字部分
        String[] num = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        //权位
        String[] chs = {"十", "百", "千", "万","十", "百", "千", "亿","十", "百", "千"};
        String chStr = "";
        int n,len;
        len = str.length();
        for(int i = 0; i < len; i++){
            n = str.charAt(i)-'0';
            if (i!=len -1 && n!=0){
                chStr += num[n] + chs[len -2 -i];
            }else {
                chStr += num[n];
            }
        }
        return chStr;
    }

    //Listener
    private List<Template.TemplateChangeListener> templateChangeListeners = new ArrayList<>();
    /**
     * Duplicates are ignored. A new listener gets the current summaries at once, on the caller's
     * thread, so it need not wait for the next load.
     */
    public void addTemplateChangeListener(Template.TemplateChangeListener listener) {
        if(!templateChangeListeners.contains(listener)){
            templateChangeListeners.add(listener);
            if(tempContentModelListList != null){
                listener.change(tempContentModelListList);
            }
        }
    }

    public void removeTemplateChangeListener(Template.TemplateChangeListener listener) {
        templateChangeListeners.remove(listener);
    }

    /**
     * Calls listeners in the order they were registered and passes the shared list itself.
     */
    public void noticeTempChange(){
        for(int i=0;i<templateChangeListeners.size();i++){
            templateChangeListeners.get(i).change(tempContentModelListList);
        }
    }

    /**
     * One entry with its display name, its directory path and the files listed there at load time;
     * the setters change only this object, not entry.json.
     */
    public static class TemplateModel{
        String name;
        /**
         * Snapshot from the last load, newest first; may be null.
         */
        File[] file;
        String filePath;

        public TemplateModel(String name, File[] file, String filePath) {
            this.name = name;
            this.file = file;
            this.filePath = filePath;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public File[] getFile(){
            return file;
        }

        public void setFile(File[] file){
            this.file = file;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
