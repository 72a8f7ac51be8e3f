/*
 * Immutable pair of minimum and maximum lengths, which Profile reads from two integer resources.
 */
package cz.cylelin.aevi.smartpos.profile;

public class VariableSymbol {

    public final int minLength;
    public final int maxLength;

    public VariableSymbol(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }
}
