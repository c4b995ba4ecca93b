/*
 * Keeps two shared thread pools, one for immediate tasks and one for delayed or repeating tasks.
 * initialize must run before execute or timer; until then, and after shutDownNow, both fields are
 * null and submitted tasks are silently dropped.
 */
package com.talletix.mifm.lib.common_util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {
    private static ExecutorService fixedThreadPool;
    private static ScheduledExecutorService scheduledFixedThreadPool;

    public static void initialize() {
        // Each pool gets one thread more than the processor count; for example, 4 processors give
        // 5 threads per pool.
        fixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
        scheduledFixedThreadPool = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    }

    public static void shutDownNow() {
        if (fixedThreadPool != null) {
            // shutdownNow interrupts running tasks and returns queued ones, which are discarded
            // here.
            fixedThreadPool.shutdownNow();
        }
        fixedThreadPool = null;

        if (scheduledFixedThreadPool != null) {
            scheduledFixedThreadPool.shutdownNow();
        }
        scheduledFixedThreadPool = null;
    }

    public static void execute(Runnable runnable) {
        if (fixedThreadPool != null) {
            fixedThreadPool.execute(runnable);
        }
    }

    public static void timer(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        if (scheduledFixedThreadPool != null) {
            // Runs at initialDelay, then every period after it; if one run throws, later runs
            // stop.
            scheduledFixedThreadPool.scheduleAtFixedRate(runnable, initialDelay, period, unit);
        }
    }

    public static void timer(Runnable runnable, long delay, TimeUnit unit) {
        if (scheduledFixedThreadPool != null) {
            scheduledFixedThreadPool.schedule(runnable, delay, unit);
        }
    }
}
