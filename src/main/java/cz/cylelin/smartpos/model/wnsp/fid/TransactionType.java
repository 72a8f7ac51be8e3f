/*
 * Transaction types; the s-prefixed constants come from two-byte codes such as 's','E', and
 * QUESTION is '?'.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

public enum TransactionType {
    A,
    B,
    C,
    E,
    F,
    H,
    K,
    L,
    M,
    O,
    P,
    R,
    S,
    sA,
    sC,
    sD,
    sE,
    sI,
    sL,
    sO,
    sU,
    V,
    X,
    Z,
    /**
     * Transaction type '?'
     */
    QUESTION
}
