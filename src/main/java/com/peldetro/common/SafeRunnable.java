package com.peldetro.common;

import com.peldetro.common.tool.LogUtil;

/**
 * Runs its task and logs whatever the task throws. Pending from the moment ThreadHelper posts it
 * until it runs or is removed.
 */
public class SafeRunnable implements Runnable {

    private final Runnable task;
    private volatile boolean pending;

    public SafeRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        pending = false;
        try {
            task.run();
        } catch (Throwable t) {
            LogUtil.error("SafeRunnable caught", t);
        }
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
