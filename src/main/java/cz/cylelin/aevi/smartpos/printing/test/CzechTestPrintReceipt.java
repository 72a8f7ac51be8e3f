/*
 * Builds a fixed test receipt text that frames the given header and footer with dash rules around
 * rows of Czech letters with diacritics, and hands the whole string to the PrintReceipt
 * constructor.
 */
package cz.cylelin.aevi.smartpos.printing.test;

import cz.cylelin.aevi.smartpos.printing.PrintReceipt;

class CzechTestPrintReceipt extends PrintReceipt {

    public CzechTestPrintReceipt(String header, String footer) {
        super(buildReceipt(31, header, footer));

    }

    private static String buildReceipt(int width, String header, String footer) {
        // A new char array of width 31 holds 31 NUL characters, and replacing them yields a rule
        // of 31 dashes.
        String line = new String(new char[width]).replace('\0', '-');
        StringBuilder str = new StringBuilder();
        str.append(line).append('\n');
        str.append(header).append('\n');
        str.append(line).append('\n');
        str.append('\n');
        str.append("A Á a á B b C Č c č D Ď").append('\n');
        str.append("d ď E É Ě e é ě F f G g").append('\n');
        str.append("H h I Í i í J j K k L l").append('\n');
        str.append("M m N Ň n ň O Ó o ó P p").append('\n');
        str.append("Q q R Ř r ř S Š s š T Ť").append('\n');
        str.append("t ť U Ú Ů u ú ů V v W w").append('\n');
        str.append("X x Y Ý y ý Z Ž z ž").append('\n');
        str.append(line).append('\n');
        str.append(footer).append('\n');
        // The last rule has no trailing newline.
        str.append(line);
        return str.toString();
    }
}
