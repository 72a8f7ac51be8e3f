/*
 * Adapts the ZQ110 library object to PrinterWrapper, forwarding each call to the one ZQ110
 * instance created in initialize. initialize must run before any other method, since zq110 stays
 * null until then.
 */
package cz.cylelin.aevi.smartpos.printing.zebra;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zebra.zq110.ZQ110;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.printing.Manufacturer;
import cz.cylelin.aevi.smartpos.printing.PrinterWrapper;

public class ZebraPrinterWrapper implements PrinterWrapper {

    private ZQ110 zq110;

    @Override
    public void disconnect() {
        zq110.disconnect();
    }

    @Override
    public void initialize(Context ctx, Handler.Callback handlerCallback, Looper looper) {
        // new Handler(callback) binds to the calling thread's Looper, so initialize must run on a
        // thread that has one. The looper argument goes only to ZQ110.
        Handler handler = new Handler(handlerCallback);
        zq110 = new ZQ110(ctx, handler, looper);
    }

    @Override
    public void printImage(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        zq110.printBitmap(bitmap, alignment, width, level, getResponse);
    }

    @Override
    public void connect(String address) {
        zq110.connect(address);
    }

    @Override
    public void printFormattedText(String text, int alignment, int attribute, int size, boolean getResponse) {
        // The code page is re-read from settings before every text print, so a settings change
        // applies to the next job. The settings map must hold an entry for ZEBRA_ZQ110. The cast
        // keeps only the low eight bits.
        zq110.setCodePage(
                (byte) SettingsHelper.getInstance().getExternalPrinterCodePages()
                        .get(Manufacturer.ZEBRA_ZQ110)
                        .byteValue()
        );
        zq110.printText(text, alignment, attribute, size, getResponse);
    }

    @Override
    public void requestStatus() {
        zq110.getStatus();
    }
}
