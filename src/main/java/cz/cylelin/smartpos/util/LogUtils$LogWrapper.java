package cz.cylelin.smartpos.util;

/**
 * Interface to redirect the library's logging into the app's log.
 */
public interface LogUtils$LogWrapper {

    /**
     * Called to log a record
     * @param priority priority
     * @param tag the tag
     * @param message the message
     * @param throwable the throwable
     * @param args args
     * @return true means that LogUtils won't call Log
     */
    boolean log(int priority, String tag, String message, Throwable throwable, Object... args);

}
