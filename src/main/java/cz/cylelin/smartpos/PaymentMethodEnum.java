/*
 * Payment methods (card, MCM, cash), each paired with a numeric code.
 */
package cz.cylelin.smartpos;

public enum PaymentMethodEnum {

    CARD(0),
    MCM(1),
    CASH(2);

    private final int code;

    private PaymentMethodEnum(int code) {
        this.code = code;
    }

}
