/*
 * Builds a test receipt that prints the header and footer between dash rules around rows of
 * Hungarian letters, including Ö, Ő, Ü and Ű, and passes the text to the PrintReceipt constructor.
 */
package cz.cylelin.aevi.smartpos.printing.test;

import cz.cylelin.aevi.smartpos.printing.PrintReceipt;

class MagyarTestPrintReceipt extends PrintReceipt {

    public MagyarTestPrintReceipt(String header, String footer) {
        super(buildReceipt(31, header, footer));

    }

    private static String buildReceipt(int width, String header, String footer) {
        // Width 31 gives 31 NUL characters, and each is replaced by a dash.
        String line = new String(new char[width]).replace('\0', '-');
        StringBuilder str = new StringBuilder();
        str.append(line).append('\n');
        str.append(header).append('\n');
        str.append(line).append('\n');
        // This empty line separates the header block from the letter rows.
        str.append('\n');
        str.append("A Á a á B b C c D d E É").append('\n');
        str.append("e é F f G g H h I Í i í").append('\n');
        str.append("J j K k L l M m N n O Ó").append('\n');
        str.append("Ö Ő o ó ö ő P p Q q R r").append('\n');
        str.append("S s T t U Ú Ü Ű u ú ü ű").append('\n');
        str.append("V v W w X x Y y Z z").append('\n');
        str.append(line).append('\n');
        str.append(footer).append('\n');
        str.append(line);
        return str.toString();
    }
}
