/*
 * Wraps one shared cached thread pool, so every task runs on a pool thread.
 */
package com.talvirio.sdk.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs blocking work (network probes, redirects) off the main thread.
 */
public class BackgroundExecutor {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final BackgroundExecutor instance = new BackgroundExecutor();

    /**
     * A cached pool reuses idle threads and starts new ones as needed, with no fixed upper limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
