/*
 * Parses fixed slash-separated dates into Date, turning the checked ParseException into an
 * unchecked IllegalArgumentException.
 */
package cz.cylelin.aevi.smartpos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateUtils {

    private static final String DATE_PATTERN = "yyyy/MM/dd";

    /**
     * Parses a date written as yyyy/MM/dd, e.g. "2015/01/01", at midnight of the default time zone.
     *
     * @throws IllegalArgumentException when the text is not such a date
     */
    public static Date parseDate(String text) {
        try {
            // A new SimpleDateFormat on each call, since instances are not thread-safe; Locale.US
            // keeps the digits ASCII. Text after a valid date is ignored, and out-of-range months
            // or days roll over, because the format is lenient by default.
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date in format " + DATE_PATTERN + ": '" + text + "'", e);
        }
    }
}
