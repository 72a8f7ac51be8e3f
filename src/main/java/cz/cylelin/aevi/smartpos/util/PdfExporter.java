package cz.cylelin.aevi.smartpos.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.receipt.ReceiptLogo;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * PdfExporter helps to export anything to PDF.
 */
public class PdfExporter {

    private static final String tag = LogUtils.getTag(PdfExporter.class);

    /**
     * Measured once when the class loads, so the app context must already exist before the first
     * PdfExporter is touched.
     */
    private static final int padding = SmartPosApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.dim_15);

    static BaseFont baseFont;

    private static Font font;

    private final Bitmap logo;

    private final Point size;

    private final ExportText[] texts;

    static {
        // Locals keep the static fields untouched until the finally block publishes both, so
        // baseFont stays null whenever the bundled font failed to load.
        BaseFont baseFont = null;
        Font font = null;
        try {
            // IDENTITY_H with embedding lets the PDF show any glyph the font has, not only a
            // single-byte encoding.
            baseFont = BaseFont.createFont("assets/pdf.ttf", BaseFont.IDENTITY_H, true);
            font = new Font(baseFont, 12, com.lowagie.text.Font.NORMAL);
        } catch (Exception e) {
            // If we cannot parse the font, lets use the fallback.
            font = new Font(Font.COURIER, 12, com.lowagie.text.Font.NORMAL);
        } finally {
            PdfExporter.baseFont = baseFont;
            PdfExporter.font = font;
        }
    }

    /**
     * Create PdfExporter object which allows to export logo and multiple texts
     * at once. Each entry in receipts array is exported as new page in PDF document.
     * <p/>
     * All exported items are centered on horizontal axis.
     *
     * @param logo     Logo to be (optionally) exported.
     * @param receipts Text to export, can be null or empty.
     */
    public PdfExporter(final Bitmap logo, final ExportReceipt... receipts) {
        // A null varargs array is treated like no receipts at all.
        if (receipts != null) {
            texts = new ExportText[receipts.length];
            for (int i = 0; i < receipts.length; i++) {
                texts[i] = new ExportText(receipts[i]);
            }
        } else {
            texts = new ExportText[0];
        }
        this.logo = logo;
        final int width = computeWidth();
        size = new Point(width, computeHeight(width));
    }

    /**
     * Width is the widest receipt plus padding on both sides; the logo alone only sets the width
     * when there is no text.
     */
    private int computeWidth() {
        int width = 0;
        if (texts.length > 0) {
            width += padding * 2;
            width += maxTextWidth();
        }
        if (logo != null && texts.length == 0) {
            width += padding * 2;
            // With a 15 px padding this gives a 530 px wide page for a logo-only export.
            width += 500; // hard coded size
        }
        return width;
    }

    /**
     * Height must fit the longest receipt, since every page shares this one size; only the first
     * receipt's logo is counted.
     */
    private int computeHeight(int width) {
        int height = 0;
        if (texts.length > 0) {
            height += padding * 2;
            // Each line is given 16 points, matching the 8 leading plus 8 spacing set in addText.
            height += maxLineCount() * 16;
            if (texts[0].logo != null && texts[0].logo.getBitmap() != null) {
                height += padding * 2;
                height += scaledSize(width, texts[0].logo.getBitmap()).y;
                height += 32; // empty line
            }
        }
        if (logo != null) {
            height += padding * 2;
            height += scaledSize(width, logo).y;
        }
        return height;
    }

    /**
     * Converts bitmap pixels to density-independent units, then shrinks to the inner page width if
     * needed, keeping aspect ratio.
     */
    private Point scaledSize(int width, Bitmap bitmap) {
        final float scaleRatio = 1.0f / SmartPosApp.getAppContext().getResources().getDisplayMetrics().density;
        final int maxImageWidth = width - padding * 2;
        final float targetImageWidth = bitmap.getWidth() * scaleRatio;
        final int finalWidth;
        final int finalHeight;

        // There are two possible cases, we can directly scale it by ratio, or we
        // need to keep on aspect ratio.
        if (targetImageWidth < maxImageWidth) {
            // Image is smaller on horizontal axis, lets use easy scale.
            finalWidth = (int) Math.ceil(targetImageWidth);
            finalHeight = (int) Math.ceil(bitmap.getHeight() * scaleRatio);
        } else {
            // We need to fit the picture to given area.
            final float timesSmaller = (float) maxImageWidth / (int) Math.ceil(targetImageWidth);
            finalWidth = maxImageWidth;
            finalHeight = (int) Math.ceil(timesSmaller * bitmap.getHeight() * scaleRatio);
        }
        return new Point(finalWidth, finalHeight);
    }

    private Image toImage(Bitmap bitmap) throws BadElementException, IOException {
        final Image img;
        if (bitmap != null) {
            final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream);
            img = Image.getInstance(outStream.toByteArray());
        } else {
            img = null;
        }
        return img;
    }

    private void addBitmap(final Document doc, final Bitmap logo, final Point size)
            throws DocumentException, IOException {
        if (logo != null) {
            final Image toExport = toImage(logo);
            if (toExport != null) {
                // A null size means the bitmap is scaled to the page width computed in the
                // constructor.
                final Point scaledSize = size != null ? size : scaledSize(this.size.x, logo);
                addImage(doc, toExport, scaledSize, padding);
            }
        }
    }

    private void addImage(Document doc, Image toExport, Point scaledSize, int paddingTop) throws DocumentException {
        if (toExport != null) {
            toExport.scaleAbsolute(scaledSize.x, scaledSize.y);
            // Centers the image horizontally on the page; paddingTop is the vertical position
            // handed to the image.
            toExport.setAbsolutePosition((size.x - scaledSize.x) / 2, paddingTop);
            doc.add(toExport);
        }
    }

    private void addText(final ExportText text, Document doc) throws DocumentException, IOException {
        if (text.logo != null && text.logo.getBitmap() != null) {
            // We need to export it as bitmap.
            final Point scaledSize = placeBitmap(doc, text.logo.getBitmap(), null);

            // And add one empty line as padding.
            final Paragraph newLine = new Paragraph(0, new Chunk("", font));
            // The empty paragraph pushes the text below the logo placed by placeBitmap.
            newLine.setLeading(scaledSize.y + 8);
            newLine.setSpacingAfter(8);
            doc.add(newLine);
        }

        for (String line : text.lines) {
            final Paragraph paragraph;
            // Whitespace-only lines become empty chunks but still take up one line of height.
            if (line.trim().isEmpty()) {
                paragraph = new Paragraph(0, new Chunk("", font));
            } else {
                paragraph = new Paragraph(0, new Chunk(line, font));
            }
            paragraph.setLeading(8);
            paragraph.setSpacingAfter(8);
            doc.add(paragraph);
        }
    }

    /**
     * Requires at least one text; callers check texts.length first.
     */
    private int maxTextWidth() {
        int maxWidth = texts[0].measureWidth();
        if (texts.length > 1) {
            for (int i = 1; i < texts.length; i++) {
                final int width = texts[i].measureWidth();
                if (maxWidth < width) {
                    maxWidth = width;
                }
            }
        }
        return maxWidth;
    }

    private Point placeBitmap(Document doc, Bitmap bitmap, Point size) throws DocumentException, IOException {
        final Image logo = toImage(bitmap);
        if (size == null) {
            size = scaledSize(this.size.x, bitmap);
        }
        // Places the bitmap measured from the page bottom, so it lands padding below the top edge.
        addImage(doc, logo, size, this.size.y - size.y - padding);
        return size;
    }

    private int maxLineCount() {
        int maxLines = texts[0].getLineCount();
        if (texts.length > 1) {
            for (int i = 1; i < texts.length; i++) {
                final int lines = texts[i].getLineCount();
                if (maxLines < lines) {
                    maxLines = lines;
                }
            }
        }
        return maxLines;
    }

    /**
     * Export given texts to the PDF document file. In case some part of export fails, file
     * will be deleted and exception thrown.
     *
     * @param outputDir Directory to save PDF to.
     * @param filename  File name, please on PDF extension to file name.
     * @return New file representing the PDF document.
     * @throws DocumentException
     * @throws IOException
     */
    public File export(final File outputDir, final String filename) throws DocumentException, IOException {
        // Bottom margin is 0 because the computed height already holds the bottom padding.
        final Document document = new Document(new Rectangle(size.x, size.y), padding, padding, padding, 0);

        File file = null;

        try {
            // Create pdf file.
            file = new File(outputDir, filename);
            // The stream is handed to the PdfWriter and closed through the document in the finally
            // block.
            final OutputStream out = new FileOutputStream(file);

            // Step 1: Create PDF Writer.
            PdfWriter.getInstance(document, out);

            // Step 2: Open the document before adding content.
            document.open();

            if (texts.length > 0) {
                // The extra logo goes only on the first page, after its text.
                addText(texts[0], document);
                addBitmap(document, logo, null);
                for (int i = 1; i < texts.length; i++) {
                    // Add new empty page for each text.
                    document.newPage();
                    addText(texts[i], document);
                }
            } else {
                addBitmap(document, logo, null);
            }
        } catch (final Exception e) {
            LogUtils.error(tag, "An exception occurred during exporting to PDF", e);
            // A partly written file is removed so callers never get a broken PDF.
            if (file != null && file.exists()) {
                file.delete();
            }
            throw e;
        } finally {
            // Closing the document also finishes the PDF, on success and on failure alike.
            document.close();
        }

        return file;
    }

    /* package */ class ExportText {

        final ReceiptLogo logo;

        final String[] lines;

        private final String longestLine;

        ExportText(ExportReceipt receipt) {
            // split always returns at least one element, so lines[0] is present even for empty
            // text; null text throws.
            this.lines = receipt.text.split("\n");
            // Find longest line for measuring.
            String longestLine = lines[0];
            for (int i = 1; i < lines.length; i++) {
                if (lines[i].length() > longestLine.length()) {
                    longestLine = lines[i];
                }
            }
            this.longestLine = longestLine;
            this.logo = receipt.logo;
        }

        String getLongestLine() {
            return longestLine;
        }

        /* package */int measureWidth() {
            final double lineWidth;
            if (baseFont != null) {
                lineWidth = baseFont.getWidthPoint(getLongestLine(), 12);
            } else {
                final android.graphics.Paint paint = new android.graphics.Paint();
                paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                paint.setTextSize(12);
                lineWidth = paint.measureText(getLongestLine());
            }
            return (int) (Math.floor(lineWidth) + 5);
        }

        public int getLineCount() {
            return lines.length;
        }

    }

    /**
     * Structure that contains text and optional logo to export.
     */
    public static class ExportReceipt {

        final String text;

        final ReceiptLogo logo;

        /**
         * Receipt text to be exported.
         *
         * @param text Text to be exported as image and as PDF text.
         * @param logo Optionally specified logo.
         */
        public ExportReceipt(String text, ReceiptLogo logo) {
            this.text = text;
            this.logo = logo;
        }
    }


}
