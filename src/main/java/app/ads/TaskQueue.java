package app.ads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs downloads one after another on a worker thread, in the order they were queued.
 */
public class TaskQueue extends ThreadPoolExecutor {
    public TaskQueue() {
        // One thread and an unbounded queue: strict submission order, never rejected for capacity.
        super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    }
}
