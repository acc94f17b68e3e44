/*
 * Gives every caller one shared pool of eight threads.
 */
package org.valdara.ValdaraUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    /**
     * The holder class initializes on the first getExecutor call, so the pool is created lazily
     * and only once; shutting it down affects all callers.
     */
    private static class ExecutorHolder{
        private final static ExecutorService executor = Executors.newFixedThreadPool(8);
    }

    public static synchronized ExecutorService getExecutor() {
        return ExecutorHolder.executor;
    }
}
