package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskSuccess;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.smartpos.bus.SmartPosBus;

/**
 * Abstract common implementation of activation task. Processing will be performed on the background thread in {@link #run()}
 * method.
 */
public abstract class ThreadActivationTask implements ActivationTask, Runnable {

    /**
     * Bound to the main looper so callback and bus posts run on the UI thread whatever thread
     * calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected final BluetoothDevice device;
    protected final ActivationModel model;
    protected final ActivationController$Callback callback;
    protected final Thread thread;
    protected boolean succeeded;

    protected ThreadActivationTask(BluetoothDevice device, ActivationModel model, ActivationController$Callback callback) {
        this.device = device;
        this.model = model;
        this.callback = callback;
        // The thread is created once per task, so start() may be called only once; a second
        // Thread.start() throws IllegalThreadStateException.
        this.thread = new Thread(this);
    }

    @Override
    public void start() {
        // doWork runs synchronously on the caller's thread before the background thread starts.
        doWork();
        thread.start();
    }

    /**
     * This method is called when the back-ground proceesing finished successfully.
     *
     * @param successEvent Not null. Filled ActivationTaskSuccess instance
     */
    protected void onSuccess(ActivationTaskSuccess successEvent) {
    }

    /**
     * Override this method and return {@code true} only for mandatory ativation tasks.
     *
     * @return Boolean. Default implementation returns {@code true}.
     */
    @Override
    public boolean isRequired() {
        return true;
    }

    /**
     * Called on the calling thread right before the background thread is started. The result of the task is kept in
     * {@link #succeeded}.
     */
    protected abstract void doWork();

    /**
     * Notifies the callback on the main thread
     */
    protected void notifyCallback() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.showProgress();
            }
        });
    }

    /**
     * Posts the processing result to the bus on the main thread
     */
    protected void postResult() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishTask();
            }
        });
    }

    /**
     * Runs on the main thread via postResult. On success, onSuccess can fill the event before it
     * is posted; otherwise the event from createError() is posted.
     */
    protected void finishTask() {
        if (succeeded) {
            ActivationTaskSuccess successEvent = new ActivationTaskSuccess(this);
            onSuccess(successEvent);
            SmartPosBus.getBus().post(successEvent);
        } else {
            SmartPosBus.getBus().post(createError());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
