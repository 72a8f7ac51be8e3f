/*
 * Checks the application's start inside Robolectric, reading only what the first start left behind
 * and, for a restart, calling onCreate again on the same instance after storing new settings. The
 * first test checks the parsed profile, the English locale, the profile URL copied into
 * preferences, the app lock and the first log line. The second test points the profile's
 * block-check URL at a local device-API server and expects the restart to switch to Czech, start
 * the MCM transaction service, schedule the reversal alarm and send exactly one request. The third
 * test subscribes to the Otto bus and expects host preference edits to arrive as HostUrlChanged
 * events.
 */
package cz.cylelin.aevi.smartpos.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.mcm.McmServerRule;
import cz.cylelin.aevi.smartpos.profile.Urls;
import cz.cylelin.aevi.smartpos.security.AppLockManager;
import cz.cylelin.aevi.smartpos.service.McmReversalService;
import cz.cylelin.aevi.smartpos.util.DeviceInfoUtils;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.bus.HostUrlChanged;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.service.McmTransactionService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceApiServer;

/**
 * The application's start (as Robolectric starts it from the manifest, and once more with settings
 * stored by an earlier run).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPosAppTest {

    /**
     * Robolectric creates the application and runs its onCreate before each test, so every test
     * starts from a finished first start.
     */
    private final SmartPosApp app = (SmartPosApp) RuntimeEnvironment.getApplication();

    @Test
    public void startReadsTheProfileAndSetsUpLanguageLogAndAppLock() throws Exception {
        assertTrue(SmartPosApp.getProfile().parsed);
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        // The start copies the profile's direct URL A into preferences under prefMcmDirectApiUrlA,
        // so both must hold the same value.
        assertEquals(SmartPosApp.getProfile().getUrls().getMcmDirectUrlA(),
                app.getPreferences().getString("prefMcmDirectApiUrlA", null));
        assertTrue(AppLockManager.getInstance().isAvailable());
        String text = new String(Files.readAllBytes(new File(app.getLogDirectory(), "logfile.log.0").toPath()));
        assertTrue(text, text.contains("New LogWrapper initialized"));
        // MCM is not activated on this start, so no service may have been started.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }

    @Test
    public void restartWithMcmOnStartsItsServicesAndANewVersionAsksTheDeviceApi() throws Exception {
        // Work still running from the first start is awaited here, so that it cannot mix with what
        // the restart does.
        BusRecorder.waitForBackgroundTasks();
        int port = McmServerRule.freePort();
        DeviceApiServer server = new DeviceApiServer(port, "/deviceapi/", Collections.emptySet(), "1");
        Urls urls = SmartPosApp.getProfile().getUrls();
        String blockCheckUrl = urls.getBlockCheckUrl();
        // The version request of the restart goes to this local server; the profile's own URL is
        // put back in finally.
        urls.setBlockCheckUrl("http://127.0.0.1:" + port + "/deviceapi/");
        SharedPreferences preferences = app.getPreferences();
        // Without this, the writes below would reach the app's change listener as if a user had
        // changed them, instead of being found by the restart as stored settings.
        preferences.unregisterOnSharedPreferenceChangeListener(app);
        // The terminal id T1 stored here is the deviceId the server must later receive.
        preferences.edit().putString("prefLanguageCode", "cs").putBoolean("prefMcmIsActivated", true)
                .putString("prefTerminalIdOfActiveExternalDevice", "T1").commit();
        // the handler the first start chained to, so that the restart does not chain the app to itself
        Thread.setDefaultUncaughtExceptionHandler(ReflectionHelpers.getField(app, "defaultExceptionHandler"));
        try {
            app.onCreate();

            assertEquals("cs", app.getResources().getConfiguration().locale.getLanguage());
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(McmTransactionService.class.getName(), started.getComponent().getClassName());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            assertEquals(McmReversalService.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
                    .getSavedIntent().getComponent().getClassName());

            int versionCode = DeviceInfoUtils.getPackageInfo(app).versionCode;
            // Polls for at most 1500 rounds of 10 ms, about 15 seconds, idling the main looper
            // each round, until the background task has stored the current version code.
            for (int i = 0; i < 1500 && SettingsHelper.getInstance().getBackendTaskLastVersion() != versionCode; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, server.getRequests().size());
            assertEquals("T1", server.getRequests().get(0).getJSONObject("request").getString("deviceId"));
            assertEquals(versionCode, SettingsHelper.getInstance().getBackendTaskLastVersion());
        } finally {
            urls.setBlockCheckUrl(blockCheckUrl);
            server.close();
        }
    }

    @Test
    public void aChangedHostSettingIsHandedToTheTerminalLibrary() {
        List<HostUrlChanged> changes = new ArrayList<>();
        // Otto finds the @Subscribe method by reflection, so an anonymous object is enough as a
        // subscriber.
        Object subscriber = new Object() {
            @Subscribe
            public void on(HostUrlChanged changed) {
                changes.add(changed);
            }
        };
        SmartPosBus.getBus().register(subscriber);
        try {
            // The event is read right after commit, so the app must post it while the commit
            // notifies its listener; the port text "12002" arrives as the int 12002.
            app.getPreferences().edit().putString("prefHostAddress", "127.0.0.1").putString("prefHostPort", "12002").commit();
            // The last event is taken because each edit may post one.
            HostUrlChanged last = changes.get(changes.size() - 1);
            assertEquals("127.0.0.1", last.primaryIp);
            assertEquals(12002, last.primaryPort);

            // a change of the backup alone
            app.getPreferences().edit().putString("prefHostAddressBackup", "127.0.0.2").putString("prefHostPortBackup", "12003").commit();
            last = changes.get(changes.size() - 1);
            assertEquals("127.0.0.2", last.backupIp);
            assertEquals(12003, last.backupPort);
        } finally {
            // Unregistering in finally keeps the bus from delivering to this subscriber after the
            // test, even when an assertion fails.
            SmartPosBus.getBus().unregister(subscriber);
        }
    }
}
