/*
 * Mutable result event: its public non-final fields let the code that reads a response set only
 * what arrived. The no-argument constructor leaves every field null, and the other one sets only
 * the state, so a subscriber must null-check each field it reads.
 */
package cz.cylelin.smartpos.bus.event.device;

import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

/**
 * Final result of a transaction with the terminal. Fields the terminal did not send stay null.
 */
public class TransactionResponse {

    public TransactionStatesEnum state;

    /**
     * Integer, not int, so a missing code stays null rather than looking like 0.
     */
    public Integer responseCode;

    public String transactionId;

    public String terminalId;

    /**
     * Set only by the last-response duplicate: the result of the terminal's previous transaction.
     */
    public LastTransactionResponse lastTransactionResponse;

    public TransactionResponse() {
    }

    public TransactionResponse(TransactionStatesEnum state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "TransactionResponse{state=" + state + ", responseCode=" + responseCode
                + ", transactionId='" + transactionId + "', terminalId='" + terminalId
                + "', lastTransactionResponse=" + lastTransactionResponse + '}';
    }

    /**
     * Static, so it holds no reference to an outer response; its type, state and code stay null
     * when not set.
     */
    public static class LastTransactionResponse {

        public TransactionTypeEnum type;

        public TransactionStatesEnum state;

        public Integer responseCode;

        @Override
        public String toString() {
            return "LastTransactionResponse{type=" + type + ", state=" + state + ", responseCode=" + responseCode + '}';
        }
    }
}
