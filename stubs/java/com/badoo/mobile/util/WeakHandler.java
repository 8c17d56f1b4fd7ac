// Stand-in for Badoo's WeakHandler library, which can't be had here.
// It posts runnables through a plain android.os.Handler on the given (or current) looper.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler {

    private final Handler handler;

    /** Posts to the looper of the thread that creates the handler. */
    public WeakHandler() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("WeakHandler needs a thread with a Looper");
        }
        this.handler = new Handler(looper);
    }

    public WeakHandler(Looper looper) {
        this.handler = new Handler(looper);
    }

    public final boolean post(Runnable r) {
        return handler.post(r);
    }
}
