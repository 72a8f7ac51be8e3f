/*
 * Drives an activation as a chain of bus events. run registers this object once, stores the task
 * list, resets the shared state and starts the task at index current. Each task posts
 * ActivationTaskSuccess or ActivationTaskError, and the matching handler closes it, advances
 * current and starts the next task. When current reaches the end, the success result is posted.
 * Moving current past the end is how cancel and a required failure stop the chain, because
 * isCurrent then rejects any late event. The owner must call unregister when it is done.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskSuccess;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * Runs the tasks of a scenario one after another, each started when the previous one has reported
 * on the bus, and posts {@link ActivationSuccessResult} or {@link ActivationFailResult} at the end.
 * The revert run brings back the device used before.
 */
public class ActivationProcess {

    private static final String logTag = LogUtils.getTag(ActivationProcess.class);

    private final ActivationScenario scenario;
    private final ActivationScenario revertScenario;
    private final ActivationController$Callback callback;

    /**
     * Starts empty, so cancel and isCurrent work before any run.
     */
    private List<ActivationTask> tasks = Collections.emptyList();
    /**
     * Index of the running task; the tasks before it are done and closed. Tasks that never ran are
     * not closed.
     */
    private int current;
    private BluetoothDevice device;
    private Transaction transaction;
    private boolean hostConnectionOk;
    private boolean reverting;
    /**
     * Keeps this object registered on the bus once across runs; start and startRevert both go
     * through run.
     */
    private boolean registered;

    public ActivationProcess(ActivationScenario scenario, ActivationScenario revertScenario, ActivationController$Callback callback,
            ActivationModel model) {
        this.scenario = scenario;
        this.revertScenario = revertScenario;
        this.callback = callback;
    }

    public void start(ExternalDevicesEnum type) {
        reverting = false;
        callback.onActivationStarted();
        // The task list is built from the given type, while the result names the scenario's target
        // device.
        run(scenario.createTasks(type), scenario.getTargetDevice());
    }

    public void startRevert(ExternalDevicesEnum revertType, ExternalDevicesEnum activationType) {
        reverting = true;
        // the result names the terminal whose activation is undone, as the messages shown with it do
        run(revertScenario.createRevertTasks(revertType, activationType), scenario.getTargetDevice());
    }

    /**
     * Stops the running activation task, which then reports nothing, and posts
     * {@link ActivationCanceled}; a revert in progress runs to its end.
     */
    public void cancel() {
        if (!reverting && current < tasks.size()) {
            tasks.get(current).cancel(true);
            // Moving past the end makes isCurrent false, so any event the stopped task still posts
            // is ignored and no result is posted.
            current = tasks.size();
        }
        SmartPosBus.getBus().post(new ActivationCanceled());
    }

    public void unregister() {
        if (registered) {
            SmartPosBus.getBus().unregister(this);
            registered = false;
        }
    }

    private void run(List<ActivationTask> newTasks, BluetoothDevice device) {
        if (!registered) {
            SmartPosBus.getBus().register(this);
            registered = true;
        }
        // Replacing the list ends the previous run; events from its tasks no longer pass
        // isCurrent.
        this.tasks = newTasks;
        this.current = 0;
        this.device = device;
        this.transaction = null;
        // Starts true; only a failed optional task clears it.
        this.hostConnectionOk = true;
        LogUtils.debug(logTag, (reverting ? "Revert after " : "Activation of ") + device + " runs tasks " + tasks);
        startCurrent();
    }

    private void startCurrent() {
        if (current < tasks.size()) {
            tasks.get(current).start();
        } else {
            // An empty task list reaches this branch at once, so success is posted straight from
            // run.
            SmartPosBus.getBus().post(new ActivationSuccessResult(device, transaction, hostConnectionOk));
        }
    }

    private boolean isCurrent(ActivationTask task) {
        // Compares by identity, so an event from a stopped task or from a task of an earlier run
        // is dropped.
        return current < tasks.size() && tasks.get(current) == task;
    }

    @Subscribe
    public void onTaskSuccess(ActivationTaskSuccess success) {
        if (isCurrent(success.task)) {
            // The task is closed before the next one starts, so its bus registration is released
            // first.
            success.task.close();
            if (success.result instanceof Transaction) {
                // When several tasks give a transaction, the last one wins; a later test's
                // transaction replaces an earlier one's.
                transaction = (Transaction) success.result;
            }
            current++;
            startCurrent();
        }
    }

    @Subscribe
    public void onTaskError(ActivationTaskError error) {
        if (isCurrent(error.task)) {
            LogUtils.warn(logTag, "Task " + error.task + " failed: " + error.task.getDescription() + " Hint: " + error.task.getErrorHint());
            error.task.close();
            if (error.task.isRequired()) {
                // The run is marked over before the failure is posted, so no later task in the
                // list starts.
                current = tasks.size();
                SmartPosBus.getBus().post(new ActivationFailResult(error.errorIds, error.device));
            } else {
                // the host connection test is the only optional task
                hostConnectionOk = false;
                current++;
                startCurrent();
            }
        }
    }
}
