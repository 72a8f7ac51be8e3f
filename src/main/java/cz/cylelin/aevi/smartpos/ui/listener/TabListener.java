/*
 * Ties one fragment to an action-bar tab. It shows the fragment when the tab is selected and hides
 * it when the tab is unselected. Both steps go through the transaction the action bar passes in.
 * After showing, it passes the fragment to an optional callback. Reselecting a tab changes
 * nothing.
 */
package cz.cylelin.aevi.smartpos.ui.listener;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

/**
 * Ties one fragment to a tab and tells the optional listener when onTabSelected runs.
 */
public class TabListener implements ActionBar.TabListener {

	Fragment fragment;
	private final TabListener$ActionBarTabListener tabListener;

	public TabListener(Fragment fragment, TabListener$ActionBarTabListener listener) {
		this.fragment = fragment;
		this.tabListener = listener;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// do nothing
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.show(fragment);
		// The callback may be null from the constructor, and then only the show happens.
		if (tabListener != null) {
			tabListener.showSupportFragment(fragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.hide(fragment);
	}
}
