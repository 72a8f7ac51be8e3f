/*
 * Gathers shared database column name strings as constants; being abstract, the class itself
 * cannot be instantiated.
 */
package cz.cylelin.aevi.smartpos.model;

/**
 * Contains the aliases for db columns.
 */
public abstract class DbColumnsBase {
    public static final String UID = "uid";
    public static final String ID = "id";
    public static final String TIMESTAMP = "timestamp";
    public static final String COMMON_ATTRIBUTES_HOLDER = "common_attributes_holder";
    public static final String COMMON_ATTRIBUTES =  "common_attributes";
}
