package cz.cylelin.aevi.smartpos.controller.activation;

/**
 * Bus event: the user cancelled the activation.
 */
public class ActivationCanceled {
}
