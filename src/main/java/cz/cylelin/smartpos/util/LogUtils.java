package cz.cylelin.smartpos.util;

import android.util.Log;

/**
 * Logging utils
 */
public class LogUtils {

    /**
     * Tags are kept below this length; truncateTag cuts them to MAX_TAG_LEN - 1 characters.
     */
    private static final int MAX_TAG_LEN = 23;

    static public String getTag(Class cls) {
        return truncateTag(cls.getSimpleName());
    }

    /**
     * Obtain tag suitable for logging from class
     * @param cls the class
     * @return the tag
     */
    static public String getPaddedTag(Class cls) {
        // Pads with underscores up to MAX_TAG_LEN, so a truncated 22-character tag gets one
        // underscore and "Foo" gets twenty.
        String s = truncateTag(cls.getSimpleName());
        for (int i = s.length(); i < MAX_TAG_LEN; i++) {
            s = s + "_";
        }
        return s;
    }

    /**
     * Returns a truncated tag
     * @param s the tag
     * @return the truncated tag
     */
    public static String truncateTag(String s) {
        String res = s;
        // A name of exactly MAX_TAG_LEN characters is also cut, so e.g. a 23-character name
        // becomes 22 characters.
        if (res.length() >= MAX_TAG_LEN) {
            res = res.substring(0, MAX_TAG_LEN - 1);
        }
        return res;
    }

    /**
     * When null, every call below falls back to android.util.Log.
     */
    private static LogUtils$LogWrapper wrapper = null;

    /**
     * Set the wrapper for logging
     *  @param wrapper the wrapper
     */
    public static void setWrapper(final LogUtils$LogWrapper wrapper) {
        LogUtils.wrapper = wrapper;
    }

    /**
     * Log debug message with format
     * @param tag the tag
     * @param format the format
     * @param args args
     */
    public static void debugFormat(String tag, String format, Object... args) {
        // Formatting happens before the wrapper check, so a bad format string throws even when the
        // wrapper would consume the message.
        String msg = String.format(format, args);

        // The wrapper returning false lets the message reach Log as well; returning true
        // suppresses it.
        if (wrapper == null || !wrapper.log(Log.DEBUG, tag, msg, null)) {
            Log.d(tag, msg);
        }
    }

    /**
     * Log debug message
     * @param tag the tag
     * @param format the format
     */
    public static void debug(String tag, String format) {
        // The text is passed as-is without formatting, so '%' characters reach the log unchanged.
        if (wrapper == null || !wrapper.log(Log.DEBUG, tag, format, null)) {
            Log.d(tag, format);
        }
    }

    /**
     * Log debug message with throwable
     * @param tag the tag
     * @param msg the message
     * @param t throwable
     */
    public static void debug(String tag, String msg, Throwable t) {
        if (wrapper == null || !wrapper.log(Log.DEBUG, tag, msg, t)) {
            Log.d(tag, msg, t);
        }
    }

    /**
     * Log warning message
     * @param tag the tag
     * @param msg the message
     * @param t throwable
     */
    public static void warning (String tag, String msg, Throwable t) {
        if (wrapper == null || !wrapper.log(Log.WARN, tag, msg, t)) {
            Log.w(tag, msg, t);
        }
    }

    /**
     * Log verbose message
     * @param tag the tag
     * @param format the format
     */
    public static void verbose(String tag, String format) {
        if (wrapper == null || !wrapper.log(Log.VERBOSE, tag, format, null)) {
            Log.v(tag, format);
        }
    }

    /**
     * Log error message
     * @param tag the tag
     * @param format the format
     */
    public static void errorMessage(String tag, String format) {
        if (wrapper == null || !wrapper.log(Log.ERROR, tag, format, null)) {
            Log.e(tag, format);
        }
    }

    /**
     * Log information message
     * @param tag the tag
     * @param format the format
     */
    public static void info(String tag, String format) {
        if (wrapper == null || !wrapper.log(Log.INFO, tag, format, null)) {
            Log.i(tag, format);
        }
    }

    /**
     * Log warning message
     * @param tag the tag
     * @param format the format
     */
    public static void warn(String tag, String format) {
        if (wrapper == null || !wrapper.log(Log.WARN, tag, format, null)) {
            Log.w(tag, format);
        }
    }

    /**
     * Log error with message and throwable
     * @param tag the tag
     * @param msg the message
     * @param t the throwable
     */
    public static void error(String tag, String msg, Throwable t) {
        if (wrapper == null || !wrapper.log(Log.ERROR, tag, msg, t)) {
            Log.e(tag, msg, t);
        }
    }

}
