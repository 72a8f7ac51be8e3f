/*
 * Stand-in for the Bluetooth receipt printer itself (a device). It sits at the far end of the
 * printer's serial link: it reads the ESC/POS bytes the printer SDK sends (under Robolectric, from
 * the shadow BluetoothSocket's output sink), keeps them and the text it prints, and answers the
 * requests the SDKs make on the other stream (under Robolectric, the socket's input feeder):
 * identity (GS I 'A' firmware, 'B' manufacturer, 'C' model, framed '_' ... NUL), real-time status
 * (DLE EOT 2 and 4, from its paper state) and the MSR track sentinels (GS ( E 0x81 n).
 */
package standin.devices;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReceiptPrinter implements Runnable {

    private static final int DLE = 0x10, ESC = 0x1b, GS = 0x1d;
    /** start and end sentinels of MSR tracks 1 to 3 */
    private static final String[][] SENTINELS = {{"%", "?"}, {";", "?"}, {";", "?"}};

    private final String manufacturer;
    private final String model;
    private final InputStream fromHost;
    private final OutputStream toHost;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private volatile boolean paperOut;
    private int codePage;

    public ReceiptPrinter(String manufacturer, String model, InputStream fromHost, OutputStream toHost) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.fromHost = fromHost;
        this.toHost = toHost;
    }

    /**
     * Switches the printer on: it serves the link on a thread of its own until the host's end closes.
     */
    public ReceiptPrinter start() {
        Thread thread = new Thread(this, "printer " + model);
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** @return every byte received from the host */
    public synchronized byte[] getReceived() {
        return received.toByteArray();
    }

    /** @return the printed characters (and line feeds) as bytes of the code table selected for them */
    public synchronized byte[] getPrinted() {
        return printed.toByteArray();
    }

    /** @return the selected character code table (ESC t) */
    public synchronized int getCodePage() {
        return codePage;
    }

    public void setPaperOut(boolean paperOut) {
        this.paperOut = paperOut;
    }

    @Override
    public void run() {
        try {
            while (true) {
                command(next());
            }
        } catch (IOException e) {
            // the host has gone
        }
    }

    private int next() throws IOException {
        int b = fromHost.read();
        if (b < 0) {
            throw new EOFException();
        }
        synchronized (this) {
            received.write(b);
        }
        return b;
    }

    private void skip(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            next();
        }
    }

    private void command(int b) throws IOException {
        if (b == ESC) {
            escape(next());
        } else if (b == GS) {
            group(next());
        } else if (b == DLE) {
            if (next() == 0x04) {
                status(next());
            }
        } else if (b >= 0x20 || b == '\n') {
            synchronized (this) {
                printed.write(b);
            }
        }
    }

    private void escape(int c) throws IOException {
        switch (c) {
            case '@':
                synchronized (this) {
                    // ESC @ here only resets the code table, whereas a real ESC/POS printer also
                    // clears its buffer and returns every print mode to its default.
                    codePage = 0;
                }
                break;
            case 't':
                int table = next();
                synchronized (this) {
                    codePage = table;
                }
                break;
            case '*':
                // bit image: m nL nH, then nL + 256 nH columns of 1 (8-dot) or 3 (24-dot) bytes
                int mode = next();
                int columns = next() + 256 * next();
                skip(mode >= 32 ? 3 * columns : columns);
                break;
            case 'B':
                skip(2);
                break;
            case 'a':
            case 'E':
            case '-':
            case 'J':
            case 'd':
            case '!':
                skip(1);
                break;
            // Any other ESC command is taken to have no parameter bytes, so a parameter of an
            // unlisted command is read as a new command or as printed text; a real printer reads
            // each command's own parameters.
            default:
                break;
        }
    }

    private void group(int c) throws IOException {
        switch (c) {
            case 'I':
                int what = next();
                // The firmware version is always 1.00 here, unlike a real printer, which reports
                // its own.
                String value = what == 'A' ? "1.00" : what == 'B' ? manufacturer : what == 'C' ? model : "";
                answer(("_" + value + "\0").getBytes("US-ASCII"));
                break;
            case '(':
                int function = next();
                byte[] data = new byte[next() + 256 * next()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) next();
                }
                if (function == 'E' && data.length == 2 && (data[0] & 0xff) == 0x81 && data[1] >= '1' && data[1] <= '3') {
                    String[] sentinel = SENTINELS[data[1] - '1'];
                    answer(("7\u0081" + (char) data[1] + sentinel[0] + "\u001f" + sentinel[1] + "\0").getBytes("ISO-8859-1"));
                }
                break;
            case 'B':
            case '!':
            case 'V':
                skip(1);
                break;
            default:
                break;
        }
    }

    /** DLE EOT n: one byte with the fixed bits 0x12 and the state bits of that status */
    private void status(int n) throws IOException {
        int state = 0x12;
        if (n == 2) {
            state |= paperOut ? 0x20 : 0;
        } else if (n == 4) {
            state |= paperOut ? 0x60 : 0;
        }
        answer(new byte[]{(byte) state});
    }

    private void answer(byte[] bytes) throws IOException {
        toHost.write(bytes);
        toHost.flush();
    }
}
