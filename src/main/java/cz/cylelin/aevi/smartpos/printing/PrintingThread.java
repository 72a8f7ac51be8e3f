/*
 * Owns one PrintingRunnable and starts its worker thread on construction, numbering each payload
 * with a rising id and passing resume, cancel and id queries straight to the runnable.
 */
package cz.cylelin.aevi.smartpos.printing;

import cz.cylelin.aevi.smartpos.printing.model.PrintPayload;

public class PrintingThread {

    private final PrintingRunnable runnable;
    private int jobCounter = 0;

    public PrintingThread(PrinterWrapper wrapper) {
        runnable = new PrintingRunnable(wrapper);
        new Thread(runnable).start();
    }

    public int getCurrentJobId() {
        return runnable.consumeCurrentJobId();
    }

    /**
     * Ids start at 1, so they never equal the -1 the runnable uses for no pending id.
     */
    public int print(PrintPayload payload) {
        jobCounter++;
        runnable.enqueue(payload, jobCounter); // queue job
        return jobCounter;
    }

    public void resume() {
        runnable.resume();
    }

    public int pollJobId() {
        return runnable.pollJobId();
    }

    public synchronized void cancel() {
        runnable.abort();
    }
}
