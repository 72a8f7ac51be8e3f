/*
 * Thin PrinterWrapper over the Bixolon library's BixolonPrinter that forwards each call unchanged,
 * except that text printing first sets the code page stored in settings. initialize() must run
 * before any other method, since it creates the printer object they all use.
 */
package cz.cylelin.aevi.smartpos.printing.bixolon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bixolon.printer.BixolonPrinter;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.printing.Manufacturer;
import cz.cylelin.aevi.smartpos.printing.PrinterWrapper;

public class BixolonPrinterWrapper implements PrinterWrapper {

    private BixolonPrinter printer;

    @Override
    public void disconnect() {
        printer.disconnect();
    }

    @Override
    public void initialize(Context ctx, Handler.Callback h, Looper looper) {
        // Handler(Callback) binds to the calling thread's Looper, so initialize() must run on a
        // thread that has one.
        Handler handler = new Handler(h);
        printer = new BixolonPrinter(ctx, handler, looper);
    }

    @Override
    public void printImage(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        printer.printBitmap(bitmap, alignment, width, level, getResponse);
    }

    @Override
    public void connect(String address) {
        printer.connect(address);
    }

    @Override
    public void printFormattedText(String text, int alignment, int attribute, int size, boolean getResponse) {
        // The code page is looked up and set before every text call, so a settings change applies
        // to the next text printed; image printing does not set it.
        printer.setCodePage(SettingsHelper.getInstance().getExternalPrinterCodePages().get(Manufacturer.BIXOLON_SPP_R200II));
        printer.printText(text, alignment, attribute, size, getResponse);
    }

    @Override
    public void requestStatus() {
        printer.getStatus();
    }

}
