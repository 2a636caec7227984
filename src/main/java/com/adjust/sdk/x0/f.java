/*
 * Contract for handing a runnable to an executor through submit.
 */
package com.adjust.sdk.x0;

public interface f {
    void submit(Runnable runnable);
}
