/*
 * Wraps a runnable so that any throwable it raises is logged with its message and class name
 * instead of escaping to the thread that runs it.
 */
package com.adjust.sdk.x0;

public class c implements Runnable {
    private Runnable a;

    c(Runnable runnable) {
        this.a = runnable;
    }

    @Override
    public void run() {
        try {
            a.run();
        } catch (Throwable t) {
            com.adjust.sdk.AdjustFactory.getLogger().error("Runnable error [%s] of type [%s]",
                    t.getMessage(),
                    t.getClass().getCanonicalName());
        }
    }
}
