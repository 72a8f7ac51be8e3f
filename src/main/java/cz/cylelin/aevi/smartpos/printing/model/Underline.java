package cz.cylelin.aevi.smartpos.printing.model;

/**
 * An underline setting
 *
 */
public enum Underline {
    /**
     * DOUBLE means a double underline, as opposed to SINGLE.
     */
    NONE, SINGLE, DOUBLE
}
