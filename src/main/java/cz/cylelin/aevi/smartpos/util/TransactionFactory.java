package cz.cylelin.aevi.smartpos.util;

import android.support.v4.app.FragmentActivity;

import com.j256.ormlite.dao.Dao;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentPayment;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentPaymentType;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentType;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.DatabaseException;
import cz.cylelin.aevi.smartpos.pos.cloud.DocumentManager;
import cz.cylelin.aevi.smartpos.provider.DatabaseManager;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vat.CashReceiptCalculator;
import cz.cylelin.aevi.smartpos.vat.CashReceiptItemRecord;
import cz.cylelin.aevi.smartpos.vat.CashReceiptVatRecord;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.helper.McmSettings;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Date;

/**
 * Builds the transactions of the payment screens: the transaction itself, its payment method and
 * the receipt document (header, items and payment) attached to it.
 */
public class TransactionFactory {

    private static final String logTag = LogUtils.getTag(TransactionFactory.class);

    /**
     * The receipt document of a transaction could not be numbered or stored.
     */
    public static class DocumentHeaderException extends Exception {
        public DocumentHeaderException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * A new transaction, not stored yet, for the request's currency, description and basket text;
     * without a type (a sale from the calculator or the basket) it is a purchase.
     */
    public static Transaction createTransaction(FragmentActivity activity, TransactionRequest request, BigDecimal amount,
            TransactionTypeEnum transactionType, String variableSymbol) {
        Transaction transaction = new Transaction();
        transaction.setDate(new Date());
        transaction.setAmount(amount);
        transaction.setCurrencyCode(request.currency);
        transaction.setTransactionType(transactionType == null ? TransactionTypeEnum.PURCHASE : transactionType);
        transaction.setDescriptions(request.transactionDescriptions);
        transaction.setItemsDetail(request.transactionItemDetail);
        transaction.setVariableSymbol(variableSymbol);
        transaction.setReversal(false);
        transaction.setState(TransactionStatesEnum.CREATED);
        return transaction;
    }

    public static Transaction markAsCashPayment(FragmentActivity activity, Transaction transaction) {
        transaction.setPaymentMethod(PaymentMethodEnum.CASH);
        return transaction;
    }

    /**
     * The card payment runs on the active external terminal.
     */
    public static Transaction markAsCardPayment(FragmentActivity activity, Transaction transaction) {
        transaction.setPaymentMethod(PaymentMethodEnum.CARD);
        transaction.setDeviceId(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId());
        return transaction;
    }

    /**
     * The MCM payment registered under the given payment id, for the MCM merchant of the settings.
     */
    public static Transaction markAsMcmPayment(FragmentActivity activity, Transaction transaction, Long paymentId,
            String orderNumber) {
        McmSettings mcmSettings = McmSettings.getInstance();
        transaction.setPaymentMethod(PaymentMethodEnum.MCM);
        transaction.setPaymentId(paymentId);
        transaction.setMerchantId(mcmSettings.getMerchantId(activity));
        transaction.setAquirerCode(mcmSettings.getAcquirerCode(activity));
        transaction.setDeviceId(mcmSettings.getTerminalId(activity));
        LogUtils.debug(logTag, "MCM payment " + paymentId + " has order number " + orderNumber);
        return transaction;
    }

    /**
     * Attaches a new numbered sale document with the items and VAT the calculator gives for the
     * data. The items and the payment are stored at once; the header itself is stored by the
     * caller.
     *
     * @param originalDocumentNumber number of the document a refund refers to, null otherwise
     */
    public static Transaction attachCashReceipt(Transaction transaction, DocumentManager documentManager,
            CashReceiptCalculator calculator, CashReceiptCalculator.CashReceiptData data, BigInteger originalDocumentNumber)
            throws DocumentHeaderException {
        CashReceiptAmounts amounts = calculator.calculate(data);
        DocumentHeader header = createHeader(documentManager);
        header.setDocumentType(DocumentType.SALE);
        header.setOriginalDocumentNumber(originalDocumentNumber);
        header.setTotalPriceWithVat(amounts.getFinalAmount());
        header.setTotalVat(amounts.getVatAmount());
        header.setVatTable(formatVatTable(amounts));
        try {
            assignStoredCollections(header);
            int number = 1;
            for (CashReceiptItemRecord record : amounts.getItemRecords()) {
                DocumentItem item = new DocumentItem(record.article, record.quantity);
                item.setNumber(number++);
                if (record.vatRate != null) {
                    item.setVatValue(record.vatRate);
                }
                item.setTotalPriceWithVatRounded(record.totalPrice);
                item.setTotalVat(record.vatAmount == null ? BigDecimal.ZERO : record.vatAmount);
                item.setDocumentHeader(header);
                header.getItems().add(item);
            }
            DocumentPayment payment = new DocumentPayment();
            payment.setNumber(1);
            payment.setPaymentType(toPaymentType(transaction.getPaymentMethod()));
            payment.setCurrencyIsoCode(transaction.getCurrencyCode() == null ? null : transaction.getCurrencyCode().name());
            payment.setCurrencyRate(BigDecimal.ONE);
            payment.setAmount(amounts.getFinalAmount());
            payment.setDocumentHeader(header);
            header.getPayments().add(payment);
        } catch (SQLException | IllegalStateException e) {
            throw new DocumentHeaderException("Could not store the items of document " + header, e);
        }
        transaction.setDocumentHeader(header);
        return transaction;
    }

    /**
     * Attaches a new numbered copy of the given document (its items and payments are stored as new
     * rows); used when a transaction is repeated.
     */
    public static Transaction attachDocument(Transaction transaction, DocumentManager documentManager,
            DocumentHeader source) throws DocumentHeaderException {
        DocumentHeader header = createHeader(documentManager);
        header.setDocumentType(source.getDocumentType());
        header.setOriginalDocumentNumber(source.getOriginalDocumentNumber());
        header.setShopNumber(source.getShopNumber());
        header.setPosNumber(source.getPosNumber());
        header.setSellerNumber(source.getSellerNumber());
        header.setTotalPriceWithVat(source.getTotalPriceWithVat());
        header.setTotalVat(source.getTotalVat());
        header.setVatTable(source.getVatTable());
        try {
            assignStoredCollections(header);
            if (source.getItems() != null) {
                for (DocumentItem sourceItem : source.getItems()) {
                    DocumentItem item = new DocumentItem(sourceItem);
                    item.setDocumentHeader(header);
                    header.getItems().add(item);
                }
            }
            if (source.getPayments() != null) {
                for (DocumentPayment sourcePayment : source.getPayments()) {
                    DocumentPayment payment = new DocumentPayment();
                    payment.setNumber(sourcePayment.getNumber());
                    payment.setPaymentType(sourcePayment.getPaymentType());
                    payment.setDescriptions(sourcePayment.getDescriptions());
                    payment.setCurrencyIsoCode(sourcePayment.getCurrencyIsoCode());
                    payment.setCurrencyRate(sourcePayment.getCurrencyRate());
                    payment.setAmount(sourcePayment.getAmount());
                    payment.setLocalCurrencyAmount(sourcePayment.getLocalCurrencyAmount());
                    payment.setDocumentHeader(header);
                    header.getPayments().add(payment);
                }
            }
        } catch (SQLException | IllegalStateException e) {
            throw new DocumentHeaderException("Could not store the items of document " + header, e);
        }
        transaction.setDocumentHeader(header);
        return transaction;
    }

    private static DocumentHeader createHeader(DocumentManager documentManager) throws DocumentHeaderException {
        DocumentHeader header = new DocumentHeader();
        try {
            header.setDocumentNumber(documentManager.nextDocumentNumber());
            header.setFinBalanceNumber(documentManager.nextFinBalanceNumber());
        } catch (DatabaseException e) {
            throw new DocumentHeaderException("Could not number a new document", e);
        }
        header.setDocumentDate(new Date());
        return header;
    }

    /**
     * Gives the header item and payment collections that store what is added to them.
     */
    private static void assignStoredCollections(DocumentHeader header) throws SQLException {
        Dao<DocumentHeader, String> dao = new DatabaseManager().getDatabaseHelper(SmartPosApp.getAppContext())
                .getDocumentHeaderDao();
        dao.assignEmptyForeignCollection(header, "items");
        dao.assignEmptyForeignCollection(header, "payments");
    }

    private static DocumentPaymentType toPaymentType(PaymentMethodEnum paymentMethod) {
        if (paymentMethod == PaymentMethodEnum.CASH) {
            return DocumentPaymentType.CASH;
        } else if (paymentMethod == PaymentMethodEnum.CARD) {
            return DocumentPaymentType.CARD;
        }
        return DocumentPaymentType.OTHER_CASHLESS;
    }

    /**
     * One "rate;net;vat;gross" line per VAT rate, e.g. "21;100.00;21.00;121.00".
     */
    private static String formatVatTable(CashReceiptAmounts amounts) {
        StringBuilder sb = new StringBuilder();
        for (CashReceiptVatRecord record : amounts.getVatRecords()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(record.getVatRate().toPlainString()).append(';')
                    .append(record.getNetAmount().toPlainString()).append(';')
                    .append(record.getVatAmount().toPlainString()).append(';')
                    .append(record.getGrossAmount().toPlainString());
        }
        return sb.toString();
    }
}
