/*
 * Immutable title and icon pair. Subclasses differ only in doAction: DashboardMenuHeader keeps the
 * empty one and DashboardMenuOption runs a Runnable.
 */
package cz.cylelin.aevi.smartpos.model.menu;

/**
 * An entry of the dashboard's drawer menu: a title with an icon and the action run when it is
 * clicked.
 */
public class DashboardMenuItem {

    private final String title;
    private final int iconId;

    /**
     * @param iconId drawable resource of the icon, 0 for none
     */
    public DashboardMenuItem(String title, int iconId) {
        this.title = title;
        this.iconId = iconId;
    }

    /**
     * Runs when the entry is clicked; does nothing unless overridden.
     */
    public void doAction() {
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * The title, as shown in the menu.
     */
    @Override
    public String toString() {
        // A list adapter that renders items through toString, such as ArrayAdapter, shows the bare
        // title.
        return title;
    }
}
