/*
 * Two direct API locations whose toString returns a label equal to the constant's name.
 */
package cz.cylelin.smartpos;

public enum DirectApiLocationsEnum {

    LOCATION_A("LOCATION_A"),
    LOCATION_B("LOCATION_B");

    private final String label;

    private DirectApiLocationsEnum(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
