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
    public void connect() {
        // The printer field is only set in initialize(), so every call here needs initialize() to
        // have run first.
        printer.disconnect();
    }

    @Override
    public void initialize(Context ctx, Handler.Callback h, Looper looper) {
        Handler handler = new Handler(h);
        printer = new BixolonPrinter(ctx, handler, looper);
    }

    @Override
    public void printImage(Bitmap bitmap, int imageAlignment, int width, int height, boolean shouldCut) {
        printer.printBitmap(bitmap, imageAlignment, width, height, shouldCut);
    }

    @Override
    public void printText(String text) {
        printer.connect(text);
    }

    @Override
    public void printFormattedText(String text, int alignment, int fontStyle, int offset, boolean shouldCut) {
        // The code page is set again before each formatted text, using the setting for
        // BIXOLON_SPP_R200II whatever the model.
        printer.setCodePage(SettingsHelper.getInstance().getExternalPrinterCodePages().get(Manufacturer.BIXOLON_SPP_R200II));
        printer.printText(text, alignment, fontStyle, offset, shouldCut);
    }

    @Override
    public void disconnect() {
        printer.getStatus();
    }

}
