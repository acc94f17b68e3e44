/*
 * Hands out one process-wide pool of eight fixed threads, created only when getInstance first
 * loads the holder class.
 */
package org.valdara.ValdaraUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareThreadPool {
    public static synchronized ExecutorService getInstance() {
        return ThreadPooolHolder.threadpool;
    }

    private static class ThreadPooolHolder {
        private static final ExecutorService threadpool = Executors.newFixedThreadPool(8);
    }
}
