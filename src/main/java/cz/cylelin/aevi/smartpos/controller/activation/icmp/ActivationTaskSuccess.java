/*
 * Pairs an activation step with an optional result; task is fixed at construction, while result
 * stays null until someone sets it.
 */
package cz.cylelin.aevi.smartpos.controller.activation.icmp;

import cz.cylelin.aevi.smartpos.controller.activation.ActivationTask;

public class ActivationTaskSuccess
{
    public final ActivationTask task;

    public Object result;

    public ActivationTaskSuccess(ActivationTask task)
    {
        this.task = task;
    }

}
