/*
 * Writes a captured signature bitmap as a PNG into the app's private files directory. Only after
 * the write succeeds does it add a SIGNATURE receipt and the stored file name to the transaction.
 * Every failure is logged and rethrown as CouldNotSaveSignature.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.content.Context;
import android.graphics.Bitmap;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Processor of signature.
 */
class SignatureProcessor {

  private static final String TAG = LogUtils.getTag(SignatureProcessor.class);

  private final Bitmap bitmap;

  public SignatureProcessor(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  void saveSignature(Context context, Transaction transaction) throws CouldNotSaveSignature {
    String fileName = null;
    try {
      fileName = transaction.generateSignatureFileName();
      File file = new File(context.getFilesDir(), fileName);
      // When compress returns false, the image was not written, and throwing here keeps the
      // receipt and file name off the transaction. The quality value 90 has no effect for PNG,
      // which is lossless.
      if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, new FileOutputStream(file))) {
        LogUtils.errorMessage(TAG, "Cannot compress bitmap to file " + fileName);
        throw new CouldNotSaveSignature();
      }
      TransactionReceipt receipt = new TransactionReceipt();
      receipt.setType(ReceiptTypeEnum.SIGNATURE.getCode());
      transaction.getTransactionReceipts().add(receipt);
      transaction.setSignatureFileName(fileName);
    } catch (IllegalStateException e) {
      LogUtils.errorMessage(TAG, "Cannot obtain signature file name - " + e.getMessage());
      throw new CouldNotSaveSignature();
    } catch (FileNotFoundException e) {
      LogUtils.errorMessage(TAG, "Cannot save signature to " + fileName + " - " + e.getMessage());
      throw new CouldNotSaveSignature();
    }
  }
}
