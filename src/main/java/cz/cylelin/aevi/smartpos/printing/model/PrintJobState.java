package cz.cylelin.aevi.smartpos.printing.model;

/**
 * A state of a print job.
 *
 */
public enum PrintJobState {
    /**
     * The status of print job is unknown.
     */
    UNKNOWN,

    /**
     * The print job is currently in progress.
     */
    IN_PROGRESS,

    /**
     * The print job has been successfully printed.
     */
    PRINTED,

    /**
     * The print job has failed.
     */
    FAILED,

    /**
     * The print job has failed because of disconnected printer.
     */
    DISCONNECTED
}
