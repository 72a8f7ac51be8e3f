/*
 * Application subclass that sets up the POS app when the process starts. It installs itself as the
 * default uncaught-exception handler and fills the static instance, context and profile accessors.
 * It then runs setup in a fixed order: app lock, balancer location, language, file logging, direct
 * API URLs and background services. It listens to the default shared preferences, rebuilds the
 * cached PMG host settings and posts a HostUrlChanged event when a host key changes. The nested
 * log wrapper sends LogUtils output into rotating java.util.logging files formatted by
 * SimpleAndroidFormatter.
 */
package cz.cylelin.aevi.smartpos.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cz.cylelin.aevi.smartpos.core.ConstantsEFT;
import cz.cylelin.aevi.smartpos.helpers.DeviceApiHelper;
import cz.cylelin.aevi.smartpos.helpers.DeviceStateListenerHelper;
import cz.cylelin.aevi.smartpos.helpers.McmServicesHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.payment.card.PaymentIcmpActivity;
import cz.cylelin.aevi.smartpos.payment.cash.PaymentCashActivity;
import cz.cylelin.aevi.smartpos.profile.BuildType;
import cz.cylelin.aevi.smartpos.profile.Profile;
import cz.cylelin.aevi.smartpos.profile.Urls;
import cz.cylelin.aevi.smartpos.security.AppLockManager;
import cz.cylelin.aevi.smartpos.transactions.history.TransactionDetailsActivity;
import cz.cylelin.aevi.smartpos.transactions.history.TransactionsListActivity;
import cz.cylelin.aevi.smartpos.transactions.sales.SalesActivity;
import cz.cylelin.aevi.smartpos.ui.activity.BarScannerActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CalculatorActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.activity.ContactsActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.FileExplorer;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentMcmActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsIcmpActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsMcmActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsPrintingActivity;
import cz.cylelin.aevi.smartpos.util.DeviceInfoUtils;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.aevi.smartpos.wizard.LicenceActivity;
import cz.cylelin.aevi.smartpos.wizard.WizardActivity;
import cz.cylelin.smartpos.DirectApiLocationsEnum;
import cz.cylelin.smartpos.PmgHostEnvironmentType;
import cz.cylelin.smartpos.bus.HostUrlChanged;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.helper.McmSettings;
import cz.cylelin.smartpos.model.PmgHostSettings;
import cz.cylelin.smartpos.util.LogUtils;
import cz.cylelin.smartpos.util.LogUtils$LogWrapper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class SmartPosApp extends Application implements SharedPreferences.OnSharedPreferenceChangeListener, Thread.UncaughtExceptionHandler {

    private static final String logTag = LogUtils.getTag(SmartPosApp.class);

    public boolean enabled = false;

    /**
     * These three statics stay null until onCreate assigns them, so the static getters must not be
     * used before the Application is created.
     */
    private static SmartPosApp instance;
    private static Profile profile;
    private static Context appContext;

    /**
     * Lazily built by getHostSettings and reset by onSharedPreferenceChanged whenever a
     * host-related preference changes.
     */
    private PmgHostSettings hostSettings;

    /**
     * The handler that was installed before this one; uncaughtException passes every crash on to
     * it after logging.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private File logDirectory;
    private SmartPosLogWrapper logWrapper;


    public static SmartPosApp getInstance() {
        return instance;
    }

    /**
     * Changes the shared Configuration object in place and pushes it back through
     * updateConfiguration, which affects resources loaded from the application context afterwards.
     */
    public static void setLanguage(String language) {
        Resources resources = getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(language);
        resources.updateConfiguration(config, metrics);
    }

    public static Profile getProfile() {
        return profile;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The order matters. initLogging builds SmartPosLogWrapper, which calls
     * getInstance().getLogDirectory() and so needs instance and profile to be set already.
     * Anything the first three steps log happens before this wrapper is installed.
     */
    private void initialize() {

        initAppLock();

        initBalancerLocation();

        applyLanguage();

        initLogging();

        storeDirectApiUrls();

        startServices();
    }

    private void initAppLock() {
        AppLockManager.getInstance().init(this);
        AppLockManager.getInstance().getAppLock().setActivityClassNames(getActivityClassNames());
    }

    private String getLogFileName() {
        // Appending the profile's packageSuffix gives each profile its own log folder.
        return "smartPOS_logs" + getProfile().packageSuffix;
    }

    private void initLogging() {
        // Closes any earlier file handler so a repeated call does not leave the old log files
        // open.
        if (logWrapper != null && logWrapper.fileHandler != null) {
            logWrapper.fileHandler.close();
            logWrapper = null;
        }
        logWrapper = new SmartPosLogWrapper();
        LogUtils.setWrapper(logWrapper);
        LogUtils.debug(SmartPosLogWrapper.tag, logWrapper.getInitMessage());
    }

    private void startServices() {
        if (SettingsHelper.getInstance().isMcmActivated()) {
            McmServicesHelper.getInstance().start(getApplicationContext());
        }
        if (ConstantsEFT.isConnectionConfigured()) {
            // The returned instance is discarded; the call is made only for the side effect of
            // creating the singleton.
            DeviceStateListenerHelper.getInstance();
        }
    }

    private void storeDirectApiUrls() {
        // Runs at every start, so the stored direct API URLs always match the current profile and
        // overwrite any earlier values. The two edits are committed separately with apply, which
        // writes to disk asynchronously.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Urls urls = getProfile().getUrls();
        sharedPrefs.edit().putString("prefMcmDirectApiUrlA", urls.getMcmDirectUrlA()).apply();
        sharedPrefs.edit().putString("prefMcmDirectApiUrlB", urls.getMcmDirectUrlB()).apply();
    }

    private void initBalancerLocation() {
        // set the balancer location when none is stored yet
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only an absent key triggers the default. An existing stored location, A or otherwise, is
        // kept across restarts.
        String balancerLocation = sharedPrefs.getString("prefMcmCurrentBalancerLocation", null);
        if (balancerLocation == null) {
            McmSettings.getInstance().setBalancerLocation(sharedPrefs, DirectApiLocationsEnum.LOCATION_A);
        }
    }

    private void applyLanguage() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String defaultLanguageCode = getDefaultLanguage();
        // A language the user has saved wins over the computed default.
        final String languageCode = preferences.getString("prefLanguageCode", defaultLanguageCode);
        setLanguage(languageCode);
    }

    private String getDefaultLanguage() {
        // Order of choice: the non-empty default_language resource, then the device language if it
        // is a key of the profile's languages, then "en". For example, with an empty resource,
        // device language "cs" and profile keys {en, cs}, the result is "cs"; with device language
        // "de" it falls back to "en".
        String defaultConfiguredLanguage = getString(R.string.default_language);
        if (StringUtils.isEmpty(defaultConfiguredLanguage)) {
            final String currentLangCode = Locale.getDefault().getLanguage();
            final Map<String, ?> languages = getProfile().getLanguages();
            for (String language : languages.keySet()) {
                if (language.equals(currentLangCode)) {
                    return language;
                }
            }
            return "en";
        }
        return defaultConfiguredLanguage;
    }

    private String[] getActivityClassNames() {
        // Class names of the activities handed to the app lock manager.
        return new String[] {
                CalculatorActivity.class.getName(),
                DashboardActivity.class.getName(),
                CheckoutActivity.class.getName(),
                ContactsActivity.class.getName(),
                InventoryActivity.class.getName(),
                PaymentIcmpActivity.class.getName(),
                PaymentMcmActivity.class.getName(),
                SettingsActivity.class.getName(),
                SettingsIcmpActivity.class.getName(),
                SettingsMcmActivity.class.getName(),
                SalesActivity.class.getName(),
                TransactionDetailsActivity.class.getName(),
                TransactionsListActivity.class.getName(),
                PaymentCashActivity.class.getName(),
                OverviewActivity.class.getName(),
                SettingsPrintingActivity.class.getName(),
                SalesActivity.class.getName(),
                WizardActivity.class.getName(),
                LicenceActivity.class.getName(),
                FileExplorer.class.getName(),
                BarScannerActivity.class.getName()
        };
    }

    private PmgHostEnvironmentType getPmgEnvironmentType() {
        // The profile's build type is the starting value. Outside PRODUCTION, the
        // prefServerCertificate preference may replace it with another BuildType constant named by
        // its string.
        BuildType buildType = getProfile().buildType;
        if (buildType != BuildType.PRODUCTION) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String str = sp.getString("prefServerCertificate", "");
            try {
                // An empty or unknown string throws IllegalArgumentException. The warning is
                // logged and the profile's build type is kept. For example, a DEBUG profile with
                // the stored value "PRODUCTION" resolves to the PRODUCTION environment.
                buildType = BuildType.valueOf(str);
            } catch (IllegalArgumentException e) {
                LogUtils.warn(logTag, "Unknown BuildType for value '" + str + "'. Using '" + buildType + "'");
            }
        }
        // DEBUG and UAT_TEST go to the UAT host environment. PRODUCTION and any other constant go
        // to PRODUCTION.
        switch (buildType) {
            case DEBUG:
            case UAT_TEST:
                return PmgHostEnvironmentType.UAT;
            case PRODUCTION:
            default:
                return PmgHostEnvironmentType.PRODUCTION;
        }
    }

    public File getLogDirectory() {
        if (logDirectory == null) {
            // Cached after the first call. It needs the profile for the folder name and lives
            // under external storage.
            logDirectory = new File(Environment.getExternalStorageDirectory(), getLogFileName());
        }
        return logDirectory;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * Synchronized, so concurrent callers build at most one cached instance.
     */
    public synchronized PmgHostSettings getHostSettings() {
        if (hostSettings == null) {
            final SettingsHelper settingsHelper = SettingsHelper.getInstance();
            // With no host address, a new simulator default is returned on every call and the
            // field is not set, so the check runs again next time.
            if (StringUtils.isEmpty(settingsHelper.getHostAddress())) {
                // Return default - local simulator
                return new PmgHostSettings("192.168.1.2", 80, false,
                        PmgHostEnvironmentType.SIMULATOR);
            } else {
                // Primary and backup URLs share the same SSL flag and the same environment type
                // resolved by getPmgEnvironmentType.
                PmgHostSettings.HostSenderUrl senderUrl = new PmgHostSettings.HostSenderUrl(settingsHelper.getHostAddress(), settingsHelper.getHostPort(), settingsHelper.isHostSsl(), getPmgEnvironmentType());
                // A backup URL is added only when a backup address is configured; the backup port
                // is read only in that case.
                if (StringUtils.isEmpty(settingsHelper.getHostAddressBackup())) {
                    hostSettings = new PmgHostSettings(senderUrl);
                } else {
                    PmgHostSettings.HostSenderUrl backupSenderUrl = new PmgHostSettings.HostSenderUrl(settingsHelper.getHostAddressBackup(), settingsHelper.getHostPortBackup(), settingsHelper.isHostSsl(), getPmgEnvironmentType());
                    hostSettings = new PmgHostSettings(senderUrl, backupSenderUrl);
                }
            }
        }
        return hostSettings;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app's chosen locale after the system delivers a new configuration, which
        // would otherwise carry the system locale.
        applyLanguage();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Saved before replacing, so uncaughtException can still delegate to the previous handler.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // These are set before initialize because its steps read getProfile(), getInstance() and
        // the application context.
        instance = this;
        appContext = getApplicationContext();
        final String appProfile = getString(R.string.app_profile);
        profile = Profile.getInstance(appContext, appProfile);

        // the MCM request signing key is kept in a BKS keystore
        java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

        // do various initializations
        initialize();

        final PackageInfo packageInfo;
        // Registered after initialize, so the preference writes made during setup, such as the
        // direct API URLs and the balancer location, do not reach onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        try {
            packageInfo = DeviceInfoUtils.getPackageInfo(this);
            int versionCode = packageInfo.versionCode;
            int lastSavedVersionCode = SettingsHelper.getInstance().getBackendTaskLastVersion();
            // A stored version different from the running versionCode, as after an app update,
            // triggers a DeviceApiHelper request with no terminal ID.
            if (versionCode != lastSavedVersionCode) {
                LogUtils.debug(logTag, "Last saved versionCode '" + lastSavedVersionCode + "'" +
                        " does not match the current versionCode '" + versionCode + "'." +
                        " Seems like an update");
                DeviceApiHelper.sendRequest(this, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(logTag, "Could not obtain info about this app from PackageManager", e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changing any of these six keys rebuilds the host settings and announces the new URLs on
        // the bus.
        if ("prefHostAddress".equals(key)
                || "prefHostPort".equals(key)
                || "prefHostAddressBackup".equals(key)
                || "prefHostPortBackup".equals(key)
                || "prefHostSsl".equals(key)
                || "prefServerCertificate".equals(key)) {
            // clearing instance field in order for the getter to re-create the object with latest values
            hostSettings = null;
            // The getter's result is stored back into the field. When no host address is set, that
            // result is the simulator default, so later getHostSettings calls reuse it until
            // another host key changes.
            hostSettings = getHostSettings();
            // getSenderUrl(true) supplies the primary URL. The event carries the backup address
            // and port only when hostSettings.hasBackup() is true.
            PmgHostSettings.HostSenderUrl senderUrl = hostSettings.getSenderUrl(true);
            if (hostSettings.hasBackup()) {
                PmgHostSettings.HostSenderUrl backupSenderUrl = hostSettings.getSenderUrl(false);
                SmartPosBus.getBus().post(new HostUrlChanged(senderUrl.address, senderUrl.port, backupSenderUrl.address, backupSenderUrl.port, senderUrl.tls, senderUrl.environment));
            } else {
                SmartPosBus.getBus().post(new HostUrlChanged(senderUrl.address, senderUrl.port, senderUrl.tls, senderUrl.environment));
            }
        } else if ("prefLanguageCode".equals(key)) {
            // Cached formats are cleared so later formatting is rebuilt after the language change.
            FormatUtils.clearCachedFormats();
        } else if ("prefTerminalIdOfActiveExternalDevice".equals(key)) {
            // The value may be null if the key was removed; it is passed to the DeviceAPI request
            // as is.
            String terminalId = sharedPreferences.getString(key, null);
            LogUtils.verbose(logTag, "TerminalID has changed to '" + terminalId + "'. Checking state of blocking using DeviceAPI");
            DeviceApiHelper.sendRequest(this, null, terminalId);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // explicitly log the occurred exception so that it also reaches the log file
        try {
            // The logging call is wrapped in a catch of every Throwable, so a failure while
            // logging cannot stop the crash from reaching the previous handler.
            LogUtils.error(logTag, "UncaughtExceptionHandler just caught " + ex, ex);
        } catch (Throwable e) {
            //silently ignore
        }
        defaultExceptionHandler.uncaughtException(thread, ex);
    }

    /**
     * LogUtils wrapper that writes each log call to rotating files and returns a flag that depends
     * on the build type and priority.
     */
    private static class SmartPosLogWrapper implements LogUtils$LogWrapper {

        public static final String tag = SmartPosLogWrapper.class.getSimpleName();

        /**
         * Weak references do not keep loggers alive. When one has been collected, getLogger
         * creates it again and attaches the file handler again. The map is null when file logging
         * could not be set up.
         */
        private Map<String, WeakReference<Logger>> loggers;
        /**
         * Package-private so initLogging can close it before a new wrapper replaces this one.
         */
        FileHandler fileHandler;
        /**
         * Set to true only when the directory exists and the FileHandler opened. Otherwise log
         * writes nothing to file.
         */
        private boolean ready;

        public SmartPosLogWrapper() {
            File parentFile = SmartPosApp.getInstance().getLogDirectory();
            // An existing directory is used as is; otherwise mkdirs must succeed, or file logging
            // stays disabled.
            if (parentFile.exists() || parentFile.mkdirs()) {
                try {

                    int maxFileSize = getMaxFileSize();

                    // Create a FileHandler that writes log messages to a file named logfile.log
                    fileHandler = new FileHandler(parentFile.getAbsolutePath() + File.separator + "logfile.log", maxFileSize, 5, true); // max size: 1MB and max count: 5

                    // Use a simple formatter instead of XML formatter:
                    fileHandler.setFormatter(new SimpleAndroidFormatter());

                    loggers = new HashMap<String, WeakReference<Logger>>();

                    ready = true;
                } catch (IOException ex) {
                    // logging to file is disabled; log(...) returns immediately
                    fileHandler = null;
                    loggers = null;
                    ready = false;
                }
            } else {
                // logging to file is disabled; log(...) returns immediately
                fileHandler = null;
                loggers = null;
                ready = false;
            }
        }

        /**
         * Maps Android priorities to java.util.logging levels. Unknown values become Level.ALL,
         * and since every logger is set to Level.ALL, such records are still passed on.
         */
        private Level toJavaLevel(int androidLevel) {
            switch (androidLevel) {
                case Log.VERBOSE:
                    return Level.FINER;
                case Log.DEBUG:
                    return Level.FINE;
                case Log.INFO:
                    return Level.INFO;
                case Log.WARN:
                    return Level.WARNING;
                case Log.ERROR:
                case Log.ASSERT:
                    return Level.SEVERE;
                default:
                    return Level.ALL;
            }
        }

        private Logger getLogger(String tag) {
            WeakReference<Logger> ref = loggers.get(tag);
            // A new entry is needed both for an unseen tag and for a tag whose logger has been
            // garbage-collected.
            if (ref == null || ref.get() == null) {
                Logger l = Logger.getLogger(tag);
                l.setLevel(Level.ALL);
                l.addHandler(fileHandler);
                ref = new WeakReference<Logger>(l);
                loggers.put(tag, ref);
            }
            return ref.get();
        }


        private int getMaxFileSize() {
            return 1024 * 1024; //1MB
        }

        private String[] getCallerInfo() {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Frames from SmartPosApp, including this nested wrapper, and from LogUtils, including
            // its nested types, are skipped by name prefix. The first other frame is reported. Log
            // calls made from SmartPosApp itself are therefore attributed to whatever frame called
            // into SmartPosApp.
            for (int i = 2 /*skip getStackTrace and this method*/; i < stackTrace.length; i++) {
                StackTraceElement sae = stackTrace[i];
                if (sae.getClassName().startsWith(SmartPosApp.class.getName())
                        || sae.getClassName().startsWith(LogUtils.class.getName())) {
                    continue;
                }
                return new String[] {
                        sae.getClassName(),
                        sae.getMethodName()
                };
            }
            // If no frame qualifies, both class and method are null.
            return new String[2];
        }

        public String getInitMessage() {
            int maxFileSize = getMaxFileSize();
            return "New LogWrapper initialized." + " 5 files will be used." + " Size of each file will be " + maxFileSize + " bytes.";
        }

        @Override
        public boolean log(int priority, String tag, String message, Throwable throwable, Object... args) {
            boolean writeToLogcat;
            if (ready) {
                Logger l = getLogger(tag);
                LogRecord lr;
                try {
                    // The message is always passed through String.format, even without args. A
                    // text like "100%" throws here and takes the fallback branch. A null message
                    // is logged as "[null]".
                    lr = new LogRecord(toJavaLevel(priority), String.format(message == null ? "[null]" : message, args));
                } catch (RuntimeException ex) {
                    // The fallback record keeps the exception type, the raw message and any
                    // arguments, so a formatting error does not lose the entry.
                    String logMsg = "!!!" + ex.getClass().getSimpleName() + " thrown when logging. ";
                    logMsg += "MESSAGE: " + message;
                    if (args.length > 0) {
                        logMsg += " PARAMS: " + Arrays.toString(args);
                    }
                    lr = new LogRecord(toJavaLevel(priority), logMsg);
                }
                lr.setLoggerName(l.getName());
                String[] callerInfo = getCallerInfo();
                lr.setSourceClassName(callerInfo[0]);
                lr.setSourceMethodName(callerInfo[1]);
                if (throwable != null) lr.setThrown(throwable);
                l.log(lr);

                // Returns true for every priority in PRODUCTION builds. Other builds return true
                // for all priorities except DEBUG and VERBOSE. When the file handler is not ready,
                // the result is always false.
                writeToLogcat = getProfile().buildType == BuildType.PRODUCTION
                        || !(priority == Log.DEBUG || priority == Log.VERBOSE);
            } else {
                writeToLogcat = false;
            }
            return writeToLogcat;
        }
    }
}
