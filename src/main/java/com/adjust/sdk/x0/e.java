/*
 * Single-threaded scheduler behind b: every task, repeating or one-shot, is wrapped so that a
 * throw is logged instead of propagating, and a rejected task is only logged with the scheduler's
 * name. With keepThreadAlive false, the one thread ends after 10 ms idle and a new one is created
 * for the next task.
 */
package com.adjust.sdk.x0;

import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class e implements b {
    private ScheduledThreadPoolExecutor a;

    public e(final String name, boolean keepThreadAlive) {
        // A single thread, built through ThreadFactoryWrapper, so tasks run one at a time in order of when they fall
        // due.
        a = new ScheduledThreadPoolExecutor(1,
                new com.adjust.sdk.scheduler.ThreadFactoryWrapper(name),
                new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r,
                                          ThreadPoolExecutor executor)
            {
                com.adjust.sdk.AdjustFactory.getLogger().warn("Runnable [%s] rejected from [%s] ", r.toString(), name);
            }
        });

        if (!keepThreadAlive) {
            a.setKeepAliveTime(10, TimeUnit.MILLISECONDS);
            a.allowCoreThreadTimeOut(true);
        }
    }

    @Override
    public ScheduledFuture<?> a(Runnable runnable,
                                long initialDelayMilliSeconds,
                                long delayMilliSecond)
    {
        // Fixed delay, not fixed rate: each run starts delayMilliSecond after the previous run
        // ends. Wrapping in c matters here, because the executor stops all later runs of a
        // periodic task whose run throws.
        return a.scheduleWithFixedDelay(
                new c(runnable),
                initialDelayMilliSeconds,
                delayMilliSecond,
                TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledFuture<?> b(Runnable runnable, long delayMilliSeconds) {
        return a.schedule(
                new c(runnable),
                delayMilliSeconds,
                TimeUnit.MILLISECONDS);
    }

    public <V> ScheduledFuture<V> c(final Callable<V> callable, long delayMilliSeconds) {
        return a.schedule(new Callable<V>() {
            @Override
            public V call() {
                try {
                    return callable.call();
                } catch (final Throwable t) {
                    com.adjust.sdk.AdjustFactory.getLogger().error("Callable error [%s] of type [%s]",
                            t.getMessage(),
                            t.getClass().getCanonicalName());
                }
                // On a throw the error is logged and the future completes with null, so get()
                // cannot tell a failure from a null result.
                return null;
            }
        }, delayMilliSeconds, TimeUnit.MILLISECONDS);
    }
}
