/*
 * Stand-in for the vendor's PCL utilities (pairing of the iCMP companion terminal): ActivateCompanion
 * stores the terminal's Bluetooth address in the app's pairing file, where the PCL service stand-in
 * looks for its companion.
 */
package com.alnolix.pclutilities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PclUtilities {

    private final Context context;
    private final String fileName;

    public PclUtilities(Context context, String packageName, String fileName) {
        this.context = context.getApplicationContext();
        this.fileName = fileName;
    }

    /**
     * @param address Bluetooth address of the terminal
     * @return 0 when paired, -1 for an invalid address, -2 when the pairing cannot be stored
     */
    public int ActivateCompanion(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return -1;
        }
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(address.getBytes(StandardCharsets.US_ASCII));
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }
}
