/*
 * Direct API actions, each with the label that toString returns; STATUS returns "ASSIGNED", not
 * its own name.
 */
package cz.cylelin.smartpos;

public enum DirectApiActionsEnum {

    REGISTER("REGISTER"),
    STATUS("ASSIGNED"),
    REVERSE("REVERSE");

    private final String label;

    private DirectApiActionsEnum(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
