/*
 * Turns prices, quantities, percentages and dates into display strings. Most price output goes
 * through getCurrencyFormat, a DecimalFormat built once from the currency instance for the
 * configuration locale and then cached in a static field. Its currency symbol and positive affixes
 * are blanked, so it prints only the number. The locale is cached the same way, and
 * clearCachedFormats drops both so the next call rebuilds them. Methods that use a string template
 * fill it with the formatted amount and a currency text; if anything throws, they log it and
 * return the unknown-value string instead.
 */
package cz.cylelin.aevi.smartpos.util;

import android.content.Context;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper methods for formatting values.
 */
public class FormatUtils {

    private static final String logTag = LogUtils.getTag(FormatUtils.class);

    /**
     * Filled on first use by getLocale from the application's resource configuration; null means
     * it has not been read yet or was cleared.
     */
    private static Locale locale;

    /**
     * One shared instance used by every formatPrice call; code that needs different digit settings
     * must work on a clone, as formatPriceWithScale does.
     */
    private static DecimalFormat decimalFormat;

    /**
     * A value that BigDecimalUtils.isWholeNumber accepts is printed as its plain longValue, with
     * no grouping separators or fraction digits. Other values use the currency format. The enum
     * constant's name follows on a new line.
     */
    public static CharSequence formatPriceWithCurrencyName(BigDecimal price, CurrencyEnum currencyEnum) {
        String priceString;
        if (BigDecimalUtils.isWholeNumber(price)) {
            priceString = String.valueOf(price.longValue());
        } else {
            priceString = formatPrice(price);
        }
        return priceString + "\n" + currencyEnum.name();
    }

    public static String formatPrice(BigDecimal price) {
        return getCurrencyFormat().format(price);
    }

    public static String formatPriceWithScale(BigDecimal price, int scale) {
        // Cloning keeps the cached format unchanged; setting both limits to the scale pads or
        // rounds, so scale 3 prints 1.5 as 1.500 with the locale's separators.
        final DecimalFormat format = (DecimalFormat) getCurrencyFormat().clone();
        format.setMaximumFractionDigits(scale);
        format.setMinimumFractionDigits(scale);
        return format.format(price);
    }

    public static String formatPriceWithCurrencyCodeAndScale(BigDecimal price, int currencyCode, int scale, Context context) {
        // The template takes two arguments in order: the formatted amount, then the currency text.
        String template = context.getResources().getString(R.string.string_template_transaction_price_with_currency);

        String formatted;
        try {
            // Any exception from the currency lookup or from String.format is caught, logged and
            // replaced by the unknown-value string.
            String currencyString = PaymentHelper.getCurrencyName(context, currencyCode);
            formatted = String.format(template, formatPriceWithScale(price, scale), currencyString);
        } catch (Exception ex) {
            LogUtils.error(logTag,
                           "an error occurred when formatting price [" + price + "] with currency code [" + currencyCode + "]. Context=" + context,
                           ex);
            formatted = context.getResources().getString(R.string.unknown_value_text);
        }
        return formatted;
    }

    public static String formatPriceWithCurrencyCode(BigDecimal price, int currencyCode, Context context) {
        String template = context.getResources().getString(R.string.string_template_transaction_price_with_currency);

        String formatted;
        try {
            String currencyString = PaymentHelper.getCurrencyName(context, currencyCode);
            // No fixed scale here, so the fraction digits are the locale currency's defaults from
            // the cached format.
            formatted = String.format(template, formatPrice(price), currencyString);
        } catch (Exception ex) {
            LogUtils.error(logTag, "an error occurred when formatting price [" + price + "] with currency code [" + currencyCode + "]. Context=" + context,
                           ex);
            formatted = context.getResources().getString(R.string.unknown_value_text);
        }
        return formatted;
    }

    public static String formatQuantity(BigDecimal qty, int maxFraction, String unit, Context context) {
        // The amount is first rounded HALF_UP to maxFraction, and trailing zeros are dropped; the
        // unit is inserted exactly as given.
        return String.format(context.getString(R.string.quantity_format_template), formatRounded(qty, maxFraction), unit);
    }

    public static String formatPriceWithCurrencySymbol(BigDecimal price, String currencySymbol, Context context) {
        String template = context.getResources().getString(R.string.string_template_transaction_price_with_currency);
        String formatted;
        try {
            formatted = String.format(template, formatPrice(price), currencySymbol);
        } catch (Exception ex) {
            LogUtils.error(logTag, "An error occurred during formatting price '" + price + "' with currency '" + currencySymbol + "'", ex);
            formatted = context.getResources().getString(R.string.unknown_value_text);
        }
        return formatted;
    }

    public static String formatDateTime(Date dateTime) {
        return formatDate(dateTime, "dd.MM.yyyy HH:mm:ss");
    }

    /**
     * The unknown-value text is loaded first so that it is returned when the pattern is invalid or
     * formatting fails. This step needs the application context to be available. A new
     * SimpleDateFormat is created for each call.
     */
    public static String formatDate(Date date, String pattern) {
        String formatted = SmartPosApp.getAppContext().getString(R.string.unknown_value_text);
        try {
            formatted = new SimpleDateFormat(pattern, getLocale()).format(date);
        } catch (Exception ignored) {
        }
        return formatted;
    }

    public static DecimalFormat getCurrencyFormat() {
        if (decimalFormat == null) {
            // The currency instance supplies the locale's grouping and the currency's usual
            // fraction digits. The affixes set below strip the symbol, and negatives get the
            // Unicode minus sign U+2212 instead of the ASCII hyphen.
            DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(getLocale());
            format.setNegativePrefix("\u2212");
            format.setPositivePrefix("");
            format.setNegativeSuffix("");
            format.setPositiveSuffix("");
            // getDecimalFormatSymbols returns a copy, so the modified symbols only take effect
            // after they are set back on the format.
            DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
            dfs.setCurrencySymbol("");
            format.setDecimalFormatSymbols(dfs);
            decimalFormat = format;
        }
        return decimalFormat;
    }

    /**
     * Builds the pattern "0." followed by one '#' for each digit, so 2 gives "0.##" and 1.50
     * prints as 1.5. Zero or a negative count gives "0". It uses the JVM default locale, not
     * getLocale.
     */
    public static NumberFormat createFractionFormat(int fractionDigits) {
        final String pattern;
        if (fractionDigits > 0) {
            // A new char array is filled with '\0'; replacing each '\0' with '#' yields exactly
            // fractionDigits hash marks.
            pattern = "0." + new String(new char[fractionDigits]).replace('\0', '#');
        } else {
            pattern = "0";
        }
        return new DecimalFormat(pattern);
    }

    public static String formatPercent(BigDecimal percent) {
        // A null percent gives "0%". There is no space before the sign here, unlike
        // formatPercentWithScale.
        return percent == null ? "0%" : (BigDecimalUtils.isWholeNumber(percent) ? String.valueOf(percent.longValue()) : formatPrice(percent)) + "%";
    }

    public static String formatPercentWithScale(BigDecimal percent, int scale) {
        // Example: 12.345 at scale 2 becomes 12.35, giving "12.35 %"; 10.00 drops its zeros and
        // gives "10 %".
        return formatRounded(percent, scale) + " %";
    }

    /**
     * Clears cached formatters and locale.
     */
    public static void clearCachedFormats() {
        // After this, the next call to getLocale or getCurrencyFormat rebuilds from the current
        // configuration.
        locale = null;
        decimalFormat = null;
    }

    public static String formatRounded(BigDecimal value, int maxFraction) {
        // setScale rounds HALF_UP before formatting, so DecimalFormat's own HALF_EVEN rounding
        // never applies: 2.125 with 2 digits gives 2.13, not 2.12. A null value throws.
        return createFractionFormat(maxFraction).format(value.setScale(maxFraction, RoundingMode.HALF_UP));
    }

    private static Locale getLocale() {
        if (locale == null) {
            locale = SmartPosApp.getAppContext().getResources().getConfiguration().locale;
        }
        return locale;
    }
}
