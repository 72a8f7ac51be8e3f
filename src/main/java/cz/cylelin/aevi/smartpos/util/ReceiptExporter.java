/*
 * Builds PDF export tasks for a receipt or a signature bitmap and hands each task to the listener
 * instead of running it. It also starts an email client for an already exported file's Uri. A call
 * to export picks the signature or receipt path, names the file, creates an ExportPdfTask and
 * passes it with the receipt type to onExportReady. sendEmail is independent of export and only
 * needs the Uri the caller got from running the task.
 */
package cz.cylelin.aevi.smartpos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cz.cylelin.aevi.smartpos.task.ExportPdfTask;
import cz.cylelin.aevi.smartpos.task.ExportReceiptTask;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ReceiptTypeEnum;

public class ReceiptExporter {

    private final Context context;
    private final ExportListener listener;
    private final PdfExporter.ExportReceipt receipt;

    public ReceiptExporter(PdfExporter.ExportReceipt receipt, Context context, ExportListener listener) {

        // All three arguments are required, so the other methods never null-check them.
        if (receipt == null || context == null || listener == null) {
            throw new IllegalArgumentException("None of parameters can be NULL");
        }
        this.receipt = receipt;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The signature task gets only the bitmap and file name, never the receipt text or logo.
     */
    private ExportReceiptTask createPdfTask(Bitmap bitmap, String fileName) {
        return new ExportPdfTask(fileName, bitmap);
    }

    private ExportReceiptTask createTask(ReceiptTypeEnum receiptTypeEnum, Bitmap bitmap, String fileName) {
        // MERCHANT and MERCHANT_2 get both the bitmap and the receipt; every other type gets only
        // the receipt, so their bitmap argument is dropped.
        return receiptTypeEnum == ReceiptTypeEnum.MERCHANT || receiptTypeEnum == ReceiptTypeEnum.MERCHANT_2 ? new
                ExportPdfTask(fileName,
                bitmap, receipt) : new ExportPdfTask(
                fileName, receipt);
    }

    private CharSequence getEmailSubject() {
        // ReceiptHelper.getMerchantName returns "" when neither settings nor the first shop item
        // has a name, which selects the generic merchant subject here.
        final CharSequence merchantName = ReceiptHelper.getMerchantName(context);
        return !StringUtils.isEmpty(merchantName) ? context.getString(R.string.send_receipt_email_subject, merchantName) :
                context.getString(R.string.send_receipt_email_subject_merchant);
    }

    private String getFileName(ReceiptTypeEnum receiptTypeEnum) {
        final String filename;
        // Every type except SIGNATURE yields "receipt.pdf", so successive receipt exports share
        // one file name.
        if (receiptTypeEnum == ReceiptTypeEnum.SIGNATURE) {
            filename = "signature";
        } else {
            filename = "receipt";
        }
        return filename + ".pdf";
    }

    private void exportSignature(Bitmap bitmap) {
        final ReceiptTypeEnum receiptTypeEnum = ReceiptTypeEnum.SIGNATURE;
        final ExportReceiptTask task = createPdfTask(bitmap, getFileName(receiptTypeEnum));
        // The listener is called synchronously and owns running the task.
        listener.onExportReady(task, receiptTypeEnum);
    }

    private void exportReceipt(ReceiptTypeEnum receiptTypeEnum, Bitmap bitmap) {

        // Export into pdf.
        ExportReceiptTask task = createTask(receiptTypeEnum, bitmap, getFileName(receiptTypeEnum));
        listener.onExportReady(task, receiptTypeEnum);
    }

    private CharSequence getMerchantSubject() {
        return context.getString(R.string.send_receipt_email_subject_merchant);
    }

    private CharSequence getEmailBody() {
        // The merchant name may be "", so the formatted body can contain an empty placeholder.
        return context.getResources().getString(R.string.send_receipt_email_body, ReceiptHelper.getMerchantName(context));
    }

    private CharSequence getMerchantBody() {
        return context.getString(R.string.send_receipt_email_body_merchant);
    }


    public void export(Bitmap bitmap, ReceiptTypeEnum receiptTypeEnum) {
        if (receiptTypeEnum == ReceiptTypeEnum.SIGNATURE) {
            exportSignature(bitmap);
        } else {
            exportReceipt(receiptTypeEnum, bitmap);
        }
    }



    /**
     * Use {@link EmailSender} class to send exported receipt to email address.
     *
     * @param uri                  Uri of receipt to be sent to email.
     * @param isEmerchant whether this is a case of eMerchant
     * @return True in case mail client was started, false otherwise. True does
     * not mean that email was sent!
     */
    public boolean sendEmail(Uri uri, boolean isEmerchant) {
        // Start email client.
        final EmailSender.Builder builder = new EmailSender.Builder();
        // A true flag uses the merchant-name subject and body; false uses the fixed merchant
        // texts.
        if (isEmerchant) {
            builder.setSubject(getEmailSubject()).setText(getEmailBody());
        } else {
            builder.setSubject(getMerchantSubject()).setText(getMerchantBody());
        }
        builder.setStream(uri);
        // The result only reports whether the chooser started, not delivery.
        return EmailSender.sendEmail(context, context.getResources().getString(R.string.send_receipt), builder);
    }

    /**
     * Receives a task that has not been run yet, along with the type it was built for.
     */
    public static interface ExportListener {
        void onExportReady(ExportReceiptTask task, ReceiptTypeEnum receiptTypeEnum);
    }

}
