package cz.cylelin.aevi.smartpos.model;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.util.DateUtils;
import cz.cylelin.aevi.smartpos.vat.CashReceiptCalculator;
import cz.cylelin.aevi.smartpos.vat.VATCashReceiptCalculator;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Different rules and logic applied to transactions is based on different country.
 */
public enum CountryEnum {
    /**
     * Rules and logic applied to Czech republic
     */
    CZE("Česká republika", "CZ", true, 2, VATCashReceiptCalculator.class,
            createVatItem(new BigDecimal(10), DateUtils.parseDate("2015/01/01"), new Date(Long.MAX_VALUE)),
            createVatItem(new BigDecimal(15), DateUtils.parseDate("2013/01/01"), new Date(Long.MAX_VALUE)),
            createVatItem(new BigDecimal(21), DateUtils.parseDate("2013/01/01"), new Date(Long.MAX_VALUE))),
    /**
     * Rules and logic applied to Slovakia
     */
    SVK("Slovensko", "SK", false, 2, VATCashReceiptCalculator.class,
            createVatItem(new BigDecimal(10), DateUtils.parseDate("2011/01/01"), new Date(Long.MAX_VALUE)),
            createVatItem(new BigDecimal(20), DateUtils.parseDate("2011/01/01"), new Date(Long.MAX_VALUE))),
    /**
     * Rules and logic applied to Netherlands
     */
    NLD("Nederland", "NL", true, 1, VATCashReceiptCalculator.class,
            createVatItem(new BigDecimal(6), DateUtils.parseDate("2015/01/01"), new Date(Long.MAX_VALUE)),
            createVatItem(new BigDecimal(21), DateUtils.parseDate("2015/01/01"), new Date(Long.MAX_VALUE))),
    /**
     * Rules and logic applied to any other country
     */
    OTHER("__OTHER__", "en", false, 1, VATCashReceiptCalculator.class);

    private static final String TAG = LogUtils.getTag(CountryEnum.class);
    private final String countryName;
    private final String locale;
    private final boolean cashReceipt;
    private final int icoFormat;
    private final Class<? extends CashReceiptCalculator> amountCalculator;
    private final List<VatItem> vatItems;

    CountryEnum(String countryName, String locale, boolean cashReceipt, int icoFormat, Class<? extends CashReceiptCalculator> amountCalculator, VatItem... vatItems) {
        this.countryName = countryName;
        this.locale = locale;
        this.cashReceipt = cashReceipt;
        this.icoFormat = icoFormat;
        this.amountCalculator = amountCalculator;
        // OTHER passes no VAT items and gets an empty list that cannot be changed. The other
        // constants get a fixed-size list backed by the varargs array.
        if (vatItems.length > 0) {
            this.vatItems = Arrays.asList(vatItems);
        } else {
            this.vatItems = Collections.emptyList();
        }
    }

    /**
     * Get country with locale set.
     *
     * @param locale Locale of the country
     * @return Country with given locale
     */
    public static CountryEnum countryOfLocale(String locale) {
        // Exact, case-sensitive match on codes such as "CZ", "SK" or "NL". Anything else,
        // including null, falls back to OTHER.
        for (CountryEnum country : CountryEnum.values()) {
            if (country.locale.equals(locale)) {
                return country;
            }
        }
        return OTHER;
    }

    /**
     * Built-in rates start as not synchronized with the cloud. A validUntil of new
     * Date(Long.MAX_VALUE) means the rate never expires.
     */
    private static VatItem createVatItem(BigDecimal vatValue, Date validSince, Date validUntil) {
        VatItem vatItem = new VatItem();
        vatItem.setValue(vatValue);
        vatItem.setValidSince(validSince);
        vatItem.setCloudSynchronized(false);
        vatItem.setValidTill(validUntil);
        return vatItem;
    }

    /**
     * Returns true if country settings requires generating cash receipt into printer.
     */
    public boolean generateCashReceipt() {
        return cashReceipt;
    }

    /**
     * Using correct cash receipt calculator depends on country settings.
     *
     * @return an instance of class that calculates cash receipt calculation
     */
    public CashReceiptCalculator getCashReceiptCalculator() {
        try {
            // Returns a new calculator on every call, created by reflection. The calculator class
            // therefore needs an accessible no-arg constructor, and a failure is rethrown as
            // IllegalStateException.
            return amountCalculator.newInstance();
        } catch (java.lang.InstantiationException e) {
            LogUtils.error(TAG, "Unable to create instance of " + amountCalculator + " class", e);
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            LogUtils.error(TAG, "Unable to create instance of " + amountCalculator + " class", e);
            throw new IllegalStateException(e);
        }
    }

    public int getIcoFormat() {
        return icoFormat;
    }

    /**
     * Get values of VAT rates for given country
     *
     * @return list of vat rates
     */
    public List<VatItem> getVATRatesFor() {
        // Returns the list held by the constant itself. Every caller sees the same VatItem
        // instances, so changing one affects all users of this country.
        return vatItems;
    }

    @Override
    public String toString() {
        // Returns the display name, not the constant name, so the result cannot be passed to
        // valueOf().
        return countryName;
    }
}
