package cz.cylelin.aevi.smartpos.model;

/**
 * Constants shared by the model classes, such as the fixed UID length.
 */
public class ModelConstants {

    /**
     * Fixed length of UID String
     */
    public static final int UID_SIZE = 36;

}
