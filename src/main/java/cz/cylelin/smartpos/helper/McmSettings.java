/*
 * Reads the mobile-payment settings from the default shared preferences and builds the service
 * endpoints from them. Two base URLs, A and B, are stored, and a current-location preference picks
 * which one getBalancerUrl returns. switchBalancerLocation flips that choice, so every URI built
 * afterwards points to the other base. Time settings stored as seconds in text are converted to
 * milliseconds as int. Each getter reads the preferences anew, so a changed setting applies on the
 * next call.
 */
package cz.cylelin.smartpos.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.cylelin.smartpos.DirectApiLocationsEnum;
import cz.cylelin.smartpos.core.Constants;
import cz.cylelin.smartpos.util.LogUtils;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class McmSettings {

    private static final String TAG = McmSettings.class.getSimpleName();

    private static McmSettings instance;

    public static McmSettings getInstance(){
        if(instance==null){
            instance = new McmSettings();
        }
        return instance;
    }

    /**
     * Any stored location other than the name of LOCATION_A, including an unknown one, selects URL
     * B; the returned URL is null when that key is not set.
     */
    private String getBalancerUrl(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currentLocation = sharedPreferences.getString("prefMcmCurrentBalancerLocation", DirectApiLocationsEnum.LOCATION_A.name());

        return currentLocation.equals(DirectApiLocationsEnum.LOCATION_A.name()) ?
                sharedPreferences.getString("prefMcmDirectApiUrlA", null) :
                sharedPreferences.getString("prefMcmDirectApiUrlB", null);
    }

    public int getTransactionValidityMillis(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Stored as text; the default "120" gives 120 s, i.e. 120000 ms, and a non-numeric value
        // throws NumberFormatException.
        Long validityInSeconds = new Long(sharedPreferences.getString("prefMcmTransactionValidity", "120"));
        Long validityInMillis = TimeUnit.SECONDS.toMillis(validityInSeconds);

        // Narrowing to int keeps values up to about 2147483 s exact; larger ones wrap around.
        return Long.valueOf(validityInMillis).intValue();
    }

    public void setBalancerLocation(SharedPreferences sharedPreferences, DirectApiLocationsEnum location) {
        // apply saves asynchronously, but the in-memory preferences hold the new value at once, so
        // a following getBalancerUrl already uses it.
        sharedPreferences.edit()
                .putString("prefMcmCurrentBalancerLocation", location.name())
                .apply();
    }

    public int getReversalTimeoutMillis(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The default "140" gives 140 s, i.e. 140000 ms.
        Long reversalTimeoutInSeconds = new Long(sharedPreferences.getString("prefMcmReversalTimeout", "140"));
        Long reversalTimeoutInMillis = TimeUnit.SECONDS.toMillis(reversalTimeoutInSeconds);

        return Long.valueOf(reversalTimeoutInMillis).intValue();
    }

    /**
     * Always 135 s from Constants.Mcm.timeout, i.e. 135000 ms; the preferences are not consulted.
     */
    public int getTimeoutMillis(Context context) {
        Long timeoutInSeconds = Constants.Mcm.timeout;
        Long timeoutInMillis = TimeUnit.SECONDS.toMillis(timeoutInSeconds);

        return Long.valueOf(timeoutInMillis).intValue();
    }

    public String getSecretToken(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getString("prefMcmSecretToken", null);
    }

    public String getMerchantId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("prefMcmMerchantId", null);
    }

    public String getAcquirerCode(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("prefMcmAquirerCode", null);
    }

    public String getTerminalId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("prefMcmTerminalId", null);
    }

    /**
     * SneakyThrows rethrows a URISyntaxException from a malformed base URL as unchecked, with no
     * throws clause.
     */
    @SneakyThrows
    public URI getRegisterPaymentUri(Context context) {
        StringBuilder urlBuilder = new StringBuilder();
        // The operation name is appended with no separator, so the stored base URL must end with a
        // slash to form a proper path.
        urlBuilder.append(getBalancerUrl(context));
        urlBuilder.append("registerPayment");

        URI uri = new URI(urlBuilder.toString());
        LogUtils.info(TAG, String.format("Direct API current URL : %s", urlBuilder.toString()));
        return uri;
    }

    @SneakyThrows
    public URI getPaymentStatusUri(Context context) {
        String url = getBalancerUrl(context) + "getPaymentStatus";
        URI uri = new URI(url);
        return uri;
    }

    @SneakyThrows
    public URI getReversePaymentUri(Context context) {
        String url = getBalancerUrl(context) + "reversePayment";
        URI uri = new URI(url);

        return uri;
    }

    /**
     * Toggles A to B and anything else to A, e.g. an unset preference counts as A and becomes B.
     */
    public void switchBalancerLocation(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currentLocation = sharedPreferences.getString("prefMcmCurrentBalancerLocation", DirectApiLocationsEnum.LOCATION_A.name());
        if(currentLocation.equals(DirectApiLocationsEnum.LOCATION_A.name())) {
            setBalancerLocation(sharedPreferences,DirectApiLocationsEnum.LOCATION_B);
            LogUtils.debug(TAG, String.format("Direct API switch to: %s", DirectApiLocationsEnum.LOCATION_B.name()));
        }
        else {
            setBalancerLocation(sharedPreferences,DirectApiLocationsEnum.LOCATION_A);
            LogUtils.debug(TAG, String.format("Direct API switch to: %s", DirectApiLocationsEnum.LOCATION_A.name()));
        }
    }
}
