/*
 * Contract between ActivationProcess and its steps. The process calls start, waits for the step's
 * bus event and then calls close, and isRequired decides whether a failure ends the activation or
 * the process goes on. The description and hint feed the failure log.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;

/**
 * One step of a terminal activation. A started task reports its end on the bus with an
 * {@link cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskSuccess} or the error
 * from {@link #createError()}.
 */
public interface ActivationTask {

    void start();

    /**
     * A failed required task fails the whole activation; a failed optional one is only noted.
     */
    boolean isRequired();

    ActivationTaskError createError();

    /**
     * Releases what the task registered (bus, receivers); called once the task is over.
     */
    void close();

    String getDescription();

    String getErrorHint();

    boolean cancel(boolean mayInterruptIfRunning);
}
