package cz.cylelin.aevi.smartpos.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.telbelia.payment.PaymentConfiguration;
import com.telbelia.payment.TransactionType;
import com.telbelia.payment.internal.InternalPaymentConfiguration;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.core.Constants;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.smartpos.CurrencyEnum;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Content provider that serves only the payment configuration through call(); the table-style
 * operations are inert.
 */
public class ConfigurationProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String s2) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name, arg and extras are ignored; every call returns the same freshly built
        // configuration as a Bundle.
        return createPaymentConfiguration(getContext()).b_();
    }

    /**
     * Builds a new configuration on each call, so changes to the profile, default currency or
     * merchant name show up without a restart.
     */
    public static PaymentConfiguration createPaymentConfiguration(Context context) {
        InternalPaymentConfiguration configuration = new InternalPaymentConfiguration();
        configuration.a(TransactionType.PAYMENT, TransactionType.REFUND, TransactionType.REVERSAL);
        configuration.a(getCurrencies());
        configuration.a(getConfiguredCurrency(context));
        try {
            // If the package lookup fails, the version string is simply left unset and the rest of
            // the configuration is still returned.
            configuration.b(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        configuration.a("Sample Systems");
        configuration.a(new String[]{SettingsHelper.getInstance().getMerchantName()});
        return configuration;
    }

    /**
     * Currency codes that Currency.getInstance rejects are dropped, so the array can be shorter
     * than the profile list, or empty.
     */
    public static Currency[] getCurrencies() {
        CharSequence[] currencyNames = SmartPosApp.getProfile().getCurrencyCodes();
        List<Currency> currencies = new ArrayList<>();
        for (CharSequence currencyName : currencyNames) {
            try {
                currencies.add(Currency.getInstance(currencyName.toString()));
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        return currencies.toArray(new Currency[currencies.size()]);
    }

    /**
     * Falls back to EUR when no default currency is stored.
     */
    private static Currency getConfiguredCurrency(Context context) {
        Currency currency;

        if (PaymentHelper.hasDefaultCurrency(context)) {
            // The stored default is parsed as a numeric currency code; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            int numericCode = Integer.valueOf(PaymentHelper.getDefaultCurrency(context));
            CurrencyEnum configuredCurrency = CurrencyEnum.fromNumericCode(numericCode);
            try {
                // If the enum name is not a code known to java.util.Currency, the constant default
                // currency is used instead.
                currency = Currency.getInstance(configuredCurrency.name());
            } catch (IllegalArgumentException e) {
                currency = Currency.getInstance(CurrencyEnum.valueOf(Constants.currencyCode).name());
            }
        } else {
            currency = Currency.getInstance("EUR");
        }
        return currency;
    }

}
