package cz.cylelin.aevi.smartpos.profile;

import android.content.Context;
import android.content.res.Resources;

import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BankEnum;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Settings for one app profile. Resource defaults may be overridden by a properties asset named by
 * the profile, and instances are cached per file name.
 */
public class Profile {

    /**
     * Never evicted: there is one Profile per file name for the process lifetime.
     */
    private final static Map<String, Profile> cache = new HashMap<>();
    private final static String tag = LogUtils.getTag(Profile.class);

    public final BuildType buildType;
    public final boolean variableSymbolEnabled;
    public final VariableSymbol variableSymbol;
    public final boolean blockedTaskEnabled;
    public final boolean blockedTaskOnTransactionEnabled;
    public final long blockedTaskInterval;
    public final long blockedTaskNextTryError;
    public final boolean eftCloseBatchCheckEnabled;
    public final boolean eftUpdateCheckEnabled;
    public final int eftUpdateCheckInterval;
    public final int maxRetries;
    public final String packageSuffix;
    public final boolean parsed;

    private final String profileName;
    private final Urls urls;
    public String bugReportEmail;
    /*
     * Periods for deleting transaction logs. Deleting is disabled when the list is empty
     * or holds only 0.
     */
    private final List<Integer> deletePeriods;
    private final List<Contact> contacts = new ArrayList<>();
    private final List<CurrencyEnum> currencies = new ArrayList<>();
    private final List<BankEnum> banks = new ArrayList<>();
    private final int licenceFileId;
    private final LinkedHashMap<String, String> languages;
    private final Map<CurrencyEnum, BigDecimal[]> nominals;

    private Profile(Context context, String profileName) {
        // Must exist before initFromResources, which fills it.
        urls = new Urls();
        Resources resources = context.getResources();

        // Seeds the default contact, all currencies and all banks. A parsed profile may then
        // change these lists.
        initFromResources(resources);

        // The resource value is an ordinal of BuildType: 0 DEBUG, 1 UAT_TEST, 2 PRODUCTION. Any
        // other value throws ArrayIndexOutOfBoundsException.
        buildType = BuildType.values()[resources.getInteger(R.integer.build_type)];
        variableSymbolEnabled = resources.getBoolean(R.bool.app_variable_symbol);
        // Reads variableSymbolEnabled, so it must stay after that assignment.
        variableSymbol = createVariableSymbol(resources);
        blockedTaskEnabled = resources.getBoolean(R.bool.app_blocked_task_enabled);
        blockedTaskOnTransactionEnabled = resources.getBoolean(R.bool.app_blocked_task_on_transaction_enabled);
        blockedTaskInterval = resources.getInteger(R.integer.app_blocked_task_interval);
        blockedTaskNextTryError = resources.getInteger(R.integer.app_blocked_task_next_try_error);
        eftCloseBatchCheckEnabled = resources.getBoolean(R.bool.app_eft_close_batch_check_enabled);
        eftUpdateCheckEnabled = resources.getBoolean(R.bool.app_eft_update_check_enabled);
        eftUpdateCheckInterval = resources.getInteger(R.integer.app_eft_update_check_interval);
        maxRetries = resources.getInteger(R.integer.app_max_retries);

        String pProfileName = context.getString(R.string.app_profile);
        String pPackageSuffix = "";
        String pBugReportEmail = context.getString(R.string.bug_report_email);

        List<Integer> pDeletePeriods = ProfileParser.defaultDeletePeriods;
        int pLicenceFileId = 0;

        // Keys come from languageCodesValues and keep resource order. languageCodes must be at
        // least as long, or the loop throws.
        LinkedHashMap<String, String> pLanguages = new LinkedHashMap<>();
        String[] languageCodesValues = context.getResources().getStringArray(R.array.languageCodesValues);
        String[] languageCodes = context.getResources().getStringArray(R.array.languageCodes);
        for (int i = 0; i < languageCodesValues.length; i++) {
            pLanguages.put(languageCodesValues[i], languageCodes[i]);
        }

        Map<CurrencyEnum, BigDecimal[]> pNominals = new HashMap<>();

        // Results go into locals so every final field is assigned exactly once, whether parsing
        // succeeds, fails or is skipped.
        boolean pParsed = false;
        // "DEFAULT" skips the asset entirely and keeps every resource default.
        if (!"DEFAULT".equals(profileName)) {
            // The parser does all its reading in its constructor, so an IOException leaves every
            // field at its default and parsed false.
            try {
                String unknownValue = context.getString(R.string.unknown_value_text);
                ProfileParser profileParser = new ProfileParser(context, profileName, unknownValue, pBugReportEmail);

                // Parsed contacts replace the default one only if at least one was found.
                if (!profileParser.getContacts().isEmpty()) {
                    contacts.clear();
                    contacts.addAll(profileParser.getContacts());
                }
                this.currencies.removeAll(profileParser.getCurrencies());
                this.banks.removeAll(profileParser.getBanks());

                pProfileName = profileParser.getProfileName();
                pPackageSuffix = profileParser.getPackageSuffix();
                pBugReportEmail = profileParser.getBugReportEmail();
                pDeletePeriods = profileParser.getDeletePeriods();
                pLicenceFileId = profileParser.getLicenceFileId();

                for (String languageCode : profileParser.getDisabledLanguages())
                    pLanguages.remove(languageCode);

                pNominals.putAll(profileParser.getNominals());

                pParsed = true;
            } catch (IOException ex) {
                LogUtils.error(tag, "Unable to parse profile file '" + profileName + "'", ex);
            }
        } else {
            LogUtils.verbose(tag, "Default profile is set. No file will be parsed");
        }
        parsed = pParsed;
        this.profileName = pProfileName;
        this.packageSuffix = pPackageSuffix;
        this.bugReportEmail = pBugReportEmail;
        // Wrapped read-only. The default list is also fixed-size.
        this.deletePeriods = Collections.unmodifiableList(pDeletePeriods);
        this.licenceFileId = pLicenceFileId;
        this.languages = pLanguages;
        this.nominals = pNominals;
    }

    /**
     * The context of the first call for a file name builds the instance. Later calls get the
     * cached one whatever context they pass.
     */
    public static Profile getInstance(Context context, String fileName) {
        Profile profile = cache.get(fileName);
        if (profile == null) {
            profile = new Profile(context, fileName);
            cache.put(fileName, profile);
        }
        return profile;
    }

    private VariableSymbol createVariableSymbol(Resources resources) {
        return variableSymbolEnabled ? new VariableSymbol(
                resources.getInteger(R.integer.app_min_variable_symbol_length),
                resources.getInteger(R.integer.app_max_variable_symbol_length)) : null;
    }

    private void initFromResources(Resources res) {
        urls.setBlockCheckUrl(res.getString(R.string.block_check_url));
        urls.setMcmDirectUrlA(res.getString(R.string.mcm_direct_api_url_A));
        urls.setMcmDirectUrlB(res.getString(R.string.mcm_direct_api_url_B));
        contacts.add(createDefaultContact(res));
        currencies.addAll(Arrays.asList(CurrencyEnum.values()));
        banks.addAll(Arrays.asList(BankEnum.values()));
    }

    private Contact createDefaultContact(Resources res) {
        return new Contact(
                StringUtils.nullIfEmpty(res.getString(R.string.contact_wn_title)),
                null,
                StringUtils.nullIfEmpty(res.getString(R.string.contact_wn_phone_1)),
                null,
                StringUtils.nullIfEmpty(res.getString(R.string.contact_wn_phone_2)),
                StringUtils.nullIfEmpty(res.getString(R.string.contact_wn_email)),
                null,
                StringUtils.nullIfEmpty(res.getString(R.string.contact_wn_url))
        );
    }

    public List<Contact> getContacts() {
        return Collections.unmodifiableList(contacts);
    }

    /**
     * Throws for any currency without a nominals_ entry. The DEFAULT profile has none, so there it
     * always throws.
     */
    public BigDecimal[] getNominals(CurrencyEnum currencyCode) {
        BigDecimal[] values = nominals.get(currencyCode);
        if (values == null) {
            throw new NoSuchElementException("Profile does not contain nominals for currency " + currencyCode);
        }
        return values;
    }

    /**
     * Order and length follow the banks list, matching getBankCodes index for index.
     */
    public CharSequence[] getBankNames() {
        CharSequence[] names = new CharSequence[banks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = banks.get(i).name;
        }
        return names;
    }

    public CharSequence[] getBankCodes() {
        CharSequence[] codes = new CharSequence[banks.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = banks.get(i).code;
        }
        return codes;
    }

    public CharSequence[] getCurrencyNames() {
        CharSequence[] names = new CharSequence[currencies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = currencies.get(i).name();
        }
        return names;
    }

    /**
     * Numeric codes as strings, index-aligned with getCurrencyNames.
     */
    public CharSequence[] getCurrencyCodes() {
        CharSequence[] codes = new CharSequence[currencies.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = String.valueOf(currencies.get(i).getNumericCode());
        }
        return codes;
    }

    public CharSequence getProfileName() {
        return profileName;
    }

    public Urls getUrls() {
        return urls;
    }

    /**
     * Disabled for an empty list or exactly [0]. For example, [6, 12, -1] and [0, 6] are both
     * enabled.
     */
    public boolean isDeleteTransactionEnabled() {
        return !(deletePeriods.isEmpty() || (deletePeriods.size() == 1 && deletePeriods.get(0) == 0));
    }

    /**
     * Callers must check isDeleteTransactionEnabled first.
     */
    public List<Integer> getTransactionsDeletePeriods() {
        if (!isDeleteTransactionEnabled()) {
            throw new IllegalStateException(
                    "getTransactionsDeletePeriods called when isDeleteTransactionEnabled returned false.");
        }
        return deletePeriods;
    }

    /**
     * Zero means no licence resource, including a name that did not resolve.
     */
    public boolean hasLicenceFile() {
        return getLicenceFileId() != 0;
    }

    public int getLicenceFileId() {
        return licenceFileId;
    }

    public LinkedHashMap<String, String> getLanguages() {
        return languages;
    }
}
