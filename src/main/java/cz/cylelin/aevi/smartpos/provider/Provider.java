package cz.cylelin.aevi.smartpos.provider;

/**
 * Database interface base class.
 */
public interface Provider<T,ID> {
    /**
     * Inserts object T to the system
     *
     * @param object object to insert
     * @return number of affected rows, {@code 0} on error
     */
    int create(T object);

    /**
     * Deletes object T from the system
     *
     * @param object object to delete
     * @return number of affected rows, {@code 0} on error
     */
    int delete(T object);
}
