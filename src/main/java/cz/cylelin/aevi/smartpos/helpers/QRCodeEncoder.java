/*
 * Renders a string as a square QR code bitmap with ZXing. The text is encoded as UTF-8, with a
 * quiet zone of 1, into a BitMatrix, which is then copied pixel by pixel into an ARGB_8888 bitmap.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {

    private static final String logTag = QRCodeEncoder.class.getSimpleName();

    private final int size;
    private final BarcodeFormat format;

    public QRCodeEncoder(int size) {
        this.size = size;
        this.format = BarcodeFormat.QR_CODE;
    }

    public Bitmap encode(String data) throws WriterException {
        final Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hintMap.put(EncodeHintType.MARGIN, 1);

        try {
            // size is only the requested width and height; the loops below use the matrix's own
            // dimensions.
            final BitMatrix result = new MultiFormatWriter().encode(data, format, size, size, hintMap);

            int w = result.getWidth();
            int h = result.getHeight();
            final int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    // Uses a row-major layout, so pixel (x, y) lands at y * w + x; for example,
                    // (5, 2) in a 200-wide matrix goes to 405. Set modules become opaque black and
                    // all others opaque white.
                    pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            return bitmap;
        } catch ( IllegalArgumentException e) {
            // Wraps the writer's IllegalArgumentException so callers handle a single exception
            // type.
            throw new WriterException(e);
        }
    }



}
