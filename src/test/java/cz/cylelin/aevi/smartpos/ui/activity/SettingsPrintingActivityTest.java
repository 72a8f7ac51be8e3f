/*
 * Tests the printing settings screen and the print switch row under Czech resources, with
 * Bluetooth and a receipt printer simulated. The first test bonds a printer and a headset, enables
 * printing, and picks the printer and its manufacturer through the list dialogs. It holds the
 * Bluetooth connection so the wait state can be seen, releases it, sets the code page and confirms
 * a test print whose bytes are decoded as Cp852. The second test drives PrintSwitchPreference's
 * summary through SettingsHelper values and PrinterNameChanged events posted on the bus.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.zq110.charset.Cp852;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.printing.Manufacturer;
import cz.cylelin.aevi.smartpos.printing.ReceiptPrintServiceTest;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterNameChanged;
import cz.cylelin.aevi.smartpos.ui.preference.PrintSwitchPreference;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.util.Set;
import java.util.UUID;

import standin.devices.ReceiptPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "cs")
public class SettingsPrintingActivityTest {

    /**
     * Builds a device through the shadow adapter and gives it a name and a Bluetooth class.
     * BluetoothClass has no public constructor, so the int is written to a parcel, rewound to
     * position 0 and read back by its CREATOR.
     */
    private static BluetoothDevice bonded(String address, String name, int deviceClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        return device;
    }

    /**
     * Taps an item of the dialog's list. A list preference posts its dismissal to the dialog's
     * view, which Robolectric does not run, so the dialog is dismissed here.
     */
    private static void pick(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        // The item's view is built from the adapter and passed with its position, since the list
        // handles the click by position.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void printerIsChosenCheckedAndPrintsTheTestReceiptInTheAppLanguage() throws Exception {
        BluetoothDevice printerDevice = bonded(ReceiptPrintServiceTest.ADDRESS, "ZQ110", 0x680);
        // Only the printer is expected in the list later, so this second bonded device with a
        // different class shows that other devices are left out.
        BluetoothDevice headset = bonded("00:11:22:33:44:66", "Headset", 0x404);
        ReceiptPrinter printer = ReceiptPrintServiceTest.switchOnPrinter(printerDevice);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(printerDevice, headset));
        // the connection is held until the printer has been chosen
        shadowOf(printerDevice.createRfcommSocketToServiceRecord(UUID.randomUUID())).blockConnect();

        SettingsPrintingActivity activity = Robolectric.buildActivity(SettingsPrintingActivity.class).setup().get();
        PreferenceScreen screen = activity.fragment.getPreferenceScreen();
        ListPreference printers = (ListPreference) screen.findPreference("prefAvailablePrinters");
        Preference status = screen.findPreference("prefDefaultPrinterStatus");
        Preference testPrint = screen.findPreference("prefPrintingTest");
        // The printer list stays disabled until printing is allowed.
        assertFalse(printers.isEnabled());

        screen.findPreference("prefPrintAllowed").performClick(screen);
        assertTrue(SettingsHelper.getInstance().isPrintAllowed());
        // Only ZQ110 is offered, although both devices are bonded.
        assertArrayEquals(new CharSequence[] {"ZQ110"}, printers.getEntries());

        printers.performClick(screen);
        // The first dialog picks the printer; a second dialog then asks for the manufacturer,
        // whose items follow the Manufacturer enum's order, so the ordinal is its position.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        pick((AlertDialog) ShadowDialog.getLatestDialog(), Manufacturer.ZEBRA_ZQ110.ordinal());
        // With the connection still blocked, the status shows the wait text and the test print
        // stays disabled.
        assertEquals(activity.getString(R.string.please_wait), status.getSummary());
        assertFalse(testPrint.isEnabled());
        shadowOf(printerDevice.createRfcommSocketToServiceRecord(UUID.randomUUID())).unblockConnect();
        // Once connected, the status becomes the platform's OK text, and the printer's name,
        // manufacturer and address are then read from the settings.
        ReceiptPrintServiceTest.await(() -> activity.getString(android.R.string.ok).equals(status.getSummary()));
        assertEquals("ZQ110", SettingsHelper.getInstance().getExternalPrinterName());
        assertEquals(Manufacturer.ZEBRA_ZQ110, SettingsHelper.getInstance().getExternalPrinterManufacturer());
        assertEquals(ReceiptPrintServiceTest.ADDRESS, SettingsHelper.getInstance().getExternalPrinterAddress());

        ListPreference codePage = (ListPreference) screen.findPreference("prefExternalPrinterCodePage");
        codePage.performClick(screen);
        // The code page is chosen by the index of its value, and the value string itself is what
        // gets stored.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), codePage.findIndexOfValue("Latin 2"));
        assertEquals("Latin 2", SettingsHelper.getInstance().getExternalPrinterCodePage());

        testPrint.performClick(screen);
        // The confirmation dialog fragment is added by a pending transaction, which is run so the
        // fragment can be found by tag.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The printed bytes are decoded with Cp852 and must hold a line of Czech letters from the
        // test receipt, since the app runs in Czech; the printer then reports code page 18.
        ReceiptPrintServiceTest.await(() -> new String(printer.getPrinted(), new Cp852()).contains("Q q R Ř r ř S Š s š T Ť\n"));
        assertEquals(18, printer.getCodePage());
        // The success message is read from the text view of the latest toast once it appears.
        ReceiptPrintServiceTest.await(() -> activity.getString(R.string.successfuly_printed).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString()));
    }

    @Test
    public void printSwitchShowsThePrinterAndOpensThePrintingSettings() throws Exception {
        ReceiptPrintServiceTest.newPrintService();
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        PrintSwitchPreference printSwitch = new PrintSwitchPreference(settings);
        // The row is built with a FrameLayout as parent inside a plain activity, so no settings
        // screen is needed.
        View row = printSwitch.getView(null, new FrameLayout(settings));
        TextView summary = row.findViewById(R.id.print_text_summary);
        assertEquals(settings.getString(R.string.printing_off_summary), summary.getText().toString());

        SettingsHelper.getInstance().setPrintAllowed(true);
        SmartPosBus.getBus().post(new PrinterNameChanged("ZQ110"));
        // With printing allowed but no printer name stored, the summary shows the not-set text
        // even though the event names ZQ110, so the row reads the stored name rather than the
        // event's.
        assertEquals(settings.getString(R.string.printer_not_set), summary.getText().toString());
        SettingsHelper.getInstance().setExternalPrinterName("ZQ110");
        SmartPosBus.getBus().post(new PrinterNameChanged("ZQ110"));
        // Once the name is stored, the same event makes the summary show it.
        assertEquals("ZQ110", summary.getText().toString());

        // Clicking the row's layout starts the printing settings screen from the hosting activity.
        row.findViewById(R.id.print_preference_layout).performClick();
        assertEquals(SettingsPrintingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
