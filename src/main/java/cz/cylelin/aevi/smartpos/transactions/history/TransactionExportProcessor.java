/*
 * Turns each exported transaction into a CSV row and, for finished transactions, into PDF receipts
 * added to the export archive. processItem writes the row first. It then groups the receipts that
 * have text into merchant, customer and cash groups, and renders one PDF per group into the export
 * directory. Each PDF is read back and its bytes are written as a zip entry through the exporter.
 * The signature image is loaded from the app's files directory and is added only to the merchant
 * PDF. A failure in one group is logged, and the other groups still export.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.task.ExportTask$Exporter;
import cz.cylelin.aevi.smartpos.task.ExportTask$ItemProcessor;
import cz.cylelin.aevi.smartpos.ui.view.binder.TransactionDetailBinder;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.PdfExporter;
import cz.cylelin.aevi.smartpos.util.StorageUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;

public class TransactionExportProcessor implements ExportTask$ItemProcessor<Transaction> {

    private static final String logTag = LogUtils.getTag(TransactionExportProcessor.class);

    private final Context appContext;
    private final File exportDir;
    private final File filesDir;

    public TransactionExportProcessor(Context context) {
        // Only the application context is kept, not the caller's context; both directories are
        // resolved once here and reused for every item.
        appContext = context.getApplicationContext();

        exportDir = StorageUtils.getExportDir(context);
        filesDir = context.getFilesDir();
    }

    @Override
    public void processItem(Transaction item, ExportTask$Exporter exporter) {
        // CSV row
        exporter.writeRow(item.getCSVString(appContext));
        // A transaction whose final state is unknown or a connection error, or whose state is
        // null, gets only its CSV row and no PDFs.
        if (isIncomplete(item)) {
            return;
        }

        // the signature is only added to the merchant receipts, and only when the transaction has both signature and card
        boolean hasSignature = hasSignatureAndCard(item);

        // receipts
        Map<ReceiptTypeEnum, List<PdfExporter.ExportReceipt>> groupedReceipts = groupReceiptsByType(item);
        // The groups come from a HashMap, so the order of the PDF entries in the archive is not
        // fixed.
        for (Map.Entry<ReceiptTypeEnum, List<PdfExporter.ExportReceipt>> entry : groupedReceipts.entrySet()) {
            try {
                PdfExporter pdfExporter = createPdfExporter(item, entry.getValue(),
                        hasSignature && entry.getKey() == ReceiptTypeEnum.MERCHANT);
                File file = findExportFile(item, entry.getKey());
                // The PDF is written under the chosen name in the export directory; if export
                // returns null, no zip entry is added for this group.
                file = pdfExporter.export(file.getParentFile(), file.getName());
                if (file != null) {
                    byte[] contents = StorageUtils.readFileBytes(file);
                    // The entry name is the bare file name without the export directory path, so
                    // entries sit at the archive root.
                    ZipEntry entryData = new ZipEntry(file.getName());
                    exporter.writeEntry(entryData, contents);
                }
            } catch (Exception e) {
                LogUtils.error(logTag, "Cannot save " + entry.getKey()
                        + "'s transaction receipts to PDF", e);
            }
        }
    }

    private PdfExporter createPdfExporter(Transaction transaction,
            List<PdfExporter.ExportReceipt> receipts, boolean includeSignature) {
        PdfExporter.ExportReceipt[] array = receipts
                .toArray(new PdfExporter.ExportReceipt[receipts.size()]);
        if (includeSignature) {
            return new PdfExporter(loadSignature(transaction), array);
        } else {
            // Null is passed in place of the signature bitmap when the signature is not wanted.
            return new PdfExporter(null, array);
        }
    }

    // Returns a free file name; an existing file is deleted and reused, otherwise the next suffix is tried
    private File findExportFile(Transaction item, ReceiptTypeEnum type) {
        File file;
        int appendix = 0;
        do {
            file = new File(exportDir, buildFileName(item, type, appendix));
            if (file.exists()) {
                if (file.delete()) {
                    break;
                }
            } else {
                break;
            }
            // Example: if the base name exists and cannot be deleted, the loop tries the name
            // ending in _1, then _2, and returns the first one that is absent or was deleted.
            appendix++;
        } while (true);
        return file;
    }

    @Override
    public void onExportFinished(File csvFile, File zipFile) {

    }

    /**
     * Names take the form type_receipt_yyyyMMdd_HHmmss.pdf, with _n before .pdf when appendix is
     * non-zero, so appendix 2 adds _2. The type part is the binder's display name, or the
     * lowercased transaction type when that name is empty.
     */
    private String buildFileName(Transaction transaction, ReceiptTypeEnum type, int appendix) {
        StringBuilder fileName = new StringBuilder();
        CharSequence typeName = TransactionDetailBinder.getTypeName(transaction);
        fileName.append(StringUtils.isEmpty(typeName) ?
                StringUtils.toStringOrNull(transaction.getTransactionType(), false)
                        .toLowerCase() : typeName);
        fileName.append("_").append(receiptTypeName(type));
        fileName.append("_").append(formatTransactionDate(transaction));
        if (appendix != 0) {
            fileName.append("_").append(appendix);
        }
        fileName.append(".pdf");
        return fileName.toString();
    }

    private String receiptTypeName(ReceiptTypeEnum type) {
        return type.getPrintName().toLowerCase();
    }

    private boolean isIncomplete(Transaction item) {
        return item.getFinalState() == TransactionStatesEnum.UNKNOWN
                || item.getFinalState() == TransactionStatesEnum.CONNECTION_ERROR
                || item.getState() == null;
    }

    private String formatTransactionDate(Transaction item) {
        Date d = item.getDate();
        // A missing date is replaced by the localized unknown-value text, so a name can still be
        // built.
        if (d != null) {
            return FormatUtils.formatDate(d, "yyyyMMdd_HHmmss");
        } else {
            return appContext.getString(R.string.unknown_value_text);
        }
    }

    boolean hasSignatureAndCard(Transaction transaction) {
        // Both conditions are required: a signature flag without a payment card gives false.
        return transaction.isHasSignature() && transaction.getPaymentIdCard() != null;
    }

    private Map<ReceiptTypeEnum, List<PdfExporter.ExportReceipt>> groupReceiptsByType(
            Transaction transaction) {
        Map<ReceiptTypeEnum, List<PdfExporter.ExportReceipt>> map = new HashMap<>();
        for (TransactionReceipt r : transaction.getTransactionReceipts()) {
            // Receipts with empty text are skipped, and types outside the switch map to no group
            // and are dropped; within a group, receipts keep the transaction's order.
            if (StringUtils.isEmpty(r.getText())) {
                continue;
            }
            ReceiptTypeEnum group = null;
            switch (ReceiptTypeEnum.fromCode(r.getType())) {
                // MERCHANT_2 and SIGNATURE receipts join the merchant group and end up in the same
                // PDF as the merchant copy; CUSTOMER_5 joins CUSTOMER_1.
                case MERCHANT:
                case MERCHANT_2:
                case SIGNATURE:
                    group = ReceiptTypeEnum.MERCHANT;
                    break;
                case CUSTOMER_1:
                case CUSTOMER_5:
                    group = ReceiptTypeEnum.CUSTOMER_1;
                    break;
                case CASH_RECEIPT:
                    group = ReceiptTypeEnum.CASH_RECEIPT;
                    break;
            }
            if (group != null) {
                List<PdfExporter.ExportReceipt> list = map.get(group);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(group, list);
                }
                list.add(new PdfExporter.ExportReceipt(r.getText(), r.getLogo()));
            }
        }
        return map;
    }

    private Bitmap loadSignature(Transaction transaction) {
        // The signature file name is resolved against the internal files directory; decodeFile
        // returns null when the file cannot be decoded.
        File file = new File(filesDir, transaction.getSignatureFileName());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
