package cz.cylelin.aevi.smartpos.model;

/**
 * Simple model class that represents warning text and its colors
 */
public class DashboardWarning {

    public final int backgroundColor;
    public final CharSequence text;
    public final int linkColor;

    /**
     * All fields are final and are stored as given, with no checks.
     */
    public DashboardWarning(int backgroundColor, CharSequence text, int linkColor) {
        this.backgroundColor = backgroundColor;
        this.text = text;
        this.linkColor = linkColor;
    }
}
