/*
 * Lays out a ReceiptBuilder as plain monospaced text, using a paper width read from app resources.
 * toString walks the builder's sections in a fixed order: centred header, transaction lines, the
 * amounts block with article and VAT tables, customer receipt copies, then the centred footer.
 * Each part is printed only when the builder's has method allows it. Column headers come from
 * buildColumnFormat, and the VAT rows reuse that pattern so their values line up under the titles.
 */
package cz.cylelin.aevi.smartpos.receipt;

import android.content.Context;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.printing.model.Alignment;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Converts receipt to a string
 */
class ReceiptToString {

    /**
     * Shared by toString and never cleared, so each instance serves one toString call;
     * ReceiptBuilder.toText creates a new one each time.
     */
    private final StringBuffer sb = new StringBuffer();
    private final ReceiptBuilder builder;
    private final Context context;

    /**
     * Read through the application context, not the context passed in, which is used only for
     * labels.
     */
    private final int width = SmartPosApp.getAppContext().getResources().getInteger(R.integer.paper_receipt_width);

    private final String dashSeparator = new String(new char[width]).replace('\0', '-');
    private final String equalsSeparator = new String(new char[width]).replace('\0', '=');


    public ReceiptToString(Context context, ReceiptBuilder builder) {
        this.context = context;
        this.builder = builder;
    }


    /**
     * Builds a String.format pattern whose column widths add up to exactly width. The first column
     * is left-aligned and as wide as its title; the others are right-aligned and share the rest.
     * Example: width 32 and four titles, the first of length 4. The remaining 28 give 9 per
     * column, and the leftover 1 goes to the first of them, so the pattern is
     * '%1$-4s%2$10s%3$9s%4$9s'. At least two titles are needed for the division.
     */
    private String buildColumnFormat(CharSequence... columnTitles) {
        int firstColumnWidth = columnTitles[0].length();
        String columnFormat = "%1$-" + firstColumnWidth + "s";
        int residualWidth = width - firstColumnWidth;
        // Shadows the width field; from here on, width means one right-hand column's share.
        int width = residualWidth / (columnTitles.length - 1);
        final int[] columnWidths = new int[columnTitles.length - 1];
        int widthSum = 0;
        for (int v = 0; v < columnWidths.length; v++) {
            columnWidths[v] = width;
            widthSum += columnWidths[v];
        }
        int residuum = residualWidth - widthSum;
        if (residuum != 0) {
            // spread the remainder alternately from the first and the last column inwards
            int residuumCounter = residuum;
            int column = 0;
            while (residuumCounter > 0) {
                columnWidths[column++]++;
                residuumCounter--;
                if (residuumCounter > 0) {
                    // column was already incremented, so length - column picks the last column,
                    // then the second-to-last. For three columns with a leftover of 2, indexes 0
                    // and 2 grow. The leftover is below the column count, so indexes stay in
                    // range.
                    columnWidths[columnWidths.length - column]++;
                    residuumCounter--;
                }
            }
        }
        for (int v = 0; v < columnWidths.length; v++) {
            columnFormat += "%" + (v + 2) + "$" + columnWidths[v] + "s";
        }
        return columnFormat;
    }

    @Override
    public String toString() {
        
        // header
        if (builder.hasReceiptHeader()) {
            CharSequence header = builder.getReceiptHeader();
            if (header.length() > 0) {
                final String[] headerRows = ToStringUtils.splitIntoLines(header);
                for (String headerRow : headerRows) {
                    sb.append(ToStringUtils.centerText(headerRow, width)).append('\n');
                }
                sb.append("\n");
            }
        }

        // transaction
        if (builder.hasTransactionNumber()) {
            CharSequence transactionNumberToFormat = builder.getTransactionNumber();
            final String line = context.getString(R.string.transaction_number) + ": " + transactionNumberToFormat.toString();
            sb.append(line).append('\n');
        }

        if (builder.hasTransactionDate()) {
            final String line = context.getString(R.string.date) + ": " + builder.getTransactionDate();
            sb.append(line).append('\n');
        }

        if (builder.hasRefundedTransactionNumber()) {
            final String line = context.getString(R.string.refunded_receipt_number_short) + ": " + builder.getRefundedTransactionNumber();
            sb.append(line).append('\n');
        }

        if (builder.hasVariableSymbol()) {
            CharSequence variableSymbol = builder.getVariableSymbol();
            final String line = context.getString(R.string.title_variable_symbol) + ": " + variableSymbol;
            sb.append(line).append('\n');
        }

        // items
        if (builder.hasReceiptItemsLayout()) {
            sb.append(dashSeparator).append('\n');

            if (builder.hasPaymentDescription()) {
                sb.append(ToStringUtils.formatAligned(builder.getPaymentDescription(), width, Alignment.LEFT));
                sb.append('\n').append(dashSeparator).append('\n');
            }

            if (builder.hasItems()) {
                // Tax payers get a VAT column between item and amount; the same flag makes each
                // article row print its rate.
                CharSequence[] columns = builder.isVatTaxPayer() ?
                        new CharSequence[]{
                                context.getString(R.string.item), context.getString(R.string.vat), context.getString(R.string.amount)
                        } :
                        new CharSequence[]{
                                context.getString(R.string.item), context.getString(R.string.amount)
                        }
                        ;
                String columnFormat = buildColumnFormat(columns);

                // The titles are formatted with their own pattern, so the first title fills its
                // column exactly.
                String headerLine = String.format(columnFormat, (Object[]) columns);
                sb.append(headerLine).append('\n');
                for (ReceiptArticleRow row : builder.getItems()) {
                    sb.append(row.formatRow(width, builder.isVatTaxPayer())).append('\n');
                }
                sb.append(dashSeparator).append('\n');
            }

            // The subtotal line appears only when a rounding amount or a discount follows it; the
            // discount base needs its own flag as well.
            if (builder.hasRoundingAmount() || builder.hasDiscount()) {
                sb.append(ToStringUtils.formatLeftRightLine(context.getString(R.string.subtotal), builder.getSubtotalAmount(), width)).append('\n');
                if (builder.hasDiscountBase()) {
                    sb.append(ToStringUtils.formatLeftRightLine(context.getString(R.string.subtotal_base_discount), builder.getDiscountBase(), width)).append('\n');
                }
                if (builder.hasDiscount()) {
                    // The two trailing spaces shift the discount's number left of the other
                    // right-aligned amounts.
                    sb.append(ToStringUtils.formatLeftRightLine(context.getString(R.string.title_discount), builder.getDiscount() + new String(new char[2]).replace('\0', ' '), width)).append('\n');
                    sb.append(ToStringUtils.formatLeftRightLine(context.getString(R.string.subtotal_after_discount), builder.getSubtotalAfterDiscountAmount(), width)).append('\n');
                }

                if (builder.hasRoundingAmount()) {
                    sb.append(ToStringUtils.formatLeftRightLine(context.getString(R.string.round), builder.getRoundingAmount(), width)).append('\n');
                }
            }

            sb.append(ToStringUtils.formatLeftRightLine(builder.getTransactionOperationType(), builder.getTotalPrice(), width));

            // The received-amount line is printed whenever the block is, without checking any
            // flag.
            final String operation = builder.getReceivedAmountOperation() + " " + builder.getReceivedAmountMethod();
            sb.append('\n').append(ToStringUtils.formatLeftRightLine(operation, StringUtils.toStringSafe(builder.getReceivedAmount(), false), width));
            if (builder.hasReturnAmount()) {
                sb.append('\n').append(ToStringUtils.formatLeftRightLine(context.getString(R.string.to_return), builder.getReturnAmount(), width));
            }

            // Both branches end with the equals separator; with VAT rows, a dash line and the VAT
            // table come before it.
            if (!builder.hasVats()) {
                sb.append('\n').append(equalsSeparator).append("\n");
            } else {
                sb.append('\n').append(dashSeparator).append("\n");

                CharSequence[] vatColumns = new CharSequence[]{
                        context.getString(R.string.rate), context.getString(R.string.without_vat), context.getString(R.string.vat), context.getString(R.string.with_vat)
                };
                String vatColumnFormat = buildColumnFormat(vatColumns);
                sb.append(String.format(vatColumnFormat, (Object[]) vatColumns)).append('\n');
                for (ReceiptVatRow row : builder.getVats()) {
                    sb.append(row.formatRow(vatColumnFormat, width)).append('\n');
                }
                sb.append(equalsSeparator).append('\n');
            }
            sb.append('\n');
        }

        // customer receipt(s)
        boolean firstCopy = true;
        // Copies after the first are preceded by a dash line and a blank line. Each copy is
        // centred line by line and followed by a blank line.
        for (String customerReceipt : builder.getCustomerReceipts()) {
            if (!firstCopy) {
                sb.append(dashSeparator).append('\n').append('\n');
            }
            final String[] receiptRows = ToStringUtils.splitIntoLines(customerReceipt);
            for (String rowRow : receiptRows) {
                sb.append(ToStringUtils.centerText(rowRow, width)).append("\n");
            }
            sb.append("\n");
            firstCopy = false;
        }

        if (builder.hasReceiptFooter()) {
            CharSequence footer = builder.getReceiptFooter();
            if (footer.length() > 0) {
                for (String footerRow : ToStringUtils.splitIntoLines(footer)) {
                    sb.append(ToStringUtils.centerText(footerRow, width)).append('\n');
                }
            }
        }

        return sb.toString();
    }

}
