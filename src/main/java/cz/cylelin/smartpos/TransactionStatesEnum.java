/*
 * States a transaction can report, from creation through approval or decline, plus
 * connection-error and unknown outcomes.
 */
package cz.cylelin.smartpos;

public enum TransactionStatesEnum {

    CREATED,
    ASSIGNED,
    INPROCESS,
    APPROVED,
    DECLINED,
    EXPIRED,
    REVERSAL,
    UNKNOWN,
    CONNECTION_ERROR

}
