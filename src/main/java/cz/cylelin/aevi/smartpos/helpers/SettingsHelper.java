package cz.cylelin.aevi.smartpos.helpers;

import android.content.SharedPreferences;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.core.ConstantsEFT;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.printing.CodePages;
import cz.cylelin.aevi.smartpos.printing.Manufacturer;
import cz.cylelin.aevi.smartpos.util.IcmpBluetooth;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton instance to work with settings
 */
public class SettingsHelper {

    private static final String logTag = LogUtils.getTag(SettingsHelper.class);

    private static SettingsHelper instance = null;

    /**
     * Get singleton instance of SettingsHelper
     * @return singleton instance
     */
    public static SettingsHelper getInstance() {
        // Created lazily on first call with no synchronization, so two threads calling this at
        // once for the first time can each build an instance; state lives in preferences, so both
        // copies read and write the same values.
        if (instance == null) {
            instance = new SettingsHelper();
        }
        return instance;
    }

    /**
     * Gets flag stating if app is synchronized with cloud services
     */
    public boolean isCloudSynchronized() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("is_cloud_synchronized", false);
    }

    /**
     * Gets interval of close batch notification
     */
    public int getCloseBatchNotifyInterval() {
        // The interval is kept as a string, so a stored value that is not a plain integer makes
        // parseInt throw NumberFormatException instead of falling back to the resource default.
        String val = SmartPosApp.getInstance().getPreferences().getString("prefCloseBatchNotifyInterval", null);
        // The resource default is used only when the key is absent; an empty stored string still
        // goes to parseInt and throws.
        return val == null ? SmartPosApp.getAppContext().getResources().getInteger(
                R.integer.app_eft_close_batch_check_interval) : Integer.parseInt(val);
    }

    /**
     * Gets SmartPOS version is out-of-date
     */
    public boolean isSmartPosOutOfDate() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("prefSmartPosOutOfDate", false);
    }

    /**
     * Gets type of activated external device; if none is stored and the activated
     * device address is an iCMP one, ICMP is stored and returned
     */
    public ExternalDevicesEnum getActivatedDeviceType() {
        ExternalDevicesEnum type = null;
        String val = SmartPosApp.getInstance().getPreferences().getString("externalDeviceTypePref", null);
        // Nothing stored: the type is inferred from the saved iCMP address, and ICMP is written
        // back so later calls take the valueOf branch. If the address is not an iCMP one, null is
        // returned and nothing is written.
        if (val == null) {
            // find out if the activated device is ICMP
            if (IcmpBluetooth.isIcmpMacAddress(getIcmpActivatedDeviceAddress())) {
                LogUtils.debug(logTag, "getActivatedDeviceType() in fallback mode \u2192 setting ICMP as device type");
                // This write happens inside a getter, so reading the type can change stored
                // preferences.
                setExternalDeviceType(ExternalDevicesEnum.ICMP);
                type = ExternalDevicesEnum.ICMP;
            }
        } else {
            // The stored text must match an enum constant name exactly; a renamed or removed
            // constant makes valueOf throw IllegalArgumentException.
            type = ExternalDevicesEnum.valueOf(val);
        }
        return type;
    }

    /**
     * Gets systems preferred host address
     */
    public String getHostAddress() {
        return SmartPosApp.getInstance().getPreferences().getString("prefHostAddress", ConstantsEFT.hostAddress);
    }

    /**
     * Gets systems preferred host port
     */
    public int getHostPort() {
        // The port is stored as a string; a non-numeric stored value throws NumberFormatException
        // here rather than falling back to the default.
        return Integer.parseInt(SmartPosApp.getInstance().getPreferences().getString("prefHostPort", ConstantsEFT.hostPort));
    }

    /**
     * Gets backup host address
     */
    public String getHostAddressBackup() {
        return SmartPosApp.getInstance().getPreferences().getString("prefHostAddressBackup", ConstantsEFT.backupHostAddress);
    }

    /**
     * Gets backup host port
     */
    public int getHostPortBackup() {
        // Same parsing rule as the primary port: a bad stored string throws instead of using the
        // default.
        return Integer.parseInt(SmartPosApp.getInstance().getPreferences().getString("prefHostPortBackup", ConstantsEFT.backupHostPort));
    }

    /**
     * Last set host SSL settings
     */
    public boolean isHostSsl() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("prefHostSsl", ConstantsEFT.hostSsl);
    }

    /**
     * Get value of terminal update request after closing batch
     * @return true if terminal update request should be sent; false otherwise
     */
    public boolean isCloseBatchTerminalUpdate() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("prefCloseBatchTerminalUpdate", true);
    }

    /**
     * Gets value of static property - device has flash
     */
    public int getDeviceFlash() {
        // Tri-state int: -1 means not yet determined; any other value is whatever setDeviceFlash
        // stored.
        return SmartPosApp.getInstance().getPreferences().getInt("device_has_flash", -1);
    }

    /**
     * Gets last VAT used by the user.
     */
    public String getLastUsedVat() {
        return SmartPosApp.getInstance().getPreferences().getString("last_used_vat", "");
    }

    /**
     * Gets name of predefined contacts profile
     */
    public String getContactsProfileName() {
        return SmartPosApp.getInstance().getPreferences().getString("contacts_profile_name", null);
    }

    /**
     * Gets delay in ms after camera is turned off and before next start of recognition
     */
    public long getCameraDelayValue() {
        return SmartPosApp.getInstance().getPreferences().getLong("camera_delay_value", 1500);
    }

    /**
     * Check if license was accepted
     */
    public boolean isLicenceAccepted() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("licence_accepted", false);
    }

    /**
     * Mark license as accepted
     */
    public void acceptLicence() {
        SmartPosApp.getInstance().getPreferences().edit().putBoolean("licence_accepted", true).apply();
        LogUtils.debug(logTag, "Setting licence accepted");
    }

    /**
     * Saves app version when DeviceAPI was last updated
     * @param versionCode version code of DeviceAPI app
     */
    public void setBackendTaskLastVersion(int versionCode) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putInt("prefBackendTaskLastVersion", versionCode)
                .apply();
        LogUtils.debugFormat(logTag, "Setting last DeviceAPI request app version code to '%d'", versionCode);
    }

    /**
     * Saves time interval between consecutive backend tasks
     * @param millis time interval in milliseconds
     */
    public void setBackendTaskInterval(long millis) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putLong("prefBackendTaskInterval", millis)
                .apply();
    }

    /**
     * Sets country of company
     * @param countryEnum country of company
     */
    public void setCompanyCountry(CountryEnum countryEnum) {
        CountryEnum oldValue = getCompanyCountry();
        // The write and the log happen only on a real change, so setting the same country again
        // does nothing.
        if (oldValue != countryEnum) {
            SmartPosApp.getInstance().getPreferences()
                    .edit()
                    .putString("company_country", countryEnum.name())
                    .apply();
            LogUtils.debugFormat(logTag, "Setting company country from '%s' to '%s'", oldValue, countryEnum);
        }
    }

    /**
     * Sets last VatItem used.
     */
    public void setLastUsedVat(VatItem vat) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putString("last_used_vat", vat.getUid())
                .apply();
        LogUtils.debug(logTag, "Setting 'last_used_vat' to " + vat);
    }

    /**
     * Sets manufacturer of external printer
     * @param manufacturer printer manufacturer
     */
    public void setExternalPrinterManufacturer(Manufacturer manufacturer) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putInt("prefExternalPrinterManufacturer", manufacturer.ordinal())
                .apply();
        LogUtils.debugFormat(logTag, "Saving HW printer manufacturer '%d'", manufacturer.ordinal());
    }

    /**
     * Sets type of external device type
     * @param deviceType type name or null if there is no external device
     */
    public void setExternalDeviceType(ExternalDevicesEnum deviceType) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putString("externalDeviceTypePref", deviceType == null ? null : deviceType.name())
                .apply();
    }

    /**
     * Sets address of iCMP Bluetooth device
     */
    public void setIcmpActivatedDeviceAddress(String address) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putString("prefIcmpActivatedDeviceAddress", address)
                .apply();
    }

    /**
     * Sets payment description history
     */
    public void setPaymentDescriptionHistory(List<String> descriptionHistory) {
        SharedPreferences preferences = SmartPosApp.getInstance().getPreferences();
        // Stored as a JSON array string; getPaymentDescriptionHistory parses it back and returns
        // an empty list when it is missing or cannot be parsed.
        String value = new JSONArray(descriptionHistory).toString();
        preferences.edit().putString("payment_description_history", value).apply();
        LogUtils.debug(logTag, "Saving payment descriptions history. Value=" + value);
    }

    /**
     * Sets cash receipt logo
     */
    public void setReceiptLogo(boolean value) {
        SmartPosApp.getInstance().getPreferences().edit().putBoolean("receipt_logo", value).apply();
        LogUtils.debug(logTag, "Set cash receipt logo to '" + value + "'");
    }

    /**
     * Gets terminal ID of currently active device thru bluetooth or USB
     * @return TID or {@code null} if no device activated
     */
    public String getActiveExternalDeviceTerminalId() {
        return SmartPosApp.getInstance().getPreferences()
                .getString("prefTerminalIdOfActiveExternalDevice", null);
    }

    /**
     * Sets value of static property - device has flash
     */
    public void setDeviceFlash(int value) {
        SmartPosApp.getInstance().getPreferences().edit().putInt("device_has_flash", value).apply();
        LogUtils.debug(logTag, "Setting 'device_has_flash' to " + value);
    }

    /**
     * Sets time of last backend task completion
     * @param millis time in milliseconds
     */
    public void setBackendTaskLastSuccess(long millis) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putLong("prefBackendTaskLastSuccess", millis)
                .apply();
    }

    /**
     * Saves terminal ID of currently active device thru bluetooth or USB
     * @param terminalId active device terminal ID
     */
    public void setActiveExternalDeviceTerminalId(String terminalId) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putString("prefTerminalIdOfActiveExternalDevice", terminalId)
                .apply();
        LogUtils.debugFormat(logTag, "Saving new terminalID '%s'", terminalId);
    }

    /**
     * Set flag informing about if wizard should be started.
     */
    public void setWizardRequired(boolean required) {
        SmartPosApp.getInstance().getPreferences().edit().putBoolean("is_wizard_required", required).apply();
    }

    /**
     * Sets delay in ms after camera is turned off and before next start of recognition
     */
    public void setCameraDelayValue(long delay) {
        SmartPosApp.getInstance().getPreferences().edit().putLong("camera_delay_value", delay).apply();
        LogUtils.debug(logTag, "Setting 'camera_delay_value' to '" + delay + "'");
    }

    /**
     * Set company ICO, CIN or registration number
     */
    public void setCompanyIco(String ico) {
        SmartPosApp.getInstance().getPreferences().edit().putString("company_ico", ico).apply();
    }

    /**
     * Sets whether to allow printing on external printer
     */
    public void setPrintAllowed(boolean printAllowed) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putBoolean("prefPrintAllowed", printAllowed)
                .apply();
        LogUtils.debugFormat(logTag, "Saving HW printing allowed '%b'", printAllowed);
    }

    /**
     * Gets whether printing on external printer is allowed
     */
    public boolean isPrintAllowed() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("prefPrintAllowed", false);
    }

    /**
     * Sets company DIC, TIN or registration number
     */
    public void setCompanyDic(String dic) {
        SmartPosApp.getInstance().getPreferences().edit().putString("company_dic", dic).apply();
    }

    /**
     * Sets whether to allow MCMobile payments
     */
    public void setMcmActivated(boolean activated) {
        SharedPreferences preferencesMcm = SmartPosApp.getInstance().getPreferences();
        preferencesMcm.edit().putBoolean("prefMcmIsActivated", activated).apply();
        LogUtils.debug(logTag, "Setting MCMobile acceptance " + (activated ? "allowed" : "disabled"));
    }

    /**
     * Check, were all settings for external printer set
     */
    public boolean isPrinterConfigured() {
        // All four conditions must hold; an empty name or address counts the same as one that was
        // never set.
        return (isPrintAllowed() &&
                !StringUtils.isEmpty(getExternalPrinterName()) &&
                !StringUtils.isEmpty(getExternalPrinterAddress()) &&
                getExternalPrinterManufacturer() != null);
    }

    /**
     * Gets payment description history
     */
    public ArrayList<String> getPaymentDescriptionHistory() {
        SharedPreferences preferences = SmartPosApp.getInstance().getPreferences();
        String savedValue = preferences.getString("payment_description_history", "");
        ArrayList<String> result;
        // A missing key and an empty stored string are handled alike and both give an empty,
        // modifiable list.
        if (StringUtils.isEmpty(savedValue)) {
            LogUtils.verbose(logTag, "Saved value of PAYMENT_DESCRIPTION_HISTORY is empty. Returning empty list.");
            result = new ArrayList<String>();

        } else {
            try {
                JSONArray array = new JSONArray(savedValue);
                result = new ArrayList<String>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.getString(i));
                }
            } catch (JSONException e) {
                LogUtils.error(logTag, "An exception thrown when parsing payment history from settings. Saved value '" + savedValue +
                        "'. Returning empty list.", e);
                result = new ArrayList<String>();
            }
        }
        return result;
    }

    /**
     * Sets name of external printer
     * @param name printer name
     */
    public void setExternalPrinterName(String name) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putString("prefExternalPrinterName", name)
                .apply();
        LogUtils.debugFormat(logTag, "Saving HW printer name '%s'", name);
    }

    /**
     * Sets whether to allow embedded card payments
     */
    public void setCardsActivated(boolean activated) {
        SharedPreferences preferencesCards = SmartPosApp.getInstance().getPreferences();
        preferencesCards.edit().putBoolean("prefCardsIsActivated", activated).apply();
        LogUtils.debug(logTag, "Setting credit cards acceptance " + (activated ? "allowed" : "disabled"));
    }

    /**
     * Gets country of company
     */
    public CountryEnum getCompanyCountry() {
        String countryValue = SmartPosApp.getInstance().getPreferences().getString("company_country", null);
        // Null when no country is stored; an unknown stored name makes valueOf throw
        // IllegalArgumentException.
        return countryValue != null ? CountryEnum.valueOf(countryValue) : null;
    }

    /**
     * Sets address of external printer
     * @param address printer address
     */
    public void setExternalPrinterAddress(String address) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putString("prefExternalPrinterAddress", address)
                .apply();
        LogUtils.debugFormat(logTag, "Saving HW printer address '%s'", address);
    }

    /**
     * Set flag informing about if merchant is a VAT taxpayer.
     */
    public void setVatTaxpayer(boolean isVatTaxpayer) {
        SmartPosApp.getInstance().getPreferences().edit().putBoolean("is_vat_taxpayer", isVatTaxpayer).apply();
        LogUtils.debugFormat(logTag, "Setting merchant to be %s a VAT tax payer", isVatTaxpayer ? "" : "not");
    }

    /**
     * Sets code page number of external printer
     * @param codePageNumber code page number
     */
    public void setExternalPrinterCodePage(String codePageNumber) {
        SmartPosApp.getInstance().getPreferences()
                .edit()
                .putString("prefExternalPrinterCodePage", codePageNumber)
                .apply();
        LogUtils.debugFormat(logTag, "Saving HW printer code page '%s'", codePageNumber);
    }

    /**
     * Sets SmartPOS blocked
     */
    public void setSmartPosBlocked(boolean blocked) {
        SharedPreferences preferencesBlocked = SmartPosApp.getInstance().getPreferences();
        preferencesBlocked.edit().putBoolean("prefSmartPosIsBlocked", blocked).apply();
        LogUtils.debugFormat(logTag, "Setting SmartPOS %s", blocked ? "blocked" : "unblocked");
    }

    /**
     * Should the wizard run.
     */
    public boolean isWizardRequired() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("is_wizard_required", true);
    }

    /**
     * Set name of the currently logged on merchant
     */
    public void setMerchantName(String merchantName) {
        SmartPosApp.getInstance().getPreferences().edit().putString("currentMerchant", merchantName).apply();
        LogUtils.debugFormat(logTag, "Setting merchant name to '%s'", merchantName);
    }

    /**
     * Sets flag stating if app is synchronized with cloud services
     */
    public void setCloudSynchronized(boolean cloudSynchronized) {
        SmartPosApp.getInstance().getPreferences().edit().putBoolean("is_cloud_synchronized", cloudSynchronized).apply();
    }

    /**
     * Gets cash receipt logo
     */
    public boolean isReceiptLogo() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("receipt_logo", false);
    }

    /**
     * Gets company ICO, CIN or registration number
     */
    public String getCompanyIco() {
        return SmartPosApp.getInstance().getPreferences().getString("company_ico", null);
    }

    /**
     * Sets name of predefined contacts profile
     */
    public void setContactsProfileName(String name) {
        SmartPosApp.getInstance().getPreferences().edit().putString("contacts_profile_name", name).apply();
        LogUtils.debug(logTag, "Setting 'contacts_profile_name' to '" + name + "'");
    }

    /**
     * Sets SmartPOS version out-of-date
     */
    public void setSmartPosOutOfDate(boolean outOfDate) {
        SharedPreferences preferencesBlocked = SmartPosApp.getInstance().getPreferences();
        preferencesBlocked.edit().putBoolean("prefSmartPosOutOfDate", outOfDate).apply();
        LogUtils.debugFormat(logTag, "Setting SmartPOS %s out-of-date", outOfDate ? "" : "not");
    }

    /**
     * Gets company DIC, TIN or registration number
     */
    public String getCompanyDic() {
        return SmartPosApp.getInstance().getPreferences().getString("company_dic", null);
    }

    /**
     * Gets name of activated external printer
     */
    public String getExternalPrinterName() {
        return SmartPosApp.getInstance().getPreferences().getString("prefExternalPrinterName", null);
    }

    /**
     * Gets manufacturer of activated external printer, or null if the stored index is out of range
     */
    public Manufacturer getExternalPrinterManufacturer() {
        SharedPreferences preferences = SmartPosApp.getInstance().getPreferences();
        // Out-of-range index gives null, which isPrinterConfigured treats as not configured. A
        // missing key defaults to 0, so with no saved value the first Manufacturer constant is
        // returned, never null. A negative stored int would throw ArrayIndexOutOfBoundsException.
        return preferences.getInt("prefExternalPrinterManufacturer", 0) >= Manufacturer.values().length ? null :
                Manufacturer.values()[preferences.getInt("prefExternalPrinterManufacturer", 0)];
    }

    /**
     * Gets address of activated external printer
     */
    public String getExternalPrinterAddress() {
        return SmartPosApp.getInstance().getPreferences().getString("prefExternalPrinterAddress", null);
    }

    /**
     * Gets code pages per manufacturer of activated external printer
     */
    public HashMap<Manufacturer, Byte> getExternalPrinterCodePages() {
        // The default table name is used until a code page is saved, and it must be a name
        // CodePages.getCodeTable knows.
        String codeTableName = SmartPosApp.getInstance().getPreferences().getString("prefExternalPrinterCodePage", "Czech/Slovak");
        return CodePages.getCodeTable(codeTableName);
    }

    /**
     * Gets code page name of activated external printer
     */
    public String getExternalPrinterCodePage() {
        String codeTableName = SmartPosApp.getInstance().getPreferences().getString("prefExternalPrinterCodePage", "Czech/Slovak");
        return codeTableName;
    }

    /**
     * Gets address of iCMP Bluetooth device
     */
    public String getIcmpActivatedDeviceAddress() {
        return SmartPosApp.getInstance().getPreferences().getString("prefIcmpActivatedDeviceAddress", null);
    }

    /**
     * Gets whether MCMobile payments are activated
     */
    public boolean isMcmActivated() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("prefMcmIsActivated", false);
    }

    /**
     * Gets value if merchant is VAT taxpayer
     */
    public boolean isVatTaxpayer() {
        // The fallback comes from a resource so it matches the wizard's default taxpayer choice
        // until the user saves one.
        return SmartPosApp.getInstance().getPreferences().getBoolean("is_vat_taxpayer",
                SmartPosApp.getAppContext().getResources().getBoolean(R.bool.wizard_default_vat_tax_payer));
    }

    /**
     * Gets whether embedded card payments are activated
     */
    public boolean isCardsActivated() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("prefCardsIsActivated", false);
    }

    /**
     * Checks, if iCMP device is activated already
     */
    public boolean isIcmpEnabled() {
        return SmartPosApp.getInstance().getPreferences().getBoolean("prefIcmpEnabled", false);
    }

    /**
     * Updates preferences accordingly after successful iCMP activation
     * (set isEnabled to true and save activation timestamp)
     */
    public void activateIcmp() {
        SharedPreferences preferences = SmartPosApp.getInstance().getPreferences();
        // The flag and the timestamp go in two separate apply calls, so the two writes are not
        // atomic with each other.
        preferences.edit().putBoolean("prefIcmpEnabled", true).apply();
        LogUtils.debug(logTag, "Setting iCMP activated");
        setIcmpActivationDate(preferences);
    }

    /**
     * Gets name of currently logged in merchant
     */
    public String getMerchantName() {
        SharedPreferences preferences = SmartPosApp.getInstance().getPreferences();
        return preferences.getString("currentMerchant", "");
    }

    /**
     * Gets whether SmartPOS is blocked
     */
    public boolean isSmartPosBlocked() {
        SharedPreferences preferencesBlocked = SmartPosApp.getInstance().getPreferences();
        return preferencesBlocked.getBoolean("prefSmartPosIsBlocked", false);
    }

    /**
     * Gets time interval between consecutive backend tasks
     */
    public long getBackendTaskInterval() {
        return SmartPosApp.getInstance().getPreferences().getLong("prefBackendTaskInterval", 0);
    }

    /**
     * Gets time of last backend task completion
     */
    public long getBackendTaskLastSuccess() {
        return SmartPosApp.getInstance().getPreferences().getLong("prefBackendTaskLastSuccess", 0);
    }

    /**
     * Gets app version when DeviceAPI was last updated
     * @return version code of DeviceAPI app or -1 if not set yet
     */
    public int getBackendTaskLastVersion() {
        return SmartPosApp.getInstance().getPreferences().getInt("prefBackendTaskLastVersion", -1);
    }

    /**
     * Updates iCMP last activation date to current time
     * @param prefs shared preferences for app
     */
    private void setIcmpActivationDate(SharedPreferences prefs) {
        // Wall-clock epoch milliseconds, so a change to the device clock shifts the recorded time.
        prefs.edit().putLong("prefIcmpActivationDate", new Date().getTime()).apply();
    }
}
