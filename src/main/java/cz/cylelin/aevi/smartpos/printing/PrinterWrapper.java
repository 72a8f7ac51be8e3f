package cz.cylelin.aevi.smartpos.printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Low-level operations on one printer model, implemented once for each brand.
 */
public interface PrinterWrapper {

    /**
     * The callback receives the printer's messages on the given looper.
     */
    public void initialize(Context context, Handler.Callback callback, Looper looper);

    public void printImage(Bitmap bitmap, int width, int height, int bands, boolean compress);

    public void printFormattedText(String text, int whatFont, int alignment, int lineSpacing, boolean newLine);

    public void printText(String text);

    public void connect();

    public void disconnect();

}
