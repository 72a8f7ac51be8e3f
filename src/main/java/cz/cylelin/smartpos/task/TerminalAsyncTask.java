/*
 * Runs one exchange with an external terminal on a background thread and reports the outcome on
 * the app bus. onPreExecute registers the task with the terminal and bumps the running counter.
 * doInBackground hands the arguments to runTransaction, which sends the first message and polls
 * the terminal until a deadline passes or the task is cancelled. Each received chunk goes to the
 * subclass's handleResult, and the loop acknowledges, resends or finishes depending on the message
 * type. onPostExecute then builds a TransactionResponse in finishTransaction, posts it and tears
 * the task down. The deadline Calendar is shared between the polling loop and the showPrompt
 * callback.
 */
package cz.cylelin.smartpos.task;

import android.os.AsyncTask;
import android.os.SystemClock;

import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.CommunicationFinished;
import cz.cylelin.smartpos.bus.event.device.Confirmation;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.ReceivedMessage;
import cz.cylelin.smartpos.model.wnsp.fid.Fid;
import cz.cylelin.smartpos.model.wnsp.message.MessageAck;
import cz.cylelin.smartpos.model.wnsp.message.MessageEventResponse;
import cz.cylelin.smartpos.model.wnsp.message.MessageType;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;
import cz.cylelin.smartpos.service.TerminalCommunication;
import cz.cylelin.smartpos.util.LogUtils;
import cz.cylelin.smartpos.util.wnsp.WnspFactory;
import cz.cylelin.smartpos.util.wnsp.WnspUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TerminalAsyncTask<T extends TerminalCommunication> extends AsyncTask implements MessageProcessor.ProcessedMessageCallback {

    /**
     * Executor for running asynchronous tasks
     */
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and 9 maximum threads.
     */
    private static final int corePoolSize = processorCount + 1;
    /**
     * ThreadPoolExecutor only adds threads beyond the core size once the 128-slot queue is full.
     * Submissions beyond the maximum threads plus a full queue are rejected with
     * RejectedExecutionException.
     */
    private static final int maximumPoolSize = processorCount * 2 + 1;
    /**
     * The keep-alive is 3600000 seconds, so extra threads above the core size practically never
     * time out.
     */
    public static final Executor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
            3600000L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128));
    static final String tag = LogUtils.getPaddedTag(TerminalAsyncTask.class);
    /**
     * Constant returned by subclasses when the handleResult(byte[], int) method has finished handling message
     */
    protected static final WnspMessage handledMessage = new WnspMessage() {
        @Override
        public String toString() {
            return "HANDLED_MESSAGE Constant";
        }
    };
    /**
     * Constant returned by subclasses from the handleResult(byte[], int) method when this task should finish
     */
    protected static final WnspMessage taskFinishedMessage = new WnspMessage() {
        @Override
        public String toString() {
            return "TASK_FINISHED_MESSAGE Constant";
        }
    };
    /**
     * Global counter of running tasks
     */
    protected static AtomicInteger runningTasks = new AtomicInteger();
    /**
     * Set by the first non-null receive. finishTransaction uses it to choose between UNKNOWN and
     * CONNECTION_ERROR.
     */
    protected boolean firstMessageReceived;
    /**
     * Mutated by runTransaction on the worker thread and by showPrompt. The loop re-reads it on
     * every iteration, so any extension takes effect on the next check.
     */
    private final Calendar deadline;
    private final T terminal;
    private final Logger logger;
    private final MessageProcessor messageProcessor;
    private final boolean eventsEnabled;
    /**
     * Makes sure the 600-second prompt extension is applied only once per task.
     */
    private boolean timeoutExtended;
    /**
     * Set to true on the first loop iteration and never reset, so it only records that polling
     * started.
     */
    private boolean receiving;

    /**
     * isEventSendingEnabled is called here during construction, so an override must not rely on
     * subclass instance fields, which are not yet initialised. The deadline value set here is
     * overwritten in runTransaction before it is ever read.
     */
    public TerminalAsyncTask(T terminal) {
        this.deadline = Calendar.getInstance();
        this.terminal = terminal;
        this.logger = new Logger(this);
        this.messageProcessor = new MessageProcessor(this);
        this.eventsEnabled = isEventSendingEnabled();

        SmartPosBus bus = SmartPosBus.getBus();
        bus.register(this);
    }

    /**
     * Called right after the deadline is reset to the current time, giving 15 seconds to wait for
     * the first reply.
     */
    private void addInitialTimeout() {
        deadline.add(Calendar.SECOND, 15);
    }

    /**
     * Processes the received message
     *
     * @param receivedData Data received from an external device
     * @param size         Size of data
     * @return the received message to process, {@link #handledMessage}, {@link #taskFinishedMessage}
     * or null to keep waiting for further data
     * @throws WnspException if WNSP error occures
     */
    protected abstract WnspMessage handleResult(byte[] receivedData, int size) throws WnspException;

    /**
     * Errors are logged and swallowed, so a failed confirmation never stops the task.
     */
    protected void onConfirmation(Confirmation confirmation) {
        try {
            messageProcessor.onConfirmation(confirmation);
        } catch (WnspException e) {
            LogUtils.error(tag, "An error occurred when processing confirmation '" + confirmation + "'", e);
        }
    }

    /**
     * Only DISCONNECTED is logged; every other state is ignored.
     */
    protected void onExternalDeviceState(ExternalDeviceState state) {
        switch (state.state) {
            case DISCONNECTED:
                LogUtils.errorMessage(tag, "Just got an event: device " + state.device + " was disconnected");
                break;
        }
    }

    /**
     * Serialises the message to int fields, logs them, then converts them to bytes for the
     * terminal.
     */
    @Override
    public void sendResponse(MessageEventResponse response) throws WnspException {
        int[] data = WnspFactory.serialize(response);
        logger.logOutbound(response, data);
        terminal.sendData(WnspUtils.toBytes(data), data);
    }

    /**
     * The finally block guarantees that events are posted and teardown happens even if
     * fillTransactionResponse throws. Teardown means bus unregister, task unregister, close and
     * clear. With events disabled, the teardown still runs.
     */
    protected void finishTransaction(WnspMessage lastMessage) {
        TransactionResponse transactionResponse = new TransactionResponse();
        try {
            if (lastMessage != null) {
                messageProcessor.fillTransactionResponse(lastMessage, transactionResponse);
            } else {
                // If polling started and something arrived, but no final message came, the outcome
                // is UNKNOWN. If sending failed before polling, or nothing arrived, it is
                // CONNECTION_ERROR.
                if (receiving && firstMessageReceived) {
                    transactionResponse.state = TransactionStatesEnum.UNKNOWN;
                } else {
                    transactionResponse.state = TransactionStatesEnum.CONNECTION_ERROR;
                }
            }
        } catch (Exception e) {
            LogUtils.error(tag, e.getMessage(), e);
        } finally {
            if (eventsEnabled) {
                LogUtils.debug(tag, "Sending transaction response " + transactionResponse);
                sendEvent(transactionResponse);
                sendEvent(new CommunicationFinished());
            } else {
                LogUtils.debug(tag, "At the end and sending events is disabled - no transaction response will be send.");
            }
            SmartPosBus bus = SmartPosBus.getBus();
            bus.unregister(this);
            unregisterTerminal();
            terminal.close();
            terminal.clearMessages();
        }
    }

    /**
     * This is a no-op when events are disabled, so both finishTransaction and the message
     * processor respect the same switch.
     */
    @Override
    public void sendEvent(Object o) {
        if (eventsEnabled) {
            SmartPosBus bus = SmartPosBus.getBus();
            bus.post(o);
        }
    }

    /**
     * Adjusts terminal task timeout after first message received
     *
     * @param deadline calendar holding the deadline to extend
     */
    protected void adjustDeadline(Calendar deadline) {
        // If the first message arrives at time t, the deadline becomes t+130 s for a busy terminal
        // and t+195 s otherwise.
        int timeoutAdjustment = terminal.isBusy() ? 130 : 195;

        deadline.add(Calendar.SECOND, timeoutAdjustment);
    }

    /**
     * Sends the first of the given messages to the external device.
     *
     * @param messages messages to send
     * @throws cz.cylelin.smartpos.exception.WnspException if sending fails
     */
    protected void sendMessages(WnspMessage... messages) throws WnspException {
        // Only messages[0] is sent. An empty array throws ArrayIndexOutOfBoundsException, which
        // runTransaction catches, and it then returns null.
        int[] data = WnspFactory.serialize(messages[0]);
        logger.logOutbound(messages[0], data);

        byte[] byteData = WnspUtils.toBytes(data);

        boolean connected = terminal.sendData(byteData, data);
        LogUtils.debug(tag, "Message was " + (connected ? "successfully" : "not") + " sent to the terminal.");

        // This exception skips the receive loop entirely. runTransaction catches it, so
        // lastMessage stays null.
        if (!connected) {
            throw new WnspException("Cannot send test message to the external device");
        }
    }

    /**
     * Can be overriden by subclasses in order to not send any events to a terminal task consumer
     *
     * @return {@code true} is events sending is enabled - enabled by default
     */
    protected boolean isEventSendingEnabled() {
        // Read once in the constructor and cached in eventsEnabled, so changing the result later
        // has no effect.
        return true;
    }

    /**
     * Final method implementing the transaction do on background thread
     *
     * @param messages messages to send
     * @return last received WNSP message, or null if the task timed out, was cancelled or failed
     */
    protected final WnspMessage runTransaction(WnspMessage... messages) {
        // Clears the terminal's queued messages before sending, so each transaction starts without
        // stale ones.
        clearTerminalMessages();

        WnspMessage lastMessage = null;

        try {
            sendMessages(messages);

            // The deadline starts after sending, so time spent in sendData does not count toward
            // the 15 seconds.
            deadline.setTime(new Date());
            addInitialTimeout();

            // The time is checked against the deadline on each pass. Cancellation is only noticed
            // between receives, so it can be delayed by up to one receive call plus 150 ms.
            while (System.currentTimeMillis() <= deadline.getTimeInMillis() && !isCancelled()) {
                receiving = true;
                ReceivedMessage received = terminal.receiveMessage(this);

                if (received == null) {
                    // Back off briefly when nothing is queued instead of spinning.
                    SystemClock.sleep(150);
                    continue;
                }

                if (!firstMessageReceived) {
                    firstMessageReceived = true;
                    // Restarts the deadline from the moment of the first message, discarding
                    // whatever was left of the initial 15 seconds.
                    deadline.setTimeInMillis(System.currentTimeMillis());
                    adjustDeadline(deadline);
                    LogUtils.debug(tag, "Received first message from the terminal. Transaction timeout is set to "
                            + ((deadline.getTimeInMillis() - System.currentTimeMillis()) / 1000) + "s");
                }

                byte[] byteRes = received.bytes;
                WnspMessage result = handleResult(byteRes, received.length);

                // Identity checks against the sentinels come first, so a sentinel is never logged
                // or type-processed.
                if (result == handledMessage) {
                    LogUtils.debug(tag, "==> Message handled in " + this.getClass().getSimpleName() + "#handleResult(byte[], int)");
                } else if (result == taskFinishedMessage) {
                    LogUtils.debug(tag, "==> Task finished message returned  from" + this.getClass().getSimpleName() + "#handleResult(byte[], int). This task is going to finish.");
                    lastMessage = result;
                    break;
                } else if (result != null) {
                    logger.logInbound(result, byteRes);
                    MessageType type = result.getType();
                    LogUtils.debug(tag, "==> Processing received message of type '" + type
                            + "'. The message is: " + result);

                    // Skips the rest of this message; the loop keeps polling.
                    if (type == null) {
                        LogUtils.warn(tag, "Received message has no type set. Skipping its processing");
                        continue;
                    }

                    // EVENT_REQ and TRANSACTION_RES are acknowledged before they are processed.
                    // NAK triggers a resend. Other types get no reply, and these breaks only leave
                    // the switch.
                    switch (type) {
                        case EVENT_REQ:
                        case TRANSACTION_RES:
                            LogUtils.debug(tag, "Got an " + type + ". Sending ACK message");
                            MessageAck message = new MessageAck();
                            int[] data = WnspFactory.serialize(message);
                            logger.logOutbound(message, data);
                            terminal.sendData(WnspUtils.toBytes(data), data);
                            break;
                        case NAK:
                            messageProcessor.resendLastMessage();
                            break;
                    }

                    if (type == MessageType.EVENT_REQ) {
                        List<Fid> fids = result.getFids();
                        // Only EVENT_REQ carries fids handed to the processor. The processor may
                        // call back into sendResponse, sendEvent or showPrompt.
                        messageProcessor.processEventFids(fids);
                    }

                    if (type == MessageType.TRANSACTION_RES) {
                        LogUtils.debug(tag, "==> TRANSACTION_RESPONSE received. Finishing the task");
                        lastMessage = result;
                        // Unlike the switch breaks above, this break exits the while loop, because
                        // it sits inside an if.
                        break;
                    }
                }
            }

            // the loop ended without a final message: timed out or cancelled
            if (lastMessage == null) {
                // Drops leftover queued data so a timed-out or cancelled exchange does not leak
                // into the next one.
                terminal.clearMessages();
                LogUtils.debug(tag, String.format("Task cannot continue. Timeout %s reached. The task %s cancelled",
                        System.currentTimeMillis() > deadline.getTimeInMillis() ? "is" : "is not",
                        isCancelled() ? "is" : "is not")
                );
            }
        } catch (WnspException wnspEx) {
            // lastMessage is only assigned immediately before a break, so on any caught exception
            // it is still null.
            LogUtils.error(tag, "WnspException occurred during executing " + this.getClass().getSimpleName(), wnspEx);
        } catch (Exception e) {
            String message = e.getMessage();

            if (message == null) {
                message = "unknown error";
            }

            LogUtils.error(tag, message + " occurred during executing " + this.getClass().getSimpleName(), e);
        }

        LogUtils.debug(tag, "==> At the end of doInBackground. message is " + lastMessage);

        // Reached on normal completion and after both caught exception types.
        runningTasks.decrementAndGet();

        return lastMessage;
    }

    protected void clearTerminalMessages() {
        terminal.clearMessages();
    }

    /**
     * Only leaves the bus. onCancelled calls this instead of finishTransaction, so no
     * TransactionResponse is posted.
     */
    protected void handleCancellation(WnspMessage lastMessage) {
        SmartPosBus bus = SmartPosBus.getBus();
        bus.unregister(this);
    }

    protected void registerTerminal() {
        getTerminal().registerTask(this);
    }

    protected void unregisterTerminal() {
        getTerminal().unregisterTask(this);
    }

    /**
     * Arrays.copyOf into WnspMessage[] throws ArrayStoreException if any argument is not a
     * WnspMessage. This happens outside runTransaction's try block.
     */
    @Override
    protected Object doInBackground(Object[] messages) {
        // the task is a raw AsyncTask, so execute() hands over an Object[]
        return runTransaction(Arrays.copyOf(messages, messages.length, WnspMessage[].class));
    }

    /**
     * Extends whatever the deadline currently is by 600 seconds. Later calls only log.
     */
    @Override
    public void showPrompt() {
        if (!timeoutExtended) {
            LogUtils.debug(tag, "Adding additional timeout to the transaction timeout. Addition timeout is 600 seconds.");
            deadline.add(Calendar.SECOND, 600);
            timeoutExtended = true;
        } else {
            LogUtils.debug(tag, "Adding additional skipped - it has been added already.");
        }
    }

    protected T getTerminal() {
        return terminal;
    }

    /**
     * AsyncTask calls this instead of onPostExecute when the task was cancelled.
     */
    @Override
    protected void onCancelled(Object lastMessage) {
        handleCancellation(((WnspMessage) lastMessage));
    }

    @Override
    protected void onPostExecute(Object lastMessage) {
        finishTransaction(((WnspMessage) lastMessage));
    }

    /**
     * Runs on the main thread before doInBackground. Being final keeps the terminal registration
     * and the counter increment paired with runTransaction's decrement.
     */
    @Override
    final protected void onPreExecute() {
        registerTerminal();
        runningTasks.incrementAndGet();
        super.onPreExecute();
    }

    @Override
    public String toString() {
        // The identity hash distinguishes several instances of the same subclass in logs.
        return this.getClass().getSimpleName() + "_" + System.identityHashCode(this);
    }

    enum Direction {
        IN, OUT
    }

    /**
     * Formats inbound messages as raw byte hex and outbound ones as serialised field hex.
     */
    public class Logger {
        final TerminalAsyncTask task;

        protected Logger(TerminalAsyncTask task) {
            this.task = task;
        }

        private void logInbound(WnspMessage message, byte[] receivedData) {
            LogUtils.debug(tag, formatBytes(Direction.IN, message, receivedData));
        }

        private void logOutbound(WnspMessage message, int[] data) {
            LogUtils.debug(tag, formatFields(Direction.OUT, message, data));
        }

        /**
         * The receive buffer is logged without its zero padding. For example,
         * {0x02,0x41,0x00,0x00} is logged as 0241. A genuine trailing zero byte would also be
         * hidden.
         */
        private String formatBytes(Direction direction, WnspMessage message, byte[] data) {
            data = trimTrailingZeros(data);
            StringBuilder sb = formatHeader(direction, message);
            sb.append(WnspUtils.bytesToHex(data));

            return sb.toString();
        }

        private String formatFields(Direction direction, WnspMessage message, int[] fields) {
            StringBuilder sb = formatHeader(direction, message);
            sb.append(WnspUtils.fieldsToHex(fields));

            return sb.toString();
        }

        /**
         * Produces "IN content:<message>", a blank line, then "IN hex:", with the hex appended by
         * the caller.
         */
        private StringBuilder formatHeader(Direction direction, WnspMessage message) {
            StringBuilder sb = new StringBuilder();
            sb.append(direction).append(' ')
                    .append("content:").append(message).append('\n')
                    .append('\n')
                    .append(direction).append(' ').append("hex:");
            return sb;
        }

        /**
         * Scans from the end for the last non-zero byte. An empty or all-zero array yields an
         * empty array.
         */
        private byte[] trimTrailingZeros(byte[] data) {
            int length = 0;
            for (int i = data.length - 1; i >= 0; --i) {
                int b = data[i] & 0xff;
                if (b != 0) {
                    length = i + 1;
                    break;
                }
            }

            byte[] result = new byte[length];
            System.arraycopy(data, 0, result, 0, length);

            return result;
        }
    }
}
