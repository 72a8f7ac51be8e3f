package cz.cylelin.aevi.smartpos.printing.model;

/**
 * A kind of the paper supported by printer.
 *
 */
public enum PaperKind {
    /**
     * THERMAL is the only paper kind here.
     */
    THERMAL
}
