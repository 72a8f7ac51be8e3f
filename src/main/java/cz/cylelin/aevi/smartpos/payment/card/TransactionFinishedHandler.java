/*
 * Decides what follows a finished card transaction: which receipt to show, which device response
 * code applies, and whether the transaction failed, is unknown or awaits a terminal update. The
 * response code is resolved once and cached, so later calls on the same handler return the first
 * result, even for another transaction.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.ExternalDeviceResponseCodeEnum;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * TransactionFinishedHandler handles Transaction finished steps.
 */
class TransactionFinishedHandler {

  private static final String TAG = LogUtils.getTag(TransactionFinishedHandler.class);

  private ExternalDeviceResponseCodeEnum responseCode;

  private boolean responseCodeResolved;

  private boolean isReceiptEmpty(TransactionReceipt transactionReceipt) {
    return transactionReceipt == null || StringUtils.isEmpty((CharSequence) transactionReceipt.getText());
  }

  /**
   * Returns false only for the four listed types. Any other type counts as other and gets the
   * merchant receipt in selectReceipt.
   */
  private boolean isOtherTransactionType(Transaction transaction) {
    switch (transaction.getTransactionType()) {
      case PURCHASE: //$FALL-THROUGH$
      case REFUND: //$FALL-THROUGH$
      case REVERSE: //$FALL-THROUGH$
      case RECEIPT_DUPLICATE:
        return false;
    }
    return true;
  }

  public ReceiptToShow selectReceipt(Transaction transaction, ReceiptProcessor receiptProcessor) {

    ExternalDeviceResponseCodeEnum responseCode = resolveResponseCode(transaction);

    // A receipt is chosen only when no response code was resolved and the state is neither UNKNOWN
    // nor CONNECTION_ERROR; otherwise null is returned.
    if (responseCode == null && transaction.getState() != TransactionStatesEnum.UNKNOWN
        && transaction.getState() != TransactionStatesEnum.CONNECTION_ERROR) {
      final TransactionReceipt merchantReceipt = receiptProcessor.getMerchantReceipt();
      final TransactionReceipt customerReceipt = receiptProcessor.getCustomerReceipt();

      // For example, a RECEIPT_DUPLICATE with an empty customer receipt and a merchant receipt
      // with text returns the merchant receipt. If both have text, the next branch returns the
      // customer copy.
      if (transaction.getTransactionType() == TransactionTypeEnum.RECEIPT_DUPLICATE && isReceiptEmpty(customerReceipt) && !isReceiptEmpty(
          merchantReceipt)) {
        return new ReceiptToShow(merchantReceipt, ReceiptTypeEnum.MERCHANT);
      } else if (!isReceiptEmpty(customerReceipt) && !isOtherTransactionType(transaction)) {
        return new ReceiptToShow(customerReceipt, ReceiptTypeEnum.CUSTOMER_1);
      } else if (!isReceiptEmpty(merchantReceipt) && isOtherTransactionType(transaction)) {
        return new ReceiptToShow(merchantReceipt, ReceiptTypeEnum.MERCHANT);
      }
    }
    return null;
  }

  public ExternalDeviceResponseCodeEnum resolveResponseCode(final Transaction transaction) {
    if (!responseCodeResolved) {
      if (transaction.getResponseCode() != null) {
        ExternalDeviceResponseCodeEnum respCode = ExternalDeviceResponseCodeEnum.fromCode(transaction.getResponseCode());
        LogUtils.verbose(TAG, "ResponseCode of transaction is " + transaction.getResponseCode() + " -> " + respCode);
        // An unrecognised code, for which fromCode gives null, and TECHNICAL_REVERSAL both leave
        // responseCode null, so selectReceipt can still pick a receipt.
        if (respCode != null) {
          // Little hack to suppres technical reversal error message from display
          if (respCode == ExternalDeviceResponseCodeEnum.TECHNICAL_REVERSAL) {
            LogUtils.verbose(TAG, "Hiding TECHNICAL_REVERSAL message (we will act as it is declined transaction");
          } else {
            responseCode = respCode;
          }
        }
      } else {
        LogUtils.verbose(TAG, "ResponseCode of transaction is " + transaction.getResponseCode());
      }
      // This is set even when no code was found, so later calls skip reading the transaction.
      responseCodeResolved = true;
    }
    return responseCode;
  }

  public boolean isUpdateRequested(TerminalUpdateProcessor terminalUpdateProcessor) {
    // DOING_UPDATE, set by runUpdate, does not count as requested.
    return terminalUpdateProcessor.getState() == TerminalUpdate.ASK_UPDATE || terminalUpdateProcessor.getState() == TerminalUpdate.DO_UPDATE;
  }

  public boolean isFailed(Transaction transaction) {
    // UNKNOWN is not counted as failed and is checked separately by isUnknownState.
    return transaction.getState() == TransactionStatesEnum.DECLINED || transaction.getState() == TransactionStatesEnum.CONNECTION_ERROR;
  }

  public boolean isUnknownState(Transaction transaction) {
    return transaction.getState() == TransactionStatesEnum.UNKNOWN;
  }
}
