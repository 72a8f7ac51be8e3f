/*
 * Couples a SlidingUpPanelLayout with a TransactionsListFilterFragment and the
 * TransactionsListFilterModel that the fragment edits. Slide events switch the fragment's expanded
 * look and, past a threshold, hide the action bar. Expanding saves a copy of the model, collapsing
 * passes the live model to the Callback, and dismiss copies the saved copy back. Model changes
 * resize the panel through the fragment. Hosts call saveState and restoreState to keep the
 * action-bar flag.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class FilterView implements SlidingUpPanelLayout.PanelSlideListener, TransactionsListFilterModel$OnModelChangedListener {

	/**
	 * Gets the shared model on panel collapse, on collapsePanel, and on pre-Ice Cream Sandwich
	 * slides with a negative offset.
	 */
	public static interface Callback {
		void onFilterChanged(TransactionsListFilterModel model);
	}

	/**
	 * Example: an offset of 0.7 marks the fragment expanded and hides the action bar, while 0.6
	 * itself or 0.4 counts as closed.
	 */
	private static final double FILTER_DISABLE_THRESHOLD = 0.6;

	private final SlidingUpPanelLayout panelLayout;
	private final TransactionsListFilterFragment filterFragment;
	private final TransactionsListFilterModel model;
	private final ActionBar actionBar;
	private final Callback callback;
	/**
	 * Whether an open panel has hidden the action bar; only onPanelSlide changes it, and only on
	 * Ice Cream Sandwich or later.
	 */
	private boolean expanded;

	private TransactionsListFilterModel tempModel;

	public FilterView(Fragment hostFragment, SlidingUpPanelLayout panelLayout, ActionBar actionBar, Callback callback) {
		this.panelLayout = panelLayout;
		// A host that is the filter fragment keeps its own model; otherwise a fresh model reaches
		// the new fragment through its arguments.
		if (hostFragment instanceof TransactionsListFilterFragment) {
			filterFragment = (TransactionsListFilterFragment) hostFragment;
			model = filterFragment.getFilterModel();
		} else {
			filterFragment = new TransactionsListFilterFragment();
			model = new TransactionsListFilterModel();
			Bundle args = new Bundle(1);
			args.putParcelable("filter_model_arg", model);
			filterFragment.setArguments(args);
		}
		model.setListener(this);
		this.actionBar = actionBar;
		this.callback = callback;
		this.panelLayout.setPanelSlideListener(this);
	}

	public void setDragView(View v) {
		panelLayout.setDragView(v);
	}

	public Fragment getFragment() {
		return filterFragment;
	}

	public void restoreState(Bundle state) {
		expanded = state.getBoolean("filter_view_expanded");
		if (expanded) {
			actionBar.hide();
		}
	}

	public void saveState(Bundle state) {
		state.putBoolean("filter_view_expanded", expanded);
	}

	// panel slide
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		if (actionBar != null) {
			if (slideOffset > FILTER_DISABLE_THRESHOLD) {
				filterFragment.setExpandedState(true, model.getActiveFilters());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && actionBar.isShowing()) {
					actionBar.hide();
					expanded = true;
				}
			} else {
				filterFragment.setExpandedState(false, model.getActiveFilters());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !actionBar.isShowing()) {
					actionBar.show();
					expanded = false;
				}
			}
			// Before Ice Cream Sandwich a negative offset is treated as a collapse, so the
			// callback is notified from here.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && slideOffset < 0) {
				onPanelCollapsed(panel);
			}
		}
	}

	// panel expanded: remember the model so that it can be restored on dismiss
	@Override
	public void onPanelExpanded(View panel) {
		snapshotModel();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			filterFragment.setExpandedState(true, model.getActiveFilters());
		}
	}

	// panel collapsed
	@Override
	public void onPanelCollapsed(View panel) {
		//apply pending changes
		notifyCallback();
	}

	@Override
	public void onPanelAnchored(View panel) {

	}

	@Override
	public void onPanelHidden(View panel) {

	}

	/**
	 * Any state other than expanded, such as anchored or hidden, leads to expanded.
	 */
	public void togglePanel() {
		if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		}
	}

	public void collapsePanel() {
		if (panelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
			panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
		notifyCallback();
	}

	/**
	 * Rolls the model back to the snapshot without notifying the callback. Nothing happens unless
	 * the panel is expanded.
	 */
	public void dismiss() {
		if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			applyPendingModel();
			panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			filterFragment.refreshViews();
		}
	}

	private void notifyCallback() {
		if (callback != null) {
			callback.onFilterChanged(model);
		}
	}

	private void applyPendingModel() {
		// Copies into the existing model object, so the fragment holding it sees the rollback;
		// clearing the copy stops a second dismiss from applying it again.
		if (tempModel != null) {
			model.copyFrom(tempModel);
			tempModel = null;
		}
	}

	private void snapshotModel() {
		tempModel = new TransactionsListFilterModel();
		tempModel.copyFrom(model);
	}

	@Override
	public void onModelChanged(TransactionsListFilterModel model) {
		// The parameter shadows the field; the fragment sizes the panel from the active filters.
		int h = computePanelHeight(model);
		panelLayout.setPanelHeight(h);
	}

	private int computePanelHeight(TransactionsListFilterModel model) {
		return filterFragment.getPanelHeight(model.getActiveFilters());
	}

}
