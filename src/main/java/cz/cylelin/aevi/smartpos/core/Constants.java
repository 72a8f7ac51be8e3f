/*
 * Holds app-wide values fixed once, when the class is first used: an amount limit, a currency code
 * from resources, and two timeouts built from the active profile, so later profile changes are not
 * seen.
 */
package cz.cylelin.aevi.smartpos.core;

import android.text.format.DateUtils;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.math.BigDecimal;

/**
 * General constants
 */
public class Constants {

    public static final BigDecimal maxAmount = new BigDecimal(20000000);

    public static final String currencyCode = SmartPosApp.getAppContext().getString(R.string.default_currency_code);

    /**
     * The profile fields count hours; for example, an interval of 2 gives 2 × 3,600,000 =
     * 7,200,000 ms.
     */
    public static final long firstTimeoutMillis = SmartPosApp.getProfile().blockedTaskInterval * DateUtils.HOUR_IN_MILLIS;
    public static final long secondTimeoutMillis = SmartPosApp.getProfile().blockedTaskNextTryError * DateUtils.HOUR_IN_MILLIS;
}
