/*
 * Lets the user choose the manufacturer of a Bluetooth printer that is passed in through the
 * arguments. The list rows are the Manufacturer constants in declaration order, so a tapped
 * position maps straight back to a constant. A choice selects the printer in ReceiptPrintService,
 * posts a PrinterNameChanged event on the bus, and stores the printer's name, manufacturer and
 * address through SettingsHelper.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.helpers.TerminalBluetoothHelper;
import cz.cylelin.aevi.smartpos.printing.Manufacturer;
import cz.cylelin.aevi.smartpos.printing.Printer;
import cz.cylelin.aevi.smartpos.printing.ReceiptPrintService;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterNameChanged;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;

/**
 * User chooses an external printer type he uses.
 */
public class PrinterManufacturerDialogFragment extends DialogFragment {

    /**
     * Element i is values()[i].toString(), which keeps each row aligned with its enum position.
     */
    private CharSequence[] manufacturerNames() {
        CharSequence[] array = new CharSequence[Manufacturer.values().length];
        for (int i = 0; i < Manufacturer.values().length; ++i) {
            array[i] = Manufacturer.values()[i].toString();
        }
        return array;
    }

    /**
     * The device is stored as a Parcelable argument so that it survives recreation of the
     * fragment.
     */
    public static PrinterManufacturerDialogFragment create(BluetoothDevice device) {
        PrinterManufacturerDialogFragment fragment = new PrinterManufacturerDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("bluetoothDevice", device);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());

        bld.setTitle(R.string.select_print_manufacturer)
           .setItems(manufacturerNames(), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   if (which != AlertDialog.BUTTON_POSITIVE) {
                       // The row position equals the constant's position, so the second row yields
                       // values()[1].
                       Manufacturer manufacturer = Manufacturer.values()[which];
                       BluetoothDevice device = getArguments().getParcelable("bluetoothDevice");
                       // The name is derived once and reused for both the bus event and the stored
                       // setting.
                       String printerName = TerminalBluetoothHelper.getDeviceName(device);
                       // The print service switches printers before listeners hear of the new name
                       // and before the settings are written.
                       ReceiptPrintService.getInstance().selectPrinter(new Printer(manufacturer, device));
                       SmartPosBus.getBus().post(new PrinterNameChanged(printerName));

                       SettingsHelper settingsHelper = SettingsHelper.getInstance();
                       settingsHelper.setExternalPrinterName(printerName);
                       settingsHelper.setExternalPrinterManufacturer(manufacturer);
                       settingsHelper.setExternalPrinterAddress(device.getAddress());
                   }
               }
           });
        return bld.create();
    }
}
