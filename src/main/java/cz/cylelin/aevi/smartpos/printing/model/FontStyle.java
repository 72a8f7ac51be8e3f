package cz.cylelin.aevi.smartpos.printing.model;

/**
 * A font style hint for printing text.
 *
 */
public enum FontStyle {
    /**
     * The inverted and emphasized styles can be combined only through INVERTED_EMPHASIZED.
     */
    NORMAL, INVERTED, EMPHASIZED, INVERTED_EMPHASIZED
}
