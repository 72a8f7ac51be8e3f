/*
 * Immutable event with the receipt text and its type code; the code is a plain int, so nothing
 * here checks it against the enum.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * A receipt printed by the terminal; type is a {@link cz.cylelin.smartpos.ReceiptTypeEnum} code.
 */
public class Receipt {

    public final String text;

    public final int type;

    public Receipt(String text, int type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public String toString() {
        return "Receipt{type=" + type + ", text='" + text + "'}";
    }
}
