/*
 * Lets a listener be told to show the dashboard, and lets another listener be registered.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

public interface GoToDashboardListener {
    void goToDashboard();
    void setListener(GoToDashboardListener listener);
}
