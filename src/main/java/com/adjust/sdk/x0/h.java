/*
 * Extends f with b, which also takes a delay in milliseconds.
 */
package com.adjust.sdk.x0;

public interface h extends f {
    void b(Runnable runnable, long delayMilliSeconds);
}
