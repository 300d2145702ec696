/*
 * Wraps one shared OkHttp client for two kinds of asynchronous calls: JSON POSTs whose text answer
 * returns through RequestInterface, and GET downloads streamed into a file with progress through
 * OnDownloadListener. Both are queued on OkHttp's own threads. Each RequestInterface call, and
 * each download listener call except one made on network failure, is posted to a Handler on the
 * main looper, so that caller code runs on the UI thread. Cookies live in memory per host for the
 * life of the singleton and are shared by every call made through it.
 */
package com.draterel.leiden.manager;

import android.os.Handler;
import android.os.Looper;

import com.draterel.leiden.utils.Cons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求
 */

public class NetManager {
    /**
     * Built once in the private constructor with a 10 s connect timeout, a 30 s read timeout and
     * at most 10 concurrent requests per host.
     */
    OkHttpClient mOkHttpClient = null;
    private static volatile NetManager instance;

    private NetManager() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequestsPerHost(10);
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    // Keyed by host only, so any path on a host sends the same cookies; each saved
                    // response list replaces the host's stored list wholesale rather than merging
                    // with it.
                    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        cookieStore.put(httpUrl.host(), list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        // A host with nothing saved gets an empty list rather than null.
                        List<Cookie> cookies = cookieStore.get(httpUrl.host());
                        if(cookies == null)
                            cookies = new ArrayList<>();
                        return cookies;
                    }
                })
                .dispatcher(dispatcher)
                .build();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static NetManager getInstance(){
        if(instance == null){
            synchronized(NetManager.class){
                if(instance == null)
                    instance = new NetManager();
            }
        }
        return instance;
    }

    private Handler handler = null;

    {
        // Instance initializers run before the constructor body, so the handler exists before any
        // request can be made; binding it to the main looper makes posted runnables run on the UI
        // thread whichever thread posts them.
        handler = new Handler(Looper.getMainLooper());
    }
    /**
     * On every path through net, complete() is posted before the outcome, so it always runs first,
     * followed by exactly one of callBack or onFailure.
     */
    public interface RequestInterface{
        void callBack(String data);
        void onFailure();
        void complete();
    }

    public void net(String url, JSONObject json, final RequestInterface requestInterface) {
        try {
            // A relative path is appended to Cons.base_url, e.g. "/template/x" becomes base_url +
            // "/template/x"; anything starting with "http", https included, is used unchanged.
            if (!url.startsWith("http")) {
                url = Cons.base_url + url;
            }
            // A null body is sent as the text "{}".
            if (json == null) {
                json = new JSONObject();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
            mOkHttpClient.newCall(new Request.Builder().post(requestBody).url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // With a null interface the request is still sent and its outcome is dropped.
                    if(requestInterface != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestInterface.complete();
                                requestInterface.onFailure();
                            }
                        });
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read on the OkHttp thread before anything is posted; the
                    // status code is not examined, so any non-empty body reaches callBack.
                    final String callBackData = response.body().string();
                    if (requestInterface != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestInterface.complete();
                            }
                        });
                    }
                    // An empty body counts as a failure: complete() and then onFailure().
                    if (callBackData == null || callBackData.equals("")) {
                        if (requestInterface != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestInterface.onFailure();
                                }
                            });
                        }
                        return;
                    }
                    if(requestInterface != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestInterface.callBack(callBackData);
                            }
                        });
                    }
                }
            });
        } catch (Exception e){
            // Catches errors raised while the request is built, for example an invalid URL from
            // Request.Builder.url, and reports them through the same complete-then-onFailure pair.
            e.printStackTrace();
            if(requestInterface != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestInterface.complete();
                        requestInterface.onFailure();
                    }
                });
            }
        }
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();
        void onDownloading(int progress);
        void onDownloadFailed();
    }

    /**
     * The listener is called without a null check, so callers must pass one.
     */
    public void download(final String url, final String filePath, final OnDownloadListener listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // The target path is needed both for writing and for deleting a partial file on
                // error.
                File file = new File(filePath);
                try {
                    is = response.body().byteStream();
                    // An error status (404, 500) is a failed download, not a file to keep.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength() is -1 when the server sends no length, which the progress
                    // formula maps to 0.
                    final long total = response.body().contentLength();
                    long sum = 0;
                    // Missing parent folders are created first; an existing file is truncated when
                    // the output stream opens it.
                    if(!file.exists()){
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent as a whole number, e.g. sum 1024 of total 4096 gives 25; 0 while
                        // the server sends no length. One update is posted per buffer read, up to
                        // 2048 bytes each.
                        final int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloading(progress);
                            }
                        });
                    }
                    // Success is posted only after every byte has been written and flushed.
                    fos.flush();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including the HTTP status error above, removes whatever file is
                    // at the path, even one that existed before this download.
                    file.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed();
                        }
                    });
                } finally {
                    // Each close is guarded separately, so a failing input close still lets the
                    // output stream close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
}
