/*
 * Maps ActivationTask onto AsyncTask. start runs doInBackground on the thread pool, where
 * subclasses set finished and may call publishProgress to refresh the dialog. onPostExecute then
 * turns the flag into the bus event on the main thread. A task cancelled with cancel(true) skips
 * onPostExecute, so it posts nothing.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskSuccess;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.smartpos.bus.SmartPosBus;

/**
 * Activation task done in {@link #doInBackground(Void...)}, which sets {@link #finished} to tell
 * success from failure. The result is posted to the bus on the main thread.
 */
public abstract class AsyncTaskActivationTask extends AsyncTask<Void, Void, Void> implements ActivationTask {

    protected final BluetoothDevice device;
    protected final ActivationModel model;
    protected final ActivationController$Callback callback;
    /**
     * Written on the worker thread and read in onPostExecute, an order AsyncTask guarantees. It
     * stays false unless a subclass sets it, which means the task reports a failure.
     */
    protected boolean finished;

    protected AsyncTaskActivationTask(BluetoothDevice device, ActivationModel model, ActivationController$Callback callback) {
        this.device = device;
        this.model = model;
        this.callback = callback;
    }

    /**
     * Tasks may block for long while they wait for the terminal, so they do not run on the serial
     * executor shared by the other tasks of the app.
     */
    @Override
    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isRequired() {
        // Required by default; an optional task overrides this.
        return true;
    }

    /**
     * Called on the main thread before the success event is posted, so the task can fill its result.
     */
    protected void onSuccess(ActivationTaskSuccess successEvent) {
    }

    /**
     * publishProgress() lets the callback show the dialog message the task has just set in the model.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        callback.showProgress();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (finished) {
            ActivationTaskSuccess successEvent = new ActivationTaskSuccess(this);
            // The hook runs before posting because subscribers read the result as soon as the
            // event is posted.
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
