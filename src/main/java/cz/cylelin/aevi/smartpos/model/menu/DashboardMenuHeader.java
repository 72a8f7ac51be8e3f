/*
 * Menu entry with icon id 0 and the base's empty doAction, so clicking it does nothing.
 */
package cz.cylelin.aevi.smartpos.model.menu;

/**
 * A section title of the dashboard's menu, without icon or action.
 */
public class DashboardMenuHeader extends DashboardMenuItem {

    public DashboardMenuHeader(String title) {
        super(title, 0);
    }
}
