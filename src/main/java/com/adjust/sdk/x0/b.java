/*
 * Scheduling contract, implemented by e, for repeating a runnable with a fixed delay or running it
 * once after a delay.
 */
package com.adjust.sdk.x0;

import java.util.concurrent.ScheduledFuture;

public interface b {
    ScheduledFuture<?> a(Runnable runnable,
                         long initialDelayMilliSeconds,
                         long delayMilliSecond);
    ScheduledFuture<?> b(Runnable runnable, long delayMilliSeconds);
}
