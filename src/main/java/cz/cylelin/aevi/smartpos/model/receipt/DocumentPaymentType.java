/*
 * Payment kinds with fixed numeric codes used in JSON output; the codes currently equal the
 * ordinals that parcels use, and fromValue maps a code back, throwing IllegalArgumentException for
 * unknown codes.
 */
package cz.cylelin.aevi.smartpos.model.receipt;

public enum DocumentPaymentType {
        CASH(0),
        CASH_RETURN(1),
        CARD(2),
        VOUCHER(3),
        CHEQUE(4),
        INVOICE(5),
        OTHER_CASHLESS(6);

        public final int value;

        DocumentPaymentType(int value) {
            this.value = value;
        }

        public static DocumentPaymentType fromValue(int receivedValue) {
            for (DocumentPaymentType item : DocumentPaymentType.values()) {
                if (item.value == receivedValue) {
                    return item;
                }
            }
            throw new IllegalArgumentException("No DocumentPaymentType with value " + receivedValue + " exists");
        }
    }
