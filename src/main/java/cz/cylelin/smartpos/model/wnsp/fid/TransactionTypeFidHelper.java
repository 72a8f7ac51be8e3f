/*
 * Maps one or two input bytes to a TransactionType, shared by TransactionTypeFid and
 * TransactionTypeSubFid so both accept the same codes. A single letter maps to the constant of the
 * same name, and '?' maps to QUESTION. 's' is a prefix whose following byte picks one of eight
 * s-types. Any other leading byte throws WnspException.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

public class TransactionTypeFidHelper {
    /**
     * Parses the transaction type; for 's' the following byte selects the type.
     */
    public static TransactionType parseType(int c, int nextByte, int position) throws WnspException {
        // Starts as null so that a path assigning nothing reaches the return with null.
        TransactionType subtype = null;
        switch (c) {
            case 'F':
                subtype = TransactionType.F;
                break;
            case 'C':
                subtype = TransactionType.C;
                break;
            case 'E':
                subtype = TransactionType.E;
                break;
            case 'K':
                subtype = TransactionType.K;
                break;
            case 'Z':
                subtype = TransactionType.Z;
                break;
            case 's':
                // An 's' followed by any byte other than E, O, A, I, U, L, C or D matches no inner
                // case. The subtype then stays null and null is returned without an exception; for
                // example 's','X' returns null.
                switch (nextByte) {
                    case 'E':
                        subtype = TransactionType.sE;
                        break;
                    case 'O':
                        subtype = TransactionType.sO;
                        break;
                    case 'A':
                        subtype = TransactionType.sA;
                        break;
                    case 'I':
                        subtype = TransactionType.sI;
                        break;
                    case 'U':
                        subtype = TransactionType.sU;
                        break;
                    case 'L':
                        subtype = TransactionType.sL;
                        break;
                    case 'C':
                        subtype = TransactionType.sC;
                        break;
                    case 'D':
                        subtype = TransactionType.sD;
                        break;
                }
                // This break ends the outer 's' case; without it control would fall into case 'S'
                // and overwrite the result with S.
                break;
            case 'S':
                subtype = TransactionType.S;
                break;
            case 'X':
                subtype = TransactionType.X;
                break;
            case 'P':
                subtype = TransactionType.P;
                break;
            case '?':
                subtype = TransactionType.QUESTION;
                break;
            case 'H':
                subtype = TransactionType.H;
                break;
            case 'V':
                subtype = TransactionType.V;
                break;
            case 'L':
                subtype = TransactionType.L;
                break;
            case 'M':
                subtype = TransactionType.M;
                break;
            case 'O':
                subtype = TransactionType.O;
                break;
            case 'A':
                subtype = TransactionType.A;
                break;
            case 'B':
                subtype = TransactionType.B;
                break;
            case 'R':
                subtype = TransactionType.R;
                break;
            // Only the first byte is reported, so 'Y' gives 0x59. Lowercase letters other than 's'
            // land here too.
            default:
                throw new WnspException("Unknown subtype of fid 'X', got 0x" + Integer.toHexString(c) + " at position " + position);
        }
        // Every single-byte case returns a non-null value; null can come only from the 's' path.
        return subtype;
    }
}
