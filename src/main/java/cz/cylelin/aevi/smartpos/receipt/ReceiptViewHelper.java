/*
 * Fills a ReceiptBuilder with the text of one receipt, taken from the shop's header and footer
 * lines, the transaction and the already computed CashReceiptAmounts. Every value is formatted
 * into a string here and handed to one builder setter, so the builder decides only the layout.
 * Item lines and the VAT summary are added only when the transaction has a document header with
 * items. The VAT column and the VAT summary appear only when the settings mark the seller as a VAT
 * payer. Discount, rounding, payment and total lines are set whether or not there are items.
 */
package cz.cylelin.aevi.smartpos.receipt;

import android.content.Context;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentItem;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vat.CashReceiptVatRecord;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptViewHelper {

    private static final String LOG_TAG = LogUtils.getTag(ReceiptViewHelper.class);

    /**
     * Convert lines to a text while trimming unnecessary new lines from both
     * beginning and end
     *
     * @param originalLines Some lines
     * @return A text with no leading or trailing blank lines
     */
    private static CharSequence formatLines(List<String> originalLines) {
        // Works on a copy so that trimming never removes entries from the shop's own line list.
        List<String> lines = new ArrayList<>(originalLines);
        trimBlankLines(lines);

        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            // A newline goes only between lines, never after the last one, so ["", "Shop", "",
            // "Street", ""] becomes "Shop\n\nStreet" and the inner blank line is kept.
            if (sb.length() != 0) {
                sb.append('\n');
            }
            sb.append(StringUtils.toStringSafe(line, false));
        }
        return sb;
    }

    /**
     * Remove blank lines from beginning and end of supplied lines
     *
     * @param lines Some lines
     */
    private static void trimBlankLines(List<String> lines) {
        // The counter never changes, so the loop ends either when the list is empty or when the
        // first line is not empty; an all-blank list ends empty here.
        for (int i = 0; i < lines.size(); ) {
            if (StringUtils.isEmpty(lines.get(0))) {
                lines.remove(0);
            } else {
                break;
            }
        }

        // The index goes down once per removal, so it reaches -1 exactly when the list is empty
        // and the loop stops without calling get on an empty list.
        for (int i = lines.size() - 1; i >= 0; ) {
            if (StringUtils.isEmpty(lines.get(lines.size() - 1))) {
                lines.remove(lines.size() - 1);
                i--;
            } else {
                break;
            }
        }

    }

    public static void fillReceipt(Context context, ReceiptBuilder builder, ShopItem shopItem, Transaction transaction, CashReceiptAmounts amounts) {

        // The header and footer are both built from the shop's lines with blank lines trimmed from
        // their ends.
        builder.setReceiptHeader(formatLines(shopItem.getTopLines()));

        builder.setTransactionDate(FormatUtils.formatDateTime(transaction.getDate()));

        // Without a document header or item list, the number, item and VAT sections are all
        // skipped, while the date, totals and payment lines are still filled in.
        if (transaction.getDocumentHeader() != null && transaction.getDocumentHeader().getItems() != null) {
            builder.setTransactionNumber(String.valueOf(transaction.getDocumentHeader().getDocumentNumber()));
            // The reference to the earlier document is printed only when the transaction carries
            // an original document number.
            if (transaction.getDocumentHeader().getOriginalDocumentNumber() != null) {
                builder.setRefundedTransactionNumber(transaction.getDocumentHeader().getOriginalDocumentNumber().toString());
            }
            if (!StringUtils.isEmpty(transaction.getVariableSymbol())) {
                builder.setVariableSymbol(transaction.getVariableSymbol());
            }

            SettingsHelper settings = SettingsHelper.getInstance();
            boolean vatTaxPayer = settings.isVatTaxpayer();
            builder.setVatTaxPayer(vatTaxPayer);

            // The map is created only for VAT payers and is touched only inside the vatTaxPayer
            // branches, so the null value is never read.
            Map<BigDecimal, List<DocumentItem>> vatMap = null;
            if (vatTaxPayer) {
                vatMap = new HashMap<>();
            }

            if (!StringUtils.isEmpty(transaction.getDescriptions())) {
                builder.setPaymentDescription(transaction.getDescriptions());
            }

            for (DocumentItem item : transaction.getDocumentHeader().getItems()) {

                String qty = FormatUtils.formatRounded(item.getQuantity(), item.getMeasurementUnitScale()) + " " + item.getMeasurementUnitText();
                String unitPrice = FormatUtils.formatPrice(item.getItemPriceWithVat());
                // Stays null for sellers who are not VAT payers, so addItem gets no rate for the
                // VAT column.
                String vatRate = null;
                if (vatTaxPayer) {
                    // An item with no VAT value is shown and grouped at the rate of
                    // VatItem.NO_VAT_ITEM.
                    BigDecimal vat = item.getVatValue() == null ? VatItem.NO_VAT_ITEM.getValue() : item.getVatValue();
                    vatRate = FormatUtils.formatPercent(vat);

                    // Groups the items by rate through HashMap key equality; BigDecimal.equals
                    // compares scale, so 21 and 21.00 would be two separate keys.
                    List<DocumentItem> vatList = vatMap.get(vat);
                    if (vatList == null) {
                        vatList = new ArrayList<>();
                        vatMap.put(vat, vatList);
                    }
                    vatList.add(item);
                }
                String totalPrice = FormatUtils.formatPrice(item.getTotalPriceWithVat());

                builder.addItem(item.getText(), unitPrice, qty, vatRate, totalPrice);
            }

            if (vatTaxPayer) {
                List<CashReceiptVatRecord> vatRecords = amounts.getVatRecords();

                // Sorts the list from getVatRecords in place by ascending rate, so the VAT rows
                // print from the lowest rate to the highest.
                Collections.sort(vatRecords, new Comparator<CashReceiptVatRecord>() {
                    @Override
                    public int compare(CashReceiptVatRecord lhs, CashReceiptVatRecord rhs) {
                        return lhs.getVatRate().compareTo(rhs.getVatRate());
                    }
                });

                for (CashReceiptVatRecord vatRecord : vatRecords) {
                    builder.addVat(
                            FormatUtils.formatPercent(vatRecord.getVatRate()),
                            FormatUtils.formatPrice(vatRecord.getNetAmount()),
                            FormatUtils.formatPrice(vatRecord.getVatAmount()),
                            FormatUtils.formatPrice(vatRecord.getGrossAmount()));
                }
            }
        }

        // compareTo is used so that a zero discount with any scale, such as 0.00, still counts as
        // no discount, and a null discount skips the whole block.
        if (amounts.getDiscount() != null && amounts.getDiscount().compareTo(BigDecimal.ZERO) != 0) {
            builder.setDiscount(FormatUtils.formatPercentWithScale(amounts.getDiscount(), 0));
            builder.setSubtotalAfterDiscountAmount(FormatUtils.formatPriceWithCurrencySymbol(amounts.getDiscountedAmount(), transaction.getCurrencyCode().getSymbol(), context));
            // The discount base line is printed only when the rounded amount differs from the
            // total.
            if (amounts.getRoundedAmount().compareTo(amounts.getTotalAmount()) != 0) {
                builder.setDiscountBase(FormatUtils.formatPriceWithCurrencySymbol(amounts.getRoundedAmount(), transaction.getCurrencyCode().getSymbol(), context));
            }
        }

        // The rounding line appears only for a non-null difference that is not zero.
        if (amounts.getRoundingDifference() != null && amounts.getRoundingDifference().compareTo(BigDecimal.ZERO) != 0) {
            builder.setRoundingAmount(FormatUtils.formatPriceWithCurrencySymbol(amounts.getRoundingDifference(), transaction.getCurrencyCode().getSymbol(), context));
        }

        // An unsupported payment method throws IllegalArgumentException out of this method, and a
        // null one throws NullPointerException at the switch.
        builder.setReceivedAmountDetails(getPaymentStatusText(context, transaction), getPaymentMethodText(context, transaction.getPaymentMethod()));
        builder.setSubtotalAmount(FormatUtils.formatPriceWithCurrencySymbol(amounts.getTotalAmount(), transaction.getCurrencyCode().getSymbol(), context));
        // abs makes a refund print as a positive amount, and the operation label next to it says
        // whether the amount is paid or refunded.
        builder.setOperationAndTotal(getToPayOrRefundText(context, transaction), FormatUtils.formatPriceWithCurrencySymbol(amounts.getFinalAmount().abs(), transaction.getCurrencyCode().getSymbol(), context));

        builder.setReceiptFooter(formatLines(shopItem.getBottomLines()));

    }

    /**
     * The label chosen by isReturnMoney matches the one from getPaymentStatusText, so both lines
     * agree on the direction of the money.
     */
    private static CharSequence getToPayOrRefundText(Context context, Transaction transaction) {
        return transaction.isReturnMoney() ? context.getString(R.string.to_refund) : context.getString(R.string.to_pay);
    }

    private static CharSequence getPaymentStatusText(Context context, Transaction transaction) {

        return transaction.isReturnMoney() ? context.getString(R.string.refunded) : context.getString(R.string.paid);
    }

    private static CharSequence getPaymentMethodText(Context context, PaymentMethodEnum paymentMethod) {
        String methodText;
        // Only CARD, MCM and CASH have a text; any other value ends receipt filling with an
        // exception.
        switch (paymentMethod) {
            case CARD:
                methodText = context.getString(R.string.card_payment_method_text);
                break;
            case MCM:
                methodText = context.getString(R.string.mc_mobile);
                break;
            case CASH:
                methodText = context.getString(R.string.cash_payment_method_text);
                break;
            default:
                throw new IllegalArgumentException("Not supported payment method " + paymentMethod);
        }
        return methodText;
    }

}
