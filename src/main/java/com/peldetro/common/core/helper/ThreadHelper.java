package com.peldetro.common.core.helper;

import android.os.Handler;
import android.os.Looper;

import com.peldetro.common.SafeRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: a Handler on the main thread and one background thread that runs tasks in
 * the order given.
 */
public class ThreadHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    public static void post(Runnable task) {
        postDelayed(task, 0);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        if (task instanceof SafeRunnable) {
            ((SafeRunnable) task).setPending(true);
        }
        MAIN.postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        MAIN.removeCallbacks(task);
        if (task instanceof SafeRunnable) {
            ((SafeRunnable) task).setPending(false);
        }
    }

    public static void execute(Runnable task) {
        BACKGROUND.execute(task);
    }

    /**
     * Runs the task now when called on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
