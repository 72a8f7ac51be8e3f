/*
 * Stand-in for the Bixolon printer SDK's BixolonPrinter (the vendor library is not to be had). It
 * sends ESC/POS to the printer over the Bluetooth serial link of the ZQ110 stand-in
 * (ConnectivityManager), encodes text with the ZQ110 SDK's code page table (both printers number
 * their code tables alike) and reports to the caller's Handler: what 1 = connection state in arg1
 * (0 none, 1 connecting, 2 connected), what 2 with arg1 2 = status flags in arg2 (0x04 cover
 * open, 0x60 paper out), what 8 = the printer has answered after data sent with getResponse, so it
 * has printed them.
 */
package com.bixolon.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zebra.zq110.connectivity.ConnectivityManager;
import com.zebra.zq110.print.BitmapManager;
import com.zebra.zq110.property.CodePageManager;
import com.zebra.zq110.utility.Command;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class BixolonPrinter {

    /** DLE EOT 2 (offline status) and DLE EOT 4 (paper status): one answer byte each */
    private static final byte[] STATUS_REQUEST = {0x10, 0x04, 0x02, 0x10, 0x04, 0x04};
    private static final int PAPER_WIDTH = 384;

    private final Handler handler;
    private final ConnectivityManager link;
    /** the message the printer's next answer completes: 0 none, 2 status, 8 printed */
    private int pending;
    private final ByteArrayOutputStream answer = new ByteArrayOutputStream();
    private int codePage = -1;

    /**
     * @param looper the looper the printer's answers are handled on; null for the calling thread's
     */
    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                onLinkMessage(msg);
                return true;
            }
        };
        link = new ConnectivityManager(context, looper == null ? new Handler(callback) : new Handler(looper, callback));
    }

    private synchronized void onLinkMessage(Message msg) {
        if (msg.what == 1) {
            pending = 0;
            handler.obtainMessage(1, msg.arg1, -1).sendToTarget();
        } else if (msg.what == 2 && pending != 0) {
            answer.write((byte[]) msg.obj, 0, msg.arg1);
            byte[] bytes = answer.toByteArray();
            if (pending == 2 && bytes.length >= 2) {
                int flags = (bytes[0] & 0x6c) | ((bytes[1] & 0x60) == 0x60 ? 0x60 : 0);
                pending = 0;
                handler.obtainMessage(2, 2, flags).sendToTarget();
            } else if (pending == 8 && bytes[bytes.length - 1] == 0) {
                pending = 0;
                handler.obtainMessage(8).sendToTarget();
            }
        }
    }

    private void request(int message, byte[] command) {
        synchronized (this) {
            answer.reset();
            pending = message;
        }
        link.write(command);
    }

    public void connect(String address) {
        link.connect(address);
    }

    public void disconnect() {
        codePage = -1;
        link.reset();
    }

    /**
     * Asks the printer for its status; the answer comes as message 2 with arg1 2.
     */
    public void getStatus() {
        request(2, STATUS_REQUEST);
    }

    /**
     * Selects the printer's character code table; text is then encoded with it.
     */
    public void setCodePage(int codePage) {
        this.codePage = codePage;
        link.write(new byte[]{0x1b, 't', (byte) codePage});
    }

    /**
     * @param alignment 0 left, 1 center, 2 right
     * @param attribute 0x10 emphasized, 0x20 reverse, 0x04 single or 0x08 double underline
     * @param size      character size as for GS ! (0 normal)
     */
    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
        byte[] encoded = CodePageManager.encodeText(text, codePage);
        byte[] style = {
                0x1b, 'a', (byte) alignment,
                0x1b, 'E', (byte) ((attribute & 0x10) != 0 ? 1 : 0),
                0x1d, 'B', (byte) ((attribute & 0x20) != 0 ? 1 : 0),
                0x1b, '-', (byte) ((attribute & 0x08) != 0 ? 2 : (attribute & 0x04) != 0 ? 1 : 0),
                0x1d, '!', (byte) size};
        send(ByteBuffer.allocate(style.length + encoded.length).put(style).put(encoded).array(), getResponse);
    }

    /**
     * @param width the printed width in dots, 0 for the bitmap's own; at most the paper's width
     * @param level the brightness threshold in percent below which a dot is printed
     */
    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        int dots = Math.min(width > 0 ? width : bitmap.getWidth(), PAPER_WIDTH);
        byte[] image = BitmapManager.toPrintData(bitmap, dots, level, 24);
        send(ByteBuffer.allocate(3 + image.length).put(new byte[]{0x1b, 'a', (byte) alignment}).put(image).array(),
                getResponse);
    }

    private void send(byte[] data, boolean getResponse) {
        link.write(data);
        if (getResponse) {
            request(8, Command.REQUEST_B);
        }
    }
}
