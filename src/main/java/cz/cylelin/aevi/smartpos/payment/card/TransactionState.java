/*
 * An immutable event carrying the state the card transaction has reached; toString shows that
 * state.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import cz.cylelin.smartpos.TransactionStatesEnum;

/**
 * Bus event: the state the current card transaction has reached.
 */
class TransactionState {

    final TransactionStatesEnum state;

    TransactionState(TransactionStatesEnum state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "TransactionState{" + state + '}';
    }
}
