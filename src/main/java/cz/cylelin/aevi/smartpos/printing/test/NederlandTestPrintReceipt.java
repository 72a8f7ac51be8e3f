/*
 * Builds a test receipt that frames the header and footer with 31-dash rules around the alphabet
 * with Ë, ë, Ï and ï added, and passes the text to the PrintReceipt constructor.
 */
package cz.cylelin.aevi.smartpos.printing.test;

import cz.cylelin.aevi.smartpos.printing.PrintReceipt;

class NederlandTestPrintReceipt extends PrintReceipt {

    public NederlandTestPrintReceipt(String header, String footer) {
        // The text is built in a static method because an argument to super cannot use instance
        // members, as the superclass constructor has not yet run.
        super(buildReceipt(31, header, footer));

    }

    private static String buildReceipt(int width, String header, String footer) {
        String line = new String(new char[width]).replace('\0', '-');
        StringBuilder str = new StringBuilder();
        str.append(line).append('\n');
        str.append(header).append('\n');
        str.append(line).append('\n');
        str.append('\n');
        str.append("A a B b C c D d").append('\n');
        str.append("E Ë e ë F f G g").append('\n');
        str.append("H h I Ï i ï J j").append('\n');
        str.append("K k L l M m N n").append('\n');
        str.append("O o P p Q q R r").append('\n');
        str.append("S s T t U u V v").append('\n');
        str.append("W w X x Y y Z z").append('\n');
        str.append(line).append('\n');
        str.append(footer).append('\n');
        str.append(line);
        return str.toString();
    }
}
