/*
 * Hands every task to one single-thread ExecutorService, so tasks run one at a time in submission
 * order, each after the previous one has finished.
 */
package cz.cylelin.smartpos.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the submitted tasks one after another on a single worker thread.
 */
public class SingleThreadExecutor implements Executor {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable command) {
        worker.execute(command);
    }
}
