/*
 * Reads one properties file from the app assets as UTF-8. It turns the file's keys into contacts,
 * currencies, banks, disabled languages, nominal values, names and a licence resource id.
 * Everything is parsed eagerly in the constructor in a fixed order, sharing one comma-separated
 * CSVParser, and the getters only return what was collected. Malformed URLs, currency codes,
 * acquirer codes and delete periods are rethrown as IOException, so a caller handles these parse
 * failures through one exception type.
 */
package cz.cylelin.aevi.smartpos.profile;

import android.content.Context;
import android.content.res.Resources;

import au.com.bytecode.opencsv.CSVParser;

import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BankEnum;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a profile properties file from the assets.
 */
class ProfileParser {

    /**
     * Used by Profile when no file is parsed; Arrays.asList gives a fixed-size list.
     */
    public final static List<Integer> defaultDeletePeriods = Arrays.asList(6, 12, -1);
    private final static String tag = LogUtils.getTag(ProfileParser.class);
    private final Properties properties;
    private final List<Contact> contacts = new ArrayList<>();
    private final List<CurrencyEnum> currencies = new ArrayList<>();
    private final List<BankEnum> banks = new ArrayList<>();
    private final List<Integer> deletePeriods = new ArrayList<>();
    private final List<String> disabledLanguages = new ArrayList<>();
    private final Map<CurrencyEnum, BigDecimal[]> nominals = new HashMap<>();
    private final String profileName;
    private final String packageSuffix;
    private final String bugReportEmail;
    /**
     * Stays 0 when licence_file_name is absent or empty.
     */
    private int licenceFileId;

    public ProfileParser(Context context, String fileName, String defaultProfileName, String defaultBugReportEmail) throws IOException {
        this.properties = loadProperties(context, fileName);
        parseContacts();
        CSVParser csvParser = new CSVParser(',');
        parseCurrencies(csvParser);
        parseBanks(csvParser);
        parseDisabledLanguages(csvParser);
        // The delete periods string comes from the delete_periods string resource, not from the
        // properties file.
        parseDeletePeriods(csvParser, context.getString(R.string.delete_periods));
        parseNominals(csvParser);

        // Absent keys fall back to the given defaults; the package suffix falls back to an empty
        // string.
        this.profileName = properties.getProperty("profile_name", defaultProfileName);
        this.packageSuffix = properties.getProperty("app_package_suffix", "");
        this.bugReportEmail = properties.getProperty("bug_report_email", defaultBugReportEmail);

        String fileNameFromProperties = properties.getProperty("licence_file_name", null);
        if (!StringUtils.isEmpty(fileNameFromProperties)) {
            // Looked up among raw resources of this package; an unknown name yields 0.
            this.licenceFileId = findRawResourceId(context, fileNameFromProperties);
        }
    }

    private int findRawResourceId(Context context, String resName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(resName, "raw", context.getPackageName());
    }

    /**
     * Reads the contact_N_* keys for index N. It returns null when contact_N_name is absent or
     * empty, and the other keys of that index are then ignored.
     */
    private Contact parseContact(int index) throws IOException {
        String companyTitle = properties.getProperty(String.format("contact_%d_name", index));
        Contact contact = null;
        String www = null;
        if (!StringUtils.isEmpty(companyTitle)) {
            try {

                String phone1Text = properties.getProperty(String.format(
                        "contact_%d_telephone_%d_text", index, 1));
                String phone1 = properties.getProperty(String.format(
                        "contact_%d_telephone_%d", index, 1));
                String phone2Text = properties.getProperty(String.format(
                        "contact_%d_telephone_%d_text", index, 2));
                String phone2 = properties.getProperty(String.format(
                        "contact_%d_telephone_%d", index, 2));

                String email = properties.getProperty(String.format("contact_%d_email", index));

                String wwwText = properties.getProperty(String.format("contact_%d_www_text", index));
                www = properties.getProperty(String.format("contact_%d_www", index));

                contact = new Contact(companyTitle,
                        phone1Text,
                        phone1,
                        phone2Text,
                        phone2,
                        email,
                        wwwText,
                        normalizeUrl(www));
            } catch (MalformedURLException quiet) {
                // Only the www value goes through URL parsing, so it is the one named in the
                // message.
                throw new IOException("Cannot parse " + www + " as valid url");
            }
        }

        return contact;
    }

    /**
     * An empty or missing URL becomes null instead of failing.
     */
    private String normalizeUrl(String url) throws MalformedURLException {
        return StringUtils.isEmpty(url) ? null : toUrl(url).toString();
    }

    /**
     * Looks for a key nominals_<NAME> for each CurrencyEnum constant. For example, the value
     * 100,200,500 becomes three BigDecimals in that order. Currencies without the key get no map
     * entry.
     */
    private void parseNominals(CSVParser csvParser) throws IOException {
        for (CurrencyEnum currency : CurrencyEnum.values()) {
            String propertyName = String.format("nominals_%s", currency.name());
            String propValue = properties.getProperty(propertyName, null);
            if (propValue != null) {
                String[] values = csvParser.parseLine(propValue);
                BigDecimal[] nominalsPerCurrency = new BigDecimal[values.length];
                for (int i = 0; i < values.length; i++) {
                    String nominal = values[i];
                    nominalsPerCurrency[i] = new BigDecimal(nominal);
                }
                this.nominals.put(currency, nominalsPerCurrency);
            }
        }
    }

    /**
     * An empty string leaves the list empty. Entries are trimmed, so "6, 12, -1" gives [6, 12,
     * -1]. A non-integer entry fails the whole parse.
     */
    private void parseDeletePeriods(CSVParser csvParser, String deletePeriodsString) throws IOException {
        if (!StringUtils.isEmpty(deletePeriodsString)) {
            for (String deletePeriodString : csvParser.parseLine(deletePeriodsString)) {
                try {
                    deletePeriods.add(Integer.valueOf(deletePeriodString.trim()));
                } catch (NumberFormatException quiet) {
                    throw new IOException("Cannot parse period from delete periods. Value '" + deletePeriodString + "'");
                }
            }
        }
    }

    private URL toUrl(String urlString) throws MalformedURLException {
        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            urlString = "http://" + urlString;
        }
        return new URL(urlString);
    }

    private Properties loadProperties(Context context, String fileName) throws IOException {
        // open throws IOException when the asset is missing, which reaches Profile's catch.
        InputStream is = context.getAssets().open(fileName);
        final Properties properties = new Properties();
        properties.load(new InputStreamReader(is, "UTF-8"));
        return properties;
    }

    private void parseDisabledLanguages(CSVParser csvParser) throws IOException {
        String languageCodesString = this.properties.getProperty("disabled_languages", null);
        if (!StringUtils.isEmpty(languageCodesString)) {
            // Tokens are stored as given, without trimming, and must match the language keys
            // Profile removes.
            String[] tokens = csvParser.parseLine(languageCodesString);
            disabledLanguages.addAll(Arrays.asList(tokens));
        }
    }

    private void parseBanks(CSVParser csvParser) throws IOException {
        parseBankCodes(csvParser);
    }

    private void parseCurrencies(CSVParser csvParser) throws IOException {
        parseCurrencyCodes(csvParser);
    }

    private void parseBankCodes(CSVParser csvParser) throws IOException {
        // mcmBankList holds comma-separated acquirer codes. Each is trimmed and mapped with
        // BankEnum.fromAcquirerCode; an IllegalArgumentException from that mapping is rethrown as
        // IOException.
        String bankCodesValue = properties.getProperty("mcmBankList");
        if (!StringUtils.isEmpty(bankCodesValue)) {
            for (String mcmBankCode : csvParser.parseLine(bankCodesValue)) {
                try {
                    BankEnum bank = BankEnum.fromAcquirerCode(mcmBankCode.trim());
                    banks.add(bank);
                } catch (IllegalArgumentException quiet) {
                    throw new IOException("Cannot parse code from acquirer code " + mcmBankCode, quiet);
                }
            }
        }
    }

    private void parseCurrencyCodes(CSVParser csvParser) throws IOException {
        // currenciesCodes holds comma-separated numeric codes. An entry that is not an integer
        // fails with IOException, and accepted codes keep file order.
        String currencyCodesValue = properties.getProperty("currenciesCodes");
        if (!StringUtils.isEmpty(currencyCodesValue)) {
            for (String numericCurrencyCode : csvParser.parseLine(currencyCodesValue)) {
                try {
                    int code = Integer.parseInt(numericCurrencyCode.trim());
                    CurrencyEnum ce = CurrencyEnum.fromNumericCode(code);
                    currencies.add(ce);
                } catch (NumberFormatException quiet) {
                    throw new IOException("Cannot parse currency code " + numericCurrencyCode + " as integer.", quiet);
                }
            }
        }
    }

    /**
     * Only indices 1 and 2 are read, so there are at most two contacts. A missing contact 1 does
     * not stop contact 2 from being added.
     */
    private void parseContacts() throws IOException {
        Contact contact = parseContact(1);
        if (contact != null) {
            contacts.add(contact);
        }
        contact = parseContact(2);
        if (contact != null) {
            contacts.add(contact);
        }
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<CurrencyEnum> getCurrencies() {
        return currencies;
    }

    public List<BankEnum> getBanks() {
        return banks;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getPackageSuffix() {
        return packageSuffix;
    }

    public String getBugReportEmail() {
        return bugReportEmail;
    }

    public List<Integer> getDeletePeriods() {
        return deletePeriods;
    }

    public int getLicenceFileId() {
        return licenceFileId;
    }

    public List<String> getDisabledLanguages() {
        return disabledLanguages;
    }

    public Map<CurrencyEnum, BigDecimal[]> getNominals() {
        return nominals;
    }
}
