/*
 * Checked exception with only a message, raised when a database query finds nothing usable.
 */
package cz.cylelin.aevi.smartpos.pos.cloud;

public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }
}
