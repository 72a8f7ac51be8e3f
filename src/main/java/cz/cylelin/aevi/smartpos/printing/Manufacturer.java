/*
 * Lists the supported printer models; toString prints each one as its brand display name.
 */
package cz.cylelin.aevi.smartpos.printing;

public enum Manufacturer {

    BIXOLON_SPP_R200II ("Bixolon"),
    ZEBRA_ZQ110 ("Zebra");

    private final String displayName;

    Manufacturer(String displayName) {
        this.displayName=displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }

}
