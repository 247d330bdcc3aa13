package com.quanonor.sdk.utils;

import com.quanonor.sdk.agent.BTSDKMainHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work on fixed-size pools, with the results handed back on the main thread.
 */
public class BTSDKThreadUtils {

    private static final Map<Integer, ExecutorService> FIXED_POOLS = new HashMap<>();

    /**
     * Runs the task on the pool of that many daemon threads, made on first use and then shared.
     */
    public static <T> void executeByFixed(int size, Task<T> task) {
        ExecutorService pool;
        synchronized (FIXED_POOLS) {
            pool = FIXED_POOLS.get(size);
            if (pool == null) {
                pool = Executors.newFixedThreadPool(size, r -> {
                    Thread t = new Thread(r, "bt-sdk-fixed-" + size);
                    t.setDaemon(true);
                    return t;
                });
                FIXED_POOLS.put(size, pool);
            }
        }
        pool.execute(() -> {
            try {
                T result = task.doInBackground();
                BTSDKMainHandler.getInstance().post(() -> task.onSuccess(result));
            } catch (Throwable t) {
                BTSDKMainHandler.getInstance().post(() -> task.onFail(t));
            }
        });
    }

    /**
     * doInBackground runs on a pool thread; onSuccess gets what it returns and onFail what it
     * throws, both on the main thread.
     */
    public abstract static class Task<T> {

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);
    }
}
