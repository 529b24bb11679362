// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed delayed tasks on the main thread: scheduling a key again replaces its pending task.
 */
public final class DelayedTasks {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private DelayedTasks() {
    }

    public static synchronized void schedule(String key, Runnable runnable, long delayMillis) {
        Runnable old = PENDING.remove(key);
        if (old != null) {
            HANDLER.removeCallbacks(old);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (DelayedTasks.class) {
                    if (PENDING.get(key) == this) {
                        PENDING.remove(key);
                    }
                }
                runnable.run();
            }
        };
        PENDING.put(key, task);
        HANDLER.postDelayed(task, delayMillis);
    }
}
