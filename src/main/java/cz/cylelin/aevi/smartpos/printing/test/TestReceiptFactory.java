/*
 * Picks a test receipt class by language code and builds it with the given header and footer.
 */
package cz.cylelin.aevi.smartpos.printing.test;

import cz.cylelin.aevi.smartpos.printing.PrintReceipt;

public class TestReceiptFactory {

    public static PrintReceipt createReceipt(String language, String header, String footer) {
        // Each comparison starts from the literal, so a null language code falls through to the
        // English receipt, as does any code that matches none of the four.
        if ("cs".equals(language)) {
            return new CzechTestPrintReceipt(header, footer);
        } else if ("sk".equals(language)) {
            return new SlovakTestPrintReceipt(header, footer);
        } else if ("nl".equals(language)) {
            return new NederlandTestPrintReceipt(header, footer);
        } else if ("hu".equals(language)) {
            return new MagyarTestPrintReceipt(header, footer);
        } else {
            return new EnglishTestPrintReceipt(header, footer);
        }
    }
}
