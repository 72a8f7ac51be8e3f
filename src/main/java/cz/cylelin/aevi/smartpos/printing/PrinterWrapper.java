/*
 * Interface over a vendor printer library: initialize with a Context, a Handler.Callback and a
 * Looper, then connect by address string, print images or formatted text, request status and
 * disconnect. The factory gives each driver and its PrintingThread the same instance.
 */
package cz.cylelin.aevi.smartpos.printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public interface PrinterWrapper {

    public void initialize(Context context, Handler.Callback callback, Looper looper);

    public void printImage(Bitmap bitmap, int alignment, int width, int level, boolean getResponse);

    public void printFormattedText(String text, int alignment, int attribute, int size, boolean getResponse);

    public void connect(String address);

    public void disconnect();

    public void requestStatus();

}
