package cz.cylelin.aevi.smartpos.util;

import android.content.Context;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

/**
 * Helper class for receipts.
 *
 */
public class ReceiptHelper {

    /**
     * Returns merchant name from preferences, if is set, otherwise from database.
     */
    public static CharSequence getMerchantName(Context context) {
        CharSequence merchantName = null;
        final SettingsHelper settingsHelper = SettingsHelper.getInstance();
        if (!StringUtils.isEmpty(settingsHelper.getMerchantName())) {
            merchantName = settingsHelper.getMerchantName();
        } else {
            // try to obtain from database
            final ShopItem shopItem = new ShopItemProvider(context).getFirst();
            if (!StringUtils.isEmpty(shopItem.getText())) {
                merchantName = shopItem.getText();
            }
        }
        return merchantName != null ? merchantName : "";
    }

    /**
     * Save merchant name to SettingsHelper
     */
    public static void saveMerchantName(TransactionReceipt receipt) throws MerchantNotFoundException {
        // The merchant name is learned only from an approved TEST transaction.
        if (receipt.getTransaction() != null &&
                receipt.getTransaction().getState() == TransactionStatesEnum.APPROVED &&
                receipt.getTransaction().getTransactionType() == TransactionTypeEnum.TEST) {
            final String merchantLine = extractMerchantLine(receipt);
            SettingsHelper.getInstance().setMerchantName(merchantLine);
        }
    }

    /**
     * Validate merchant line. It is used to determine whether line looks like correct merchant name by using simple validation check.
     * <p/>
     * A line which is empty or which is filled with dashes only is rejected.
     *
     * @param merchantLine Line to be validated.
     * @throws MerchantNotFoundException If the line is not a valid merchant name.
     */
    private static void validateMerchantLine(String merchantLine) throws MerchantNotFoundException {
        // Returns at the first letter or digit; otherwise rejects lines made only of dashes.
        if (StringUtils.isEmpty(merchantLine)) {
            throw new MerchantNotFoundException("Merchant line is null or empty");
        }

        int dashes = 0;

        for ( char character : merchantLine.toCharArray() ) {
            if (Character.isLetter(character) || Character.isDigit(character)) {
                return;
            }
            if (character == '-') {
                ++dashes;
            }
        }

        final int lineLength = merchantLine.length();
        // A line of dashes mixed with other symbols passes, since only an all-dash line is
        // rejected.
        if (lineLength == dashes) {
            // Line contains just dashes '-', we cannot use it.
            throw new MerchantNotFoundException("Whole line is made of dashes '-'. Does not seem as valid merchant name");
        }

    }

    /**
     * The merchant name is expected on the second receipt line, trimmed.
     */
    private static String extractMerchantLine(TransactionReceipt receipt) throws MerchantNotFoundException {
        if (receipt.getText() != null) {
            final String[] lines = receipt.getText().split("\n");
            if (lines.length > 1) {
                final String merchantLine = lines[1].trim();
                validateMerchantLine(merchantLine);
                return merchantLine;
            }
        }
        throw new MerchantNotFoundException("Receipt has less lines than two.");
    }

    /**
     * The Exception thrown when the merchant line extraction from specified TransactionReceipt
     * failed.
     */
    public static class MerchantNotFoundException extends Exception {

        public MerchantNotFoundException(String msg) {
            super(msg);
        }
    }
}
