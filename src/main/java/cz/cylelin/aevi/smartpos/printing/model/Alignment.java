package cz.cylelin.aevi.smartpos.printing.model;

/**
 * An alignment of a print object.
 *
 */
public enum Alignment {
    /**
     * PrintPayload.addImage sets CENTER on every image it creates.
     */
    LEFT, RIGHT, CENTER
}
