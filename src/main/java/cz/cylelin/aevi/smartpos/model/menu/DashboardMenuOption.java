/*
 * Clickable dashboard entry whose doAction runs the given Runnable on the calling thread; a null
 * action throws only when the entry is clicked.
 */
package cz.cylelin.aevi.smartpos.model.menu;

/**
 * A dashboard menu entry whose action is the given runnable.
 */
public class DashboardMenuOption extends DashboardMenuItem {

    private final Runnable action;

    public DashboardMenuOption(String title, int iconId, Runnable action) {
        super(title, iconId);
        this.action = action;
    }

    @Override
    public void doAction() {
        action.run();
    }
}
