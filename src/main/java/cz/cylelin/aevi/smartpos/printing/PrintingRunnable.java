/*
 * Runs print jobs one at a time on a worker thread. Callers enqueue payloads with ids, and each
 * resume() hands out one semaphore permit. run() takes one queued job per permit and sends its
 * text and image objects to the PrinterWrapper in order. The queue and currentJobId are shared
 * with caller threads under this object's lock, while aborted is volatile so the worker sees
 * abort() between objects.
 */
package cz.cylelin.aevi.smartpos.printing;

import android.util.Log;

import cz.cylelin.aevi.smartpos.printing.model.Alignment;
import cz.cylelin.aevi.smartpos.printing.model.ImageObject;
import cz.cylelin.aevi.smartpos.printing.model.PrintObject;
import cz.cylelin.aevi.smartpos.printing.model.PrintPayload;
import cz.cylelin.aevi.smartpos.printing.model.TextObject;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;

public class PrintingRunnable implements Runnable {

    private static final String TAG = PrintingRunnable.class.getSimpleName();

    private final PrinterWrapper wrapper;

    /**
     * Starts with no permits, so run() waits for resume() before it takes each job.
     */
    private final Semaphore jobSignal = new Semaphore(0);
    // linked implements both Queue and List
    private Queue<PrintJob> jobQueue = new LinkedList<>();

    /**
     * -1 means no id is pending; it holds a job's id from the moment its last object is sent until
     * it is consumed or abort() clears it.
     */
    private int currentJobId = -1;
    /**
     * Volatile because abort() writes it under the lock while printJob() reads it on the worker
     * thread without taking the lock.
     */
    private volatile boolean aborted;

    public PrintingRunnable(PrinterWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Maps LEFT, CENTER and RIGHT to 0, 1 and 2 for the wrapper; any other value throws, and a
     * null alignment fails in the switch with a NullPointerException.
     */
    private int alignmentCode(Alignment alignment) {
        int code = 0;
        switch (alignment) {
            case LEFT:
                code = 0;
                break;
            case CENTER:
                code = 1;
                break;
            case RIGHT:
                code = 2;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unsupported alignment style %s", alignment));
        }
        return code;
    }

    private synchronized void setCurrentJobId(PrintJob job) {
        currentJobId = job.id;
    }

    /**
     * The last object asks the printer to answer, so the job counts as printed only after its
     * final item.
     */
    private void printImage(ImageObject obj, boolean last) {
        int imageAlignment = alignmentCode(obj.getAlignment());
        wrapper.printImage(obj.getBitmap(), imageAlignment, 0, 50, last);
    }

    private void printText(TextObject obj, boolean last) {
        // The style code has two parts: the font style sets 0x00 to 0x30 and underline ORs in 0x4
        // or 0x8, so EMPHASIZED with DOUBLE underline gives 0x10 | 0x8 = 0x18.
        int fontStyle = 0;
        switch (obj.getFontStyle()) {
            case NORMAL:
                fontStyle = 0x00;
                break;
            case EMPHASIZED:
                fontStyle = 0x10;
                break;
            case INVERTED:
                fontStyle = 0x20;
                break;
            case INVERTED_EMPHASIZED:
                fontStyle = 0x30;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unsupported font style %s", obj.getFontStyle()));
        }
        int alignment = alignmentCode(obj.getAlignment());
        switch (obj.getUnderline()) {
            case NONE:
                // nothing is added
                break;
            case SINGLE:
                fontStyle |= 0x4;
                break;
            case DOUBLE:
                fontStyle |= 0x8;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unsupported text alignment style %s", obj.getUnderline()));
        }
        wrapper.printFormattedText(obj.getText(), alignment, fontStyle, 0, last);
    }

    /**
     * Sends the payload's objects in order and stops before the next object once aborted is set;
     * objects that are neither text nor image are skipped, and an empty payload sends nothing and
     * leaves currentJobId unchanged.
     */
    private void printJob(PrintJob job) {
        PrintPayload payload = job.payload;
        PrintObject[] objects = payload.getObjects();
        for (int i = 0; i < objects.length; i++) {
            if (aborted) {
                break;
            }
            boolean lastObj = i + 1 == objects.length;
            // The id is recorded before the last object is sent, so it is already readable when
            // that call's response comes back.
            if (lastObj) {
                setCurrentJobId(job);
            }
            PrintObject obj = objects[i];
            if (obj instanceof TextObject) {
                printText((TextObject) obj, lastObj);
            }
            if (obj instanceof ImageObject) {
                printImage((ImageObject) obj, lastObj);
            }
        }
    }

    /**
     * Returns null on an empty queue instead of throwing, which run() and pollJobId() both rely
     * on.
     */
    public synchronized PrintJob takeNextJob() {
        return jobQueue.isEmpty() ? null : jobQueue.remove();
    }

    public synchronized void enqueue(PrintPayload payload, int id) {
        PrintJob job = new PrintJob(payload, id);
        jobQueue.add(job);
    }

    /**
     * Each call releases at most one permit, so two queued jobs need two resume() calls before
     * both print; an empty queue releases none and leaves aborted as it is.
     */
    public synchronized void resume() {
        if (!jobQueue.isEmpty()) {
            aborted = false;
            jobSignal.release();
        }
    }

    public synchronized int consumeCurrentJobId() {
        int id = currentJobId;
        currentJobId = -1;
        return id;
    }

    /**
     * Removes the next queued job and returns its id, so run() will not print that job; only when
     * the queue is empty does it fall back to the pending currentJobId, which is then cleared.
     */
    public int pollJobId() {
        PrintJob job = takeNextJob();
        if (job == null) {
            return consumeCurrentJobId();
        }
        return job.id;
    }

    /**
     * A job being printed stops before its next object. Permits released earlier remain, so run()
     * may still wake and find an empty queue.
     */
    public synchronized void abort() {
        aborted = true;
        jobQueue.clear();
        currentJobId = -1;
    }

    @Override
    public void run() {
        while (true) {
            // A job is taken only with a permit, so none is taken (and dropped) before resume().
            try {
                jobSignal.acquire();
            } catch (InterruptedException e) {
                Log.e(TAG, "Printing thread interrupted that should run forever");
            }
            // A permit left over from before abort() finds the queue empty, hence the null check.
            PrintJob job = takeNextJob();
            if (job != null) {
                printJob(job);
            }
        }
    }

    class PrintJob {
        PrintPayload payload;
        int id;

        public PrintJob(PrintPayload payload, int id) {
            this.payload = payload;
            this.id = id;
        }
    }
}
