/*
 * Builds a new PrinterAdapter for a given Manufacturer on each call, wiring the driver to a fresh
 * vendor wrapper and to a PrintingThread built over that same wrapper.
 */
package cz.cylelin.aevi.smartpos.printing;

import android.content.Context;

import cz.cylelin.aevi.smartpos.printing.bixolon.BixolonPrinterDriver;
import cz.cylelin.aevi.smartpos.printing.bixolon.BixolonPrinterWrapper;
import cz.cylelin.aevi.smartpos.printing.zebra.ZebraPrinterDriver;
import cz.cylelin.aevi.smartpos.printing.zebra.ZebraPrinterWrapper;

public class PrinterAdapterFactory {

    public static PrinterAdapter create(Context context, Manufacturer manufacturer) {
        // A null manufacturer makes this switch throw NullPointerException. The default branch
        // catches any Manufacturer constant added without a case here.
        switch (manufacturer) {
            case BIXOLON_SPP_R200II:
                // The driver and the PrintingThread both receive this one wrapper instance, so
                // both work through the same object.
                BixolonPrinterWrapper wrapper = new BixolonPrinterWrapper();
                return new BixolonPrinterDriver(context, wrapper, new PrintingThread(wrapper));
            case ZEBRA_ZQ110:
                ZebraPrinterWrapper zebraWrapper = new ZebraPrinterWrapper();
                return new ZebraPrinterDriver(context, zebraWrapper, new PrintingThread(zebraWrapper));
            default:
                throw new IllegalArgumentException("Manufacturer '" + manufacturer + "' manufacturer is not supported" );
        }
    }

}
