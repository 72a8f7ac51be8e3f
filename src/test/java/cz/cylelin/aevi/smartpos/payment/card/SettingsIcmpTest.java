package cz.cylelin.aevi.smartpos.payment.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import cz.cylelin.aevi.smartpos.ui.activity.SettingsIcmpActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsIcmpFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.FastSleepSystemClock;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Terminal activation from the terminal settings: the new terminal is picked among the bonded
 * Bluetooth devices; the terminal activated before is the stand-in's companion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FastSleepSystemClock.class)
public class SettingsIcmpTest {

    private static final String NEW_ADDRESS = "00:03:81:11:22:33";

    private final CardTerminal terminal = new CardTerminal();

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private boolean bluetoothOn = true;

    private SettingsIcmpFragment settings;

    @Before
    public void setUp() {
        terminal.start();
        shadowOf(terminal.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(bondedDevice(CardTerminal.ADDRESS, "iCMP old"));
        bonded.add(bondedDevice(NEW_ADDRESS, "iCMP new"));
        shadowOf(adapter).setBondedDevices(bonded);
        SettingsIcmpActivity activity = terminal.open(SettingsIcmpActivity.class, new Intent());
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
        if (on != bluetoothOn) {
            bluetoothOn = on;
            terminal.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        }
    }

    private void click(String key) {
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
        throw new AssertionError(key);
    }

    @Test
    public void pickedTerminalIsActivatedAndStored() {
        click("prefIcmpDevice");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        BusRecorder.waitFor(() -> {
            relayBluetoothState();
            return NEW_ADDRESS.equals(prefs().getString("prefIcmpActivatedDeviceAddress", null));
        }, 20000);
        assertEquals("12345678", prefs().getString("prefTerminalIdOfActiveExternalDevice", null));
        assertEquals("STAND-IN SHOP", prefs().getString("currentMerchant", null));
    }
}
