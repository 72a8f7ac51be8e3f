/*
 * Application-wide entry point for receipt printing. It keeps one PrinterAdapter per manufacturer
 * and forwards printing, status callbacks and connection checks to the adapter in use. Until
 * selectPrinter() is called, that adapter belongs to the manufacturer stored in settings and is
 * created on first use. After that call, the adapter of the selected printer's manufacturer is
 * used instead. Paired Bluetooth printers are listed here directly.
 */
package cz.cylelin.aevi.smartpos.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ReceiptPrintService {

    /**
     * logTag for logging processes
     */
    private static final String logTag = ReceiptPrintService.class.getSimpleName();

    /**
     * Created lazily on the first getInstance() call with the application context, so all later
     * calls share one adapter cache.
     */
    private static ReceiptPrintService instance = null;

    private Context context;
    /**
     * Set by selectPrinter(); while it is null, resolveAdapter() goes by the manufacturer in
     * settings.
     */
    private PrinterAdapter currentAdapter = null;
    private HashMap<Manufacturer, PrinterAdapter> adaptersByManufacturer = new HashMap<Manufacturer, PrinterAdapter>();

    private ReceiptPrintService(Context context) {
        this.context = context;
    }

    public static ReceiptPrintService getInstance() {
        if (instance == null) {
            instance = new ReceiptPrintService(SmartPosApp.getAppContext());
        }
        return instance;
    }

    /**
     * While no printer is selected, settings are read on each call, so a changed manufacturer
     * switches adapters; the map entry for a manufacturer, including a null from the factory, is
     * reused on later calls.
     */
    private PrinterAdapter resolveAdapter() {
        PrinterAdapter result;
        if (currentAdapter == null) {
            if (!adaptersByManufacturer.containsKey(SettingsHelper.getInstance().getExternalPrinterManufacturer())) {
                adaptersByManufacturer.put(SettingsHelper.getInstance().getExternalPrinterManufacturer(),
                        PrinterAdapterFactory.create(context, SettingsHelper.getInstance().getExternalPrinterManufacturer()));
            }
            result = adaptersByManufacturer.get(SettingsHelper.getInstance().getExternalPrinterManufacturer());
        } else {
            result = currentAdapter;
        }
        return result;
    }

    public void printReceipt(PrintReceipt receipt) {
        // A null receipt is dropped silently, as is any call made while no adapter resolves.
        if ((receipt != null) && (resolveAdapter() != null)) {
            resolveAdapter().print(receipt);
        }
    }

    public void addStatusCallback(PrintStatusCallback callback) {
        if (resolveAdapter() != null) {
            if (callback != null) {
                resolveAdapter().addStatusCallback(callback);
                Log.d(logTag, "Listener " + callback.getClass() + " registered for PrintCallback to PrintAdapter: " + resolveAdapter().getClass());
            }
        }
    }

    /**
     * Switches to the adapter of the printer's manufacturer. If that adapter already holds an
     * equal printer nothing else happens; otherwise the printer it holds is disconnected before
     * the new one is connected. Example: selecting B on an adapter connected to A disconnects A,
     * then connects B.
     */
    public void selectPrinter(Printer printer) {
        if (printer != null) {
            if (!adaptersByManufacturer.containsKey(printer.getManufacturer())) {
                adaptersByManufacturer.put(printer.getManufacturer(), PrinterAdapterFactory.create(context, printer.getManufacturer()));
            }
            currentAdapter = adaptersByManufacturer.get(printer.getManufacturer());

            if (resolveAdapter() != null) {
                if (resolveAdapter().getPrinter() != null) {
                    if (resolveAdapter().getPrinter().equals(printer)) {
                        return;
                    } else {
                        resolveAdapter().disconnect();
                    }
                }
                resolveAdapter().connect(printer);
            }
        }

    }

    public Printer getSelectedPrinter() {
        return (resolveAdapter() != null) ? resolveAdapter().getPrinter() : null;
    }

    /**
     * The callback must not be null here, as its class is logged after removal.
     */
    public void removeStatusCallback(PrintStatusCallback callback) {
        if (resolveAdapter() != null) {
            resolveAdapter().removeStatusCallback(callback);
            Log.d(logTag, "Listener " + callback.getClass() + " unregistered from PrintCallback to PrintAdapter: " + resolveAdapter().getClass());
        }
    }

    /**
     * Returns an immutable empty set when the device has no Bluetooth adapter or it is off;
     * otherwise returns a new set of the bonded devices that pass the class filter.
     */
    public Set<BluetoothDevice> getAvailablePrinters() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.d(logTag, "Request for available printers.");
        Set<BluetoothDevice> pairedDevices;
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            pairedDevices = Collections.emptySet();
        } else {
            pairedDevices = new HashSet<BluetoothDevice>();
            // Loop through paired devices
            for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
                // keep only imaging devices of the printer minor class
                BluetoothClass btClass = device.getBluetoothClass();
                if (btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING
                        && btClass.getDeviceClass() == 1664) {
                    pairedDevices.add(device);
                }
            }
        }
        return pairedDevices;
    }

    /**
     * Returns false when no adapter resolves; otherwise returns the adapter's isConnected()
     * result.
     */
    public boolean isPrinterReady() {
        boolean result=false;
        if (resolveAdapter() != null) {
            Log.d(logTag, "Request for printer status.");
            result = resolveAdapter().isConnected() ;
        }
        return result ;
    }

}
