/*
 * Tests terminal activation from SettingsIcmpActivity. Two bonded devices are given to the
 * Bluetooth adapters, the new one is picked in the device preference's dialog, and the test polls
 * until preferences or a dialog show the result. Robolectric sends no Bluetooth state broadcast,
 * so on every poll the test compares adapter.isEnabled() with the last state it relayed and
 * broadcasts any change. restarts counts off transitions so that the failure test can act at the
 * second one. In that test the pairing file is blocked by a directory that is removed during the
 * revert; the test then checks that the old pairing is back and that the report goes out through a
 * send intent.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import cz.cylelin.aevi.smartpos.controller.ActivationController;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsIcmpActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.UnsuccessfulActivationDialogFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsIcmpFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.FastSleepSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Terminal activation from the terminal settings: the new terminal is picked among the bonded
 * Bluetooth devices; the terminal activated before is the stand-in's companion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FastSleepSystemClock.class)
public class SettingsIcmpTest {

    /**
     * The second bonded device, which pickNewTerminal selects as list item 1.
     */
    private static final String NEW_ADDRESS = "00:03:81:11:22:33";

    private final CardTerminal terminal = new CardTerminal();

    /**
     * The default adapter, whose shadow setUp enables and fills with the bonded devices.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The last state relayed; it starts true because setUp enables the adapters.
     */
    private boolean bluetoothOn = true;

    /**
     * Runs when Bluetooth goes off for the second time (in the revert), before the state is sent.
     */
    private Runnable onSecondRestart;

    /**
     * Counts the off transitions seen by relayBluetoothState.
     */
    private int restarts;

    private SettingsIcmpFragment settings;

    @Before
    public void setUp() {
        terminal.start();
        shadowOf(terminal.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADMIN);
        // The LinkedHashSet keeps insertion order: old device first, new device second.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(bondedDevice(CardTerminal.ADDRESS, "iCMP old"));
        bonded.add(bondedDevice(NEW_ADDRESS, "iCMP new"));
        // the activation controller keeps the adapter of the first test that loaded it
        BluetoothAdapter controllerAdapter = ReflectionHelpers.getStaticField(ActivationController.class, "bluetoothAdapter");
        // The controller's static adapter can be a different object from this test's default
        // adapter, so both get the same state and devices.
        for (BluetoothAdapter each : new BluetoothAdapter[] {adapter, controllerAdapter}) {
            shadowOf(each).setEnabled(true);
            shadowOf(each).setBondedDevices(bonded);
        }
        SettingsIcmpActivity activity = terminal.open(SettingsIcmpActivity.class, new Intent());
        // The settings fragment sits in the framework fragment manager, not the support one.
        settings = (SettingsIcmpFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    private BluetoothDevice bondedDevice(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(terminal.app);
    }

    /**
     * Robolectric's adapter sends no state broadcast on enable() and disable(): the test sends it.
     */
    private void relayBluetoothState() {
        boolean on = adapter.isEnabled();
        // Only changes are relayed, so repeated polls with an unchanged state send nothing.
        if (on != bluetoothOn) {
            bluetoothOn = on;
            // Only the on-to-off direction counts. The first off during activation makes restarts
            // 1, and the revert's off makes it 2. The hook therefore runs before the app receives
            // that STATE_OFF.
            if (!on && ++restarts == 2 && onSecondRestart != null) {
                onSecondRestart.run();
            }
            terminal.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        }
    }

    private void click(String key) {
        // Rows are matched by identity against the root adapter, whose positions match the list's
        // rows.
        Preference preference = settings.findPreference(key);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == preference) {
                list.performItemClick(null, i, items.getItemId(i));
                BusRecorder.waitFor(() -> true, 0);
                return;
            }
        }
        // The key is the failure message when no row matches.
        throw new AssertionError(key);
    }

    private void pickNewTerminal() {
        click("prefIcmpDevice");
        // Clicks item 1 of the newest dialog, which is "iCMP new" when the dialog follows the
        // bonded order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    private void waitForActivation(BooleanSupplier done) {
        // Relaying on every poll means the app only sees Bluetooth turn off and on again while
        // this wait is running.
        BusRecorder.waitFor(() -> {
            relayBluetoothState();
            return done.getAsBoolean();
        }, 20000);
    }

    @Test
    public void pickedTerminalIsActivatedAndStored() {
        pickNewTerminal();
        waitForActivation(() -> NEW_ADDRESS.equals(prefs().getString("prefIcmpActivatedDeviceAddress", null)));
        // Activation also stores the terminal id, the merchant and the device type, checked here.
        assertEquals("12345678", prefs().getString("prefTerminalIdOfActiveExternalDevice", null));
        assertEquals("STAND-IN SHOP", prefs().getString("currentMerchant", null));
        assertEquals("ICMP", prefs().getString("externalDeviceTypePref", null));
        // the screen shows the new terminal once the result has been shown for a while
        BusRecorder.waitFor(() -> "iCMP new".equals(String.valueOf(settings.findPreference("prefIcmpDevice").getSummary())), 5000);
    }

    @Test
    public void failedActivationGoesBackToThePreviousTerminalAndSendsTheReport() throws Exception {
        // the PCL service cannot store the new pairing until the revert restarts Bluetooth
        File pairing = terminal.app.getFileStreamPath("pairing_addr.txt");
        // A directory with the file's name makes writes to it fail; both delete and mkdir must
        // succeed. The hook later deletes that empty directory so the revert can write the old
        // address again.
        assertTrue(pairing.delete() && pairing.mkdir());
        onSecondRestart = pairing::delete;
        pickNewTerminal();
        waitForActivation(() -> settings.getFragmentManager().findFragmentByTag("dialog") instanceof UnsuccessfulActivationDialogFragment);

        assertEquals(CardTerminal.ADDRESS, prefs().getString("prefIcmpActivatedDeviceAddress", null));
        // The file holds exactly the old address in ASCII, with nothing after it.
        assertEquals(CardTerminal.ADDRESS, new String(Files.readAllBytes(pairing.toPath()), StandardCharsets.US_ASCII));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The terminal service could not be set up for terminal iCMP new.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button changes the message of the same dialog object instead of closing it.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The previous terminal is active again."));

        // the report goes to a mail app
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // Registers an activity that accepts ACTION_SEND of application/octet-stream, so the send
        // intent has a target to resolve to.
        shadowOf(terminal.app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/octet-stream");
        shadowOf(terminal.app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity then takes it
        // and reads the wrapped send intent from EXTRA_INTENT.
        BusRecorder.waitFor(() -> shadowOf(settings.getActivity()).peekNextStartedActivity() != null, 10000);
        Intent send = shadowOf(settings.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri logs = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri's path is opened as a zip, which must contain device_info.txt;
        // try-with-resources closes it.
        try (ZipFile zip = new ZipFile(logs.getPath())) {
            assertNotNull(zip.getEntry("device_info.txt"));
        }
    }
}
