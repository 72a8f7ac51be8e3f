package cz.cylelin.aevi.smartpos.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Null-safe helpers for texts.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * @param nullAsText true gives "null" for a null text, false gives an empty string
     */
    public static String toStringSafe(CharSequence text, boolean nullAsText) {
        if (text == null) {
            return nullAsText ? "null" : "";
        }
        return text.toString();
    }

    /**
     * BigDecimals are written without an exponent.
     *
     * @param nullForNull true gives null for a null value, false gives an empty string
     */
    public static String toStringOrNull(Object value, boolean nullForNull) {
        if (value == null) {
            return nullForNull ? null : "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    public static String toStringOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Null for a null or empty text, the text otherwise.
     */
    public static String nullIfEmpty(CharSequence text) {
        return isEmpty(text) ? null : text.toString();
    }

    /**
     * Splits at line breaks ("\n", "\r\n" or "\r"); an empty or null text gives no lines.
     */
    public static String[] splitLines(CharSequence text) {
        if (isEmpty(text)) {
            return new String[0];
        }
        return text.toString().split("\r\n|\r|\n", -1);
    }

    /**
     * Breaks each line of the text into lines of at most lineLength characters, at spaces where
     * possible; a word longer than a line is cut.
     */
    public static List<String> wrapLines(CharSequence text, int lineLength) {
        List<String> result = new ArrayList<>();
        for (String line : splitLines(text)) {
            StringBuilder current = new StringBuilder();
            for (String word : line.split(" ", -1)) {
                while (word.length() > lineLength) {
                    if (current.length() > 0) {
                        result.add(current.toString());
                        current.setLength(0);
                    }
                    result.add(word.substring(0, lineLength));
                    word = word.substring(lineLength);
                }
                if (current.length() > 0 && current.length() + 1 + word.length() > lineLength) {
                    result.add(current.toString());
                    current.setLength(0);
                } else if (current.length() > 0) {
                    current.append(' ');
                }
                current.append(word);
            }
            result.add(current.toString());
        }
        return result;
    }

    public static String joinItems(List<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * Joins the lines with line breaks.
     */
    public static String joinArray(String[] lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    public static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static int countChar(String text, char c) {
        int count = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == c) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean startsWithAny(String text, String... prefixes) {
        for (String prefix : prefixes) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
