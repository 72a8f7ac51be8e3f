/*
 * Builds a test receipt made of a 31-dash rule, the header, another rule and a blank line, then
 * the Latin alphabet as case pairs, then the footer between two rules, and passes the string to
 * the PrintReceipt constructor.
 */
package cz.cylelin.aevi.smartpos.printing.test;

import cz.cylelin.aevi.smartpos.printing.PrintReceipt;

class EnglishTestPrintReceipt extends PrintReceipt {

    public EnglishTestPrintReceipt(String header, String footer) {
        // The width 31 sets the length of every dash rule.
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
        str.append("E e F f G g H h").append('\n');
        str.append("I i J j K k L l").append('\n');
        str.append("M m N n O o P p").append('\n');
        str.append("Q q R r S s T t").append('\n');
        str.append("U u V v W w X x").append('\n');
        str.append("Y y Z z").append('\n');
        str.append(line).append('\n');
        str.append(footer).append('\n');
        str.append(line);
        // StringBuilder appends a null header or footer as the text null.
        return str.toString();
    }
}
