/*
 * Runs PrintingRunnable on its own daemon thread against a PrinterWrapper built as a dynamic Proxy
 * that records the text of each printFormattedText call. The test checks that a job queued after
 * abort() prints nothing until resume(). It also checks that the job's id 1 is reported
 * afterwards.
 */
package cz.cylelin.aevi.smartpos.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.cylelin.aevi.smartpos.printing.model.PrintPayload;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class PrintingRunnableTest {

    /**
     * A new driver cancels its printing thread (no device yet) and queues the first receipt before
     * the printer is connected: the thread may start only then, and must still wait for resume().
     */
    @Test
    public void aJobQueuedBeforeTheThreadRunsIsPrintedOnResume() throws Exception {
        List<String> printed = new CopyOnWriteArrayList<>();
        PrinterWrapper wrapper = (PrinterWrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PrinterWrapper.class}, (proxy, method, args) -> {
                    if (method.getName().equals("printFormattedText")) {
                        printed.add((String) args[0]);
                    }
                    // Every proxied call returns null, so the runnable may only call wrapper
                    // methods with void or object results; a primitive result would make the proxy
                    // throw NullPointerException.
                    return null;
                });
        PrintingRunnable runnable = new PrintingRunnable(wrapper);
        runnable.abort();
        PrintPayload payload = new PrintPayload();
        payload.addText("Total 30.00\n\r");
        runnable.enqueue(payload, 1);
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
        // 200 ms gives the thread time to print if it were not held back, so an empty list here
        // shows it waited.
        Thread.sleep(200);
        assertTrue(printed.isEmpty());

        runnable.resume();
        // Polls every 10 ms for at most 5 s, so a missed resume fails the assertion below instead
        // of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (printed.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(List.of("Total 30.00\n\r"), printed);
        assertEquals(1, runnable.consumeCurrentJobId());
    }
}
