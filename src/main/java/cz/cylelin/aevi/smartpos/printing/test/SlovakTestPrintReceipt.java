/*
 * Builds a test receipt that frames the header and footer with dash rules around rows of accented
 * letters such as Ä, Ľ and Ô, and passes the text to the PrintReceipt constructor.
 */
package cz.cylelin.aevi.smartpos.printing.test;

import cz.cylelin.aevi.smartpos.printing.PrintReceipt;

class SlovakTestPrintReceipt extends PrintReceipt {

    public SlovakTestPrintReceipt(String header, String footer) {
        super(buildReceipt(31, header, footer));

    }

    private static String buildReceipt(int width, String header, String footer) {
        // Width 31 yields a 31-dash rule that is reused for all four separators.
        String line = new String(new char[width]).replace('\0', '-');
        StringBuilder str = new StringBuilder();
        str.append(line).append('\n');
        str.append(header).append('\n');
        str.append(line).append('\n');
        str.append('\n');
        str.append("A Á Ä a á ä B b C Č c č").append('\n');
        str.append("D Ď d ď E É e é F f G g").append('\n');
        str.append("H h I Í i í J j K k L Ľ").append('\n');
        str.append("l ľ M m N Ň ň n O Ó Ô o").append('\n');
        str.append("ó ô P p Q q R Ř r ř S Š").append('\n');
        str.append("s š T Ť t ť U Ú u ú V v").append('\n');
        str.append("W w X x Y Ý y ý Z Ž z ž").append('\n');
        str.append(line).append('\n');
        str.append(footer).append('\n');
        // The final rule ends the text with no trailing newline.
        str.append(line);
        return str.toString();
    }
}
