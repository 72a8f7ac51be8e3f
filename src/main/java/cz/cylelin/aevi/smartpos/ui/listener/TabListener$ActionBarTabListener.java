/*
 * Told which fragment a tab showed when that tab is selected.
 */
package cz.cylelin.aevi.smartpos.ui.listener;

import android.support.v4.app.Fragment;

public interface TabListener$ActionBarTabListener {

  public void showSupportFragment(Fragment fragment);

}
