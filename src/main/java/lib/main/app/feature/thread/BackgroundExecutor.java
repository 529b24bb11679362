/*
 * Queues Runnables onto one shared background thread. Tasks run strictly in submission order, so a
 * slow task delays every later one.
 */
package lib.main.app.feature.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short tasks (reading settings, loading lists) off the main thread, one after another.
 */
public final class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundExecutor");
        // A daemon thread does not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
