/*
 * Runs submitted tasks on one shared cached thread pool, which reuses idle threads and starts new
 * ones when all are busy. The holder class creates the single instance on the first call to
 * getInstance.
 */
package com.draterel.leiden.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    //内部类 需要的时候再初始化
    static class ThreadManagerHolder{
        private static ThreadManager instance = new ThreadManager();
    }
    private ThreadManager(){
        cachedThreadPool = Executors.newCachedThreadPool();
    }
    public static ThreadManager getInstance(){
        return ThreadManagerHolder.instance;
    }


    ExecutorService cachedThreadPool = null;
    public void thread(Runnable runnable){
        cachedThreadPool.execute(runnable);
    }
}
