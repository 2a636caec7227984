package com.adjust.sdk.x0;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

/**
 * Base for one-off background work. Subclasses supply a() and may override d(), which runs on the
 * calling thread, and c(), which runs on the main thread.
 */
public abstract class a_2<Params, Result> {
    protected void d() {}

    protected abstract Result a(Params[] params);

    protected void c(Result result) {}

    // Calls d() first, runs a() on a new background thread and hands its result to c() on the main thread.
    @SafeVarargs
    public final a_2<Params, Result> b(final Params... params) {
        d();
        final Handler handler = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the background thread. If a() throws, nothing is posted and c() is
                // never called.
                final Result result = a(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        c(result);
                    }
                });
            }
        });
        return this;
    }
}
