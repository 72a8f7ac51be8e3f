/*
 * Reads and writes payment defaults kept in the default SharedPreferences. The default currency is
 * stored as a numeric code string under prefDefaultCurrencyCode, next to a default discount.
 * Currency names come from string resources named after the numeric code.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.cylelin.aevi.smartpos.core.Constants;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.util.LogUtils;

public class PaymentHelper {

    private final static String LOG_TAG = LogUtils.getTag(PaymentHelper.class);

    /**
     * Acquire default currency as its numeric code.
     */
    public static int getDefaultCurrency(Context ctx) {
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // When nothing is stored, falls back to Constants.currencyCode; parseInt throws
        // NumberFormatException for a stored value that is not an integer, including an empty one.
        final String currency = sprefs.getString("prefDefaultCurrencyCode", Constants.currencyCode);

        return Integer.parseInt(currency);
    }

    public static String getCurrencyName(Context ctx, int currencyCode) {
        String packageName = ctx.getPackageName();
        // Looks up a string resource by name, e.g. code 203 gives "currency_203". getIdentifier
        // returns 0 when no such resource exists, and getString then throws
        // Resources.NotFoundException.
        int id = ctx.getResources().getIdentifier("currency_" + Integer.toString(currencyCode), "string", packageName);
        String currencyName = ctx.getResources().getString(id);
        return currencyName;
    }

    public static void saveDefaultCurrency(Context ctx, CurrencyEnum currency) {
        if (currency != null) {
            SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // A null default lets an unset preference count as empty below, so a value the user
            // already chose is never overwritten.
            final String value = sprefs.getString("prefDefaultCurrencyCode", null);

            // save code only if there is no setting made by user
            if (StringUtils.isEmpty(value)) {
                sprefs.edit().putString("prefDefaultCurrencyCode", String.valueOf(currency.getNumericCode())).apply();
            }
        }
    }

    public static String getDefaultDiscount(Context ctx) {
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Returned as the stored string, or "0" when unset, without any parsing.
        return sprefs.getString("prefDefaultDiscout", "0");
    }


    public static boolean hasDefaultCurrency(Context ctx) {
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The fallback comes from a resource, so this returns true for an unset preference unless
        // that resource is empty.
        String code = sprefs.getString("prefDefaultCurrencyCode", ctx.getString(R.string.default_currency_code));

        return !StringUtils.isEmpty(code);
    }

}
