/*
 * Records the events posted on SmartPosBus into a shared list and lets tests filter them by type
 * while keeping their order of arrival. run posts one request and plays the payment screen's part:
 * each new ConfirmationRequest gets a Confirmation with the given answer until a
 * CommunicationFinished arrives, and then it returns the last TransactionResponse. waitFor polls a
 * condition on the real clock and idles Robolectric's main looper between checks, so work queued
 * on the main thread gets done while other threads run. The recorder has to be registered on the
 * bus before run is called, or nothing is recorded and run only ends by timing out.
 */
package cz.cylelin.smartpos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.CommunicationFinished;
import cz.cylelin.smartpos.bus.event.device.Confirmation;
import cz.cylelin.smartpos.bus.event.device.ConfirmationRequest;
import cz.cylelin.smartpos.bus.event.device.ConfirmationStateEnum;
import cz.cylelin.smartpos.bus.event.device.ProgressMessage;
import cz.cylelin.smartpos.bus.event.device.Receipt;
import cz.cylelin.smartpos.bus.event.device.TransactionId;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.bus.event.system.TerminalCommunicationEstablished;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Records what the terminal library posts on the app's bus; runs requests and answers questions
 * the way the payment screen does.
 */
public class BusRecorder {

    /**
     * Events can be added while a test iterates in all(); copy-on-write iteration works on a
     * snapshot and so never throws ConcurrentModificationException.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * How many ConfirmationRequests of the current run have been answered; it is set back to 0
     * when an exchange ends.
     */
    private int answered;

    /**
     * One subscriber per event type; events of any type not listed here are not recorded.
     */
    @Subscribe public void on(TransactionResponse e) { events.add(e); }
    @Subscribe public void on(CommunicationFinished e) { events.add(e); }
    @Subscribe public void on(Receipt e) { events.add(e); }
    @Subscribe public void on(TransactionId e) { events.add(e); }
    @Subscribe public void on(ProgressMessage e) { events.add(e); }
    @Subscribe public void on(ConfirmationRequest e) { events.add(e); }
    @Subscribe public void on(ExternalDeviceState e) { events.add(e); }
    @Subscribe public void on(TerminalCommunicationEstablished e) { events.add(e); }

    public <T> List<T> all(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object e : events) {
            // isInstance also keeps subclasses of the type.
            if (type.isInstance(e)) {
                list.add(type.cast(e));
            }
        }
        return list;
    }

    public <T> T last(Class<T> type) {
        List<T> list = all(type);
        // Null when no event of the type has been recorded.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Posts the request and waits for the end of the exchange; the terminal's questions are
     * answered with the given answer (null: the question stays open).
     */
    public TransactionResponse run(Object request, ConfirmationStateEnum answer) {
        // Clearing first keeps the events of earlier exchanges from satisfying the wait below, so
        // the result belongs to this request only.
        events.clear();
        SmartPosBus.getBus().post(request);
        while (true) {
            // Wakes on the end of the exchange or on a question not yet answered: after one
            // answer, answered is 1, and a second request makes the count 2, which is greater than
            // 1.
            waitFor(() -> !all(CommunicationFinished.class).isEmpty() || all(ConfirmationRequest.class).size() > answered, 60000);
            // The end is checked before any question, so a question still open when the exchange
            // finishes is not answered.
            if (!all(CommunicationFinished.class).isEmpty()) {
                answered = 0;
                return last(TransactionResponse.class);
            }
            // Counted before posting, so the next wait wakes only for a newer question and the
            // same one is never answered twice.
            answered++;
            SmartPosBus.getBus().post(new Confirmation(last(ConfirmationRequest.class).type, answer));
        }
    }

    /**
     * Lets the main looper run until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The deadline uses wall-clock time, not Robolectric's clock, because other threads do
        // real work meanwhile.
        long end = System.currentTimeMillis() + timeoutMillis;
        // One idle before the first check, so work already queued on the main thread counts.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("Condition not reached in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the app's background tasks end, such as the Device API request of the app's start,
     * before a test points their URL at its own server.
     */
    public static void waitForBackgroundTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Idle means no thread is running a task and the queue is empty; a task submitted after
        // this returns is not waited for.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 15000);
    }
}
