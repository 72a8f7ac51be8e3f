/*
 * Immutable event pairing a ZXing barcode format with the decoded text. Both fields are final and
 * set once, and toString prints the value in quotes for logging.
 */
package cz.cylelin.aevi.smartpos.bus;

import com.google.zxing.BarcodeFormat;

public class BarCodeScanned {

    public final BarcodeFormat barcodeFormat;

    public final String value;

    public BarCodeScanned(BarcodeFormat barcodeFormat, String value) {
        this.barcodeFormat = barcodeFormat;
        this.value = value;
    }

    @Override
    public String toString() {
        return "BarCodeScanned{" +
                "barcodeFormat=" + barcodeFormat +
                ", value='" + value + '\'' +
                '}';
    }
}
