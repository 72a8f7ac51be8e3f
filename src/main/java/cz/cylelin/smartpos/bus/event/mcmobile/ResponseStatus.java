/*
 * Outcome of a mobile transaction call, carried by each response event.
 */
package cz.cylelin.smartpos.bus.event.mcmobile;

public enum ResponseStatus {

    SUCCESS, // Success status
    FAIL, // Error status
    EMPTY // Empty status
}
